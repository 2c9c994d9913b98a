package app.loader;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;

/**
 * A model loader that produces {@link MappedByteBuffer MappedByteBuffers} for {@link File Files}.
 */
public final class FileByteBufferLoader implements n_2<File, ByteBuffer> {
  private static final String TAG = "ByteBufferFileLoader";

  /**
   * Runs on the calling thread; an IOException goes to callback.c instead of being thrown.
   */
  public static final class ByteBufferFileFetcher implements g7.d<ByteBuffer> {
    public final File file;

    public ByteBufferFileFetcher(File file) {
      this.file = file;
    }

    @Override
    public void f(com.bumptech.glide.Priority priority, g7.d.a_2<? super ByteBuffer> callback) {
      ByteBuffer result;
      try {
        // Only IOException is caught; runtime exceptions propagate to the caller of f.
        result = b8.a_2.a(file);
      } catch (IOException e) {
        // Logs only when DEBUG is enabled for this tag.
        if (Log.isLoggable(TAG, Log.DEBUG)) {
          Log.d(TAG, "Failed to obtain ByteBuffer for file", e);
        }
        callback.c(e);
        // Returns so the success callback is not also called.
        return;
      }

      callback.e(result);
    }

    /**
     * The fetcher keeps no reference to the buffer, so there is nothing to release.
     */
    @Override
    public void b() {
      // Do nothing.
    }

    @Override
    public void cancel() {
      // Do nothing.
    }

    @Override
    public Class<ByteBuffer> a() {
      return ByteBuffer.class;
    }

    @Override
    public f7.a_2 d() {
      return f7.a_2.LOCAL;
    }
  }

  public FileByteBufferLoader() { }

  @Override
  public n_2.a_2<ByteBuffer> a(File model, int width, int height, f7.g_2 options) {
    return new n_2.a_2<>(new a8.b_2(model), new ByteBufferFileFetcher(model));
  }

  @Override
  public boolean b(File model) {
    // Accepts every File, even a missing one; the failure surfaces only when fetching.
    return true;
  }

  /**
   * Factory for loading {@link ByteBuffer ByteBuffers} from {@link File Files}.
   */
  public static final class FileByteBufferFactory implements o<File, ByteBuffer> {
    @Override
    public n_2<File, ByteBuffer> a(r_2 multiFactory) {
      return new FileByteBufferLoader();
    }
  }
}
