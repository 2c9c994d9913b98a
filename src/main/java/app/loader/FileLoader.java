package app.loader;

import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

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
public final class FileLoader<Data> implements ModelLoader<File, Data> {
  private static final String TAG = "FileLoader";

  /**
   * Fetches data for a file through its {@link FileOpener}.
   */
  public static final class FileFetcher<Data> implements DataFetcher<Data> {
    public final File file;
    public final FileOpener<Data> opener;
    /**
     * Holds the opened value so cleanup() can close it; stays null if opening failed or loadData never ran.
     */
    public Data data;

    public FileFetcher(File file, FileOpener<Data> opener) {
      this.file = file;
      this.opener = opener;
    }

    @Override
    public void loadData(com.bumptech.glide.Priority priority, DataFetcher.DataCallback<? super Data> callback) {
      try {
        // Only FileNotFoundException, the one checked exception open declares, is caught; runtime
        // exceptions propagate.
        data = opener.open(file);
      } catch (FileNotFoundException e) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
          Log.d(TAG, "Failed to open file", e);
        }
        callback.onLoadFailed(e);
        // Returns so the success callback is not also called.
        return;
      }

      callback.onDataReady(data);
    }

    @Override
    public void cleanup() {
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
    public Class<Data> getDataClass() {
      return opener.getDataClass();
    }

    @Override
    public DataSource getDataSource() {
      return DataSource.LOCAL;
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
  public static class FileFactory<Data> implements ModelLoaderFactory<File, Data> {
    /**
     * Every loader from this factory shares one opener, so openers must keep no per-file state.
     */
    public final FileOpener<Data> opener;

    public FileFactory(FileOpener<Data> opener) {
      this.opener = opener;
    }

    @Override
    public ModelLoader<File, Data> build(MultiModelLoaderFactory multiFactory) {
      return new FileLoader<>(opener);
    }

    @Override
    public void teardown() {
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
  public boolean handles(File model) {
    // Accepts every File; existence is checked only when the fetcher opens it.
    return true;
  }

  @Override
  public ModelLoader.LoadData<Data> buildLoadData(File model, int width, int height, Options options) {
    // A new fetcher per load, because each one stores its own opened data.
    return new ModelLoader.LoadData<>(new ObjectKey(model), new FileFetcher<Data>(model, opener));
  }
}
