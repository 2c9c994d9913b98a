package app.loader;

import android.content.res.AssetManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.InputStream;

/**
 * A model loader for {@code file:///android_asset/} URIs.
 *
 * @param <Data> The type of data that will be loaded (InputStream or ParcelFileDescriptor).
 */
public final class AssetLoader<Data> implements n_2<Uri, Data> {
  /** Length of the {@code file:///android_asset/} prefix. */
  private static final int ASSET_PREFIX_LENGTH = 22;

  public final AssetManager assetManager;
  public final AssetOpener<Data> opener;

  public AssetLoader(AssetManager assetManager, AssetOpener<Data> opener) {
    this.assetManager = assetManager;
    this.opener = opener;
  }

  @Override
  public boolean b(Uri uri) {
    // The isEmpty check stops get(0) failing on a URI with no path segments.
    return "file".equals(uri.getScheme())
      && !uri.getPathSegments().isEmpty()
      && "android_asset".equals(uri.getPathSegments().get(0));
  }

  @Override
  public n_2.a_2<Data> a(Uri uri, int width, int height, f7.g_2 options) {
    String assetPath = uri.toString().substring(ASSET_PREFIX_LENGTH);
    a8.b_2 signature = new a8.b_2(uri);
    return new n_2.a_2<>(signature, opener.open(assetManager, assetPath));
  }

  /**
   * Decides what kind of fetcher the loader returns; the two factories below differ only in the
   * last argument passed to g7.h_2.
   */
  public interface AssetOpener<Data> {
    g7.h_2 open(AssetManager assetManager, String path);
  }

  /**
   * Factory for producing {@link InputStream}s from {@link Uri}s pointing to assets.
   */
  public static final class AssetStreamFactory
      implements o<Uri, InputStream>, AssetOpener<InputStream> {

    public final AssetManager assetManager;

    public AssetStreamFactory(AssetManager assetManager) {
      this.assetManager = assetManager;
    }

    @Override
    public n_2<Uri, InputStream> a(r_2 multiFactory) {
      // The factory passes itself as the opener, so open() receives this same AssetManager from
      // the loader.
      return new AssetLoader<>(assetManager, this);
    }

    @Override
    public g7.h_2 open(AssetManager assetManager, String path) {
      return new g7.h_2(assetManager, path, 1);
    }
  }

  /**
   * Factory for producing {@link ParcelFileDescriptor}s from {@link Uri}s pointing to assets.
   */
  public static final class AssetFileDescriptorFactory
      implements o<Uri, ParcelFileDescriptor>, AssetOpener<ParcelFileDescriptor> {

    public final AssetManager assetManager;

    public AssetFileDescriptorFactory(AssetManager assetManager) {
      this.assetManager = assetManager;
    }

    @Override
    public n_2<Uri, ParcelFileDescriptor> a(r_2 multiFactory) {
      return new AssetLoader<>(assetManager, this);
    }

    @Override
    public g7.h_2 open(AssetManager assetManager, String path) {
      return new g7.h_2(assetManager, path, 0);
    }
  }
}
