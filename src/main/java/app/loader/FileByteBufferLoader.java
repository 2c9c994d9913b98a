/*
 * Glide loader that turns any File model into a ByteBuffer of its contents via
 * ByteBufferUtil.fromFile. The factory builds the loader, and buildLoadData keys the request on
 * the File itself and hands back a ByteBufferFileFetcher. That fetcher reads the file only when
 * Glide calls loadData.
 */
package app.loader;

import android.util.Log;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.bumptech.glide.util.ByteBufferUtil;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;

/**
 * A model loader that produces {@link MappedByteBuffer MappedByteBuffers} for {@link File Files}.
 */
public final class FileByteBufferLoader implements ModelLoader<File, ByteBuffer> {
  /**
   * Checked by Log.isLoggable, so the debug line appears only when debug logging is enabled for
   * this tag.
   */
  private static final String TAG = "ByteBufferFileLoader";

  /**
   * Runs on the calling thread; an IOException goes to callback.onLoadFailed instead of being thrown.
   */
  public static final class ByteBufferFileFetcher implements DataFetcher<ByteBuffer> {
    public final File file;

    public ByteBufferFileFetcher(File file) {
      this.file = file;
    }

    @Override
    public void loadData(com.bumptech.glide.Priority priority, DataFetcher.DataCallback<? super ByteBuffer> callback) {
      ByteBuffer result;
      try {
        result = ByteBufferUtil.fromFile(file);
      } catch (IOException e) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
          Log.d(TAG, "Failed to obtain ByteBuffer for file", e);
        }
        callback.onLoadFailed(e);
        // Returning here keeps onDataReady from also firing after a failure.
        return;
      }

      callback.onDataReady(result);
    }

    /**
     * The buffer is never stored in a field, so there is nothing to release.
     */
    @Override
    public void cleanup() {
      // Do nothing.
    }

    @Override
    public void cancel() {
      // Do nothing.
    }

    @Override
    public Class<ByteBuffer> getDataClass() {
      return ByteBuffer.class;
    }

    @Override
    public DataSource getDataSource() {
      return DataSource.LOCAL;
    }
  }

  public FileByteBufferLoader() { }

  @Override
  public ModelLoader.LoadData<ByteBuffer> buildLoadData(File model, int width, int height, Options options) {
    // ObjectKey compares Files with equals, so two File objects for the same path share a cache
    // key.
    return new ModelLoader.LoadData<>(new ObjectKey(model), new ByteBufferFileFetcher(model));
  }

  @Override
  public boolean handles(File model) {
    // Accepts every File; problems show up only when loadData tries to read it.
    return true;
  }

  /**
   * Factory for loading {@link ByteBuffer ByteBuffers} from {@link File Files}.
   */
  public static final class FileByteBufferFactory implements ModelLoaderFactory<File, ByteBuffer> {
    @Override
    public ModelLoader<File, ByteBuffer> build(MultiModelLoaderFactory multiFactory) {
      // Each build returns a new loader, which holds no state.
      return new FileByteBufferLoader();
    }

    @Override
    public void teardown() {
    }
  }
}
