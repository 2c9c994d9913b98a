package app.loader;

import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * A model loader for byte arrays.
 *
 * @param <Data> The type of data that this loader will obtain for the byte array.
 */
public final class ByteArrayLoader<Data> implements n_2<byte[], Data> {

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
  public static final class ByteArrayBufferFactory implements o<byte[], ByteBuffer> {
    @Override
    public n_2<byte[], ByteBuffer> a(r_2 multiFactory) {
      return new ByteArrayLoader<>(new ByteArrayBufferOpener());
    }
  }

  /**
   * Factory for loading {@link InputStream InputStreams} from byte arrays.
   */
  public static final class ByteArrayStreamFactory implements o<byte[], InputStream> {
    @Override
    public n_2<byte[], InputStream> a(r_2 multiFactory) {
      return new ByteArrayLoader<>(new ByteArrayStreamOpener());
    }
  }

  /**
   * Decodes on the calling thread and never reports failure; b() and cancel() have nothing to
   * release.
   */
  public static final class ByteArrayFetcher<Data> implements g7.d<Data> {
    public final byte[] data;
    public final ByteArrayOpener<Data> opener;

    public ByteArrayFetcher(byte[] data, ByteArrayOpener<Data> opener) {
      this.data = data;
      this.opener = opener;
    }

    @Override
    public void f(com.bumptech.glide.Priority priority, g7.d.a_2<? super Data> callback) {
      // decode runs on every fetch, so the stream opener yields a new stream each time.
      callback.e(opener.decode(data));
    }

    @Override
    public void b() {
      // Do nothing.
    }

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
      // Reported as local because the bytes are already in memory.
      return f7.a_2.LOCAL;
    }
  }

  public final ByteArrayOpener<Data> opener;

  public ByteArrayLoader(ByteArrayOpener<Data> opener) {
    this.opener = opener;
  }

  @Override
  public n_2.a_2<Data> a(byte[] model, int width, int height, f7.g_2 options) {
    return new n_2.a_2<>(new a8.b_2(model), new ByteArrayFetcher<>(model, opener));
  }

  @Override
  public boolean b(byte[] model) {
    // Accepts any byte array, including an empty one.
    return true;
  }
}
