package app.loader;

import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A model loader for loading data from a {@link File}.
 *
 * @param <Data> The type of data that will be loaded.
 */
public final class FileLoader<Data> implements n_2<File, Data> {
  private static final String TAG = "FileLoader";

  /**
   * Fetches data for a file through its {@link FileOpener}.
   */
  public static final class FileFetcher<Data> implements g7.d<Data> {
    public final File file;
    public final FileOpener<Data> opener;
    /**
     * Holds the opened value so b() can close it; stays null if opening failed or f never ran.
     */
    public Data data;

    public FileFetcher(File file, FileOpener<Data> opener) {
      this.file = file;
      this.opener = opener;
    }

    @Override
    public void f(com.bumptech.glide.Priority priority, g7.d.a_2<? super Data> callback) {
      try {
        // Only FileNotFoundException, the one checked exception open declares, is caught; runtime
        // exceptions propagate.
        data = opener.open(file);
      } catch (FileNotFoundException e) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
          Log.d(TAG, "Failed to open file", e);
        }
        callback.c(e);
        // Returns so the success callback is not also called.
        return;
      }

      callback.e(data);
    }

    @Override
    public void b() {
      // The null check covers a failed or never-started fetch; close errors are swallowed because
      // cleanup has no one to report to.
      if (data != null) {
        try {
          opener.close(data);
        } catch (IOException e) {
          // Ignored.
        }
      }
    }

    /**
     * f completes synchronously, so nothing is left in flight to stop.
     */
    @Override
    public void cancel() {
      // Do nothing.
    }

    @Override
    public Class<Data> a() {
      return opener.getDataClass();
    }

    @Override
    public f7.a_2 d() {
      return f7.a_2.LOCAL;
    }
  }

  /**
   * Opens and closes a particular type of data from a {@link File}.
   * @param <Data> The type of data that will be loaded.
   */
  public interface FileOpener<Data> {
    Class<Data> getDataClass();
    Data open(File file) throws FileNotFoundException;
    void close(Data data) throws IOException;
  }

  /**
   * Base factory class for creating {@link FileLoader} instances for a particular
   * type of data.
   *
   * @param <Data> The type of data that will be loaded.
   */
  public static class FileFactory<Data> implements o<File, Data> {
    /**
     * Every loader from this factory shares one opener, so openers must keep no per-file state.
     */
    public final FileOpener<Data> opener;

    public FileFactory(FileOpener<Data> opener) {
      this.opener = opener;
    }

    @Override
    public n_2<File, Data> a(r_2 multiFactory) {
      return new FileLoader<>(opener);
    }
  }

  /**
   * Factory for loading {@link InputStream InputStreams} from {@link File Files}.
   */
  public static final class FileStreamFactory extends FileFactory<InputStream> {
    public FileStreamFactory() {
      super(
        new FileOpener<InputStream>() {
          @Override
          public Class<InputStream> getDataClass() {
            return InputStream.class;
          }

          @Override
          public InputStream open(File file) throws FileNotFoundException {
            // Throws FileNotFoundException for a missing file, a directory or an unreadable file.
            return new FileInputStream(file);
          }

          @Override
          public void close(InputStream data) throws IOException {
            data.close();
          }
        });
    }
  }

  /**
   * Factory for loading {@link ParcelFileDescriptor ParcelFileDescriptors} from {@link File Files}.
   */
  public static final class FileDescriptorFactory extends FileFactory<ParcelFileDescriptor> {

    public FileDescriptorFactory() {
      super(
        new FileOpener<ParcelFileDescriptor>() {
          @Override
          public Class<ParcelFileDescriptor> getDataClass() {
            return ParcelFileDescriptor.class;
          }

          @Override
          public ParcelFileDescriptor open(File file) throws FileNotFoundException {
            // Read-only mode; fails with FileNotFoundException if the file cannot be opened.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
          }

          @Override
          public void close(ParcelFileDescriptor data) throws IOException {
            data.close();
          }
        });
    }
  }

  public final FileOpener<Data> opener;

  public FileLoader(FileOpener<Data> opener) {
    this.opener = opener;
  }

  @Override
  public boolean b(File model) {
    // Accepts every File; existence is checked only when the fetcher opens it.
    return true;
  }

  @Override
  public n_2.a_2<Data> a(File model, int width, int height, f7.g_2 options) {
    // A new fetcher per load, because each one stores its own opened data.
    return new n_2.a_2<>(new a8.b_2(model), new FileFetcher<Data>(model, opener));
  }
}
