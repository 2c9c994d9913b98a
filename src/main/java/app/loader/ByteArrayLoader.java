package app.loader;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * A model loader for byte arrays.
 *
 * @param <Data> The type of data that this loader will obtain for the byte array.
 */
public final class ByteArrayLoader<Data> implements ModelLoader<byte[], Data> {

  /**
   * Converts byte arrays into the type of data that is loaded.
   */
  public interface ByteArrayOpener<Data> {
    Class<Data> getDataClass();

    Data decode(byte[] model);
  }

  /**
   * Factory for loading {@link ByteBuffer ByteBuffers} from byte arrays.
   */
  public static final class ByteArrayBufferFactory implements ModelLoaderFactory<byte[], ByteBuffer> {
    @Override
    public ModelLoader<byte[], ByteBuffer> build(MultiModelLoaderFactory multiFactory) {
      return new ByteArrayLoader<>(new ByteArrayBufferOpener());
    }

    @Override
    public void teardown() {
    }
  }

  /**
   * Factory for loading {@link InputStream InputStreams} from byte arrays.
   */
  public static final class ByteArrayStreamFactory implements ModelLoaderFactory<byte[], InputStream> {
    @Override
    public ModelLoader<byte[], InputStream> build(MultiModelLoaderFactory multiFactory) {
      return new ByteArrayLoader<>(new ByteArrayStreamOpener());
    }

    @Override
    public void teardown() {
    }
  }

  /**
   * Decodes on the calling thread and never reports failure; cleanup() and cancel() have nothing to
   * release.
   */
  public static final class ByteArrayFetcher<Data> implements DataFetcher<Data> {
    public final byte[] data;
    public final ByteArrayOpener<Data> opener;

    public ByteArrayFetcher(byte[] data, ByteArrayOpener<Data> opener) {
      this.data = data;
      this.opener = opener;
    }

    @Override
    public void loadData(com.bumptech.glide.Priority priority, DataFetcher.DataCallback<? super Data> callback) {
      // decode runs on every fetch, so the stream opener yields a new stream each time.
      callback.onDataReady(opener.decode(data));
    }

    @Override
    public void cleanup() {
      // Do nothing.
    }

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
      // Reported as local because the bytes are already in memory.
      return DataSource.LOCAL;
    }
  }

  public final ByteArrayOpener<Data> opener;

  public ByteArrayLoader(ByteArrayOpener<Data> opener) {
    this.opener = opener;
  }

  @Override
  public ModelLoader.LoadData<Data> buildLoadData(byte[] model, int width, int height, Options options) {
    return new ModelLoader.LoadData<>(new ObjectKey(model), new ByteArrayFetcher<>(model, opener));
  }

  @Override
  public boolean handles(byte[] model) {
    // Accepts any byte array, including an empty one.
    return true;
  }
}
