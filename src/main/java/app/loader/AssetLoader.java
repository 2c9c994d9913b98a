package app.loader;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.net.Uri;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.FileDescriptorAssetPathFetcher;
import com.bumptech.glide.load.data.StreamAssetPathFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;

/**
 * A model loader for {@code file:///android_asset/} URIs.
 *
 * @param <Data> The type of data that will be loaded (InputStream or AssetFileDescriptor).
 */
public final class AssetLoader<Data> implements ModelLoader<Uri, Data> {
  /** Length of the {@code file:///android_asset/} prefix. */
  private static final int ASSET_PREFIX_LENGTH = 22;

  public final AssetManager assetManager;
  public final AssetOpener<Data> opener;

  public AssetLoader(AssetManager assetManager, AssetOpener<Data> opener) {
    this.assetManager = assetManager;
    this.opener = opener;
  }

  @Override
  public boolean handles(Uri uri) {
    // The isEmpty check stops get(0) failing on a URI with no path segments.
    return "file".equals(uri.getScheme())
      && !uri.getPathSegments().isEmpty()
      && "android_asset".equals(uri.getPathSegments().get(0));
  }

  @Override
  public ModelLoader.LoadData<Data> buildLoadData(Uri uri, int width, int height, Options options) {
    String assetPath = uri.toString().substring(ASSET_PREFIX_LENGTH);
    ObjectKey signature = new ObjectKey(uri);
    return new ModelLoader.LoadData<>(signature, opener.open(assetManager, assetPath));
  }

  /**
   * Decides what kind of fetcher the loader returns; the two factories below differ only in the
   * asset fetcher they create.
   */
  public interface AssetOpener<Data> {
    DataFetcher<Data> open(AssetManager assetManager, String path);
  }

  /**
   * Factory for producing {@link InputStream}s from {@link Uri}s pointing to assets.
   */
  public static final class AssetStreamFactory
      implements ModelLoaderFactory<Uri, InputStream>, AssetOpener<InputStream> {

    public final AssetManager assetManager;

    public AssetStreamFactory(AssetManager assetManager) {
      this.assetManager = assetManager;
    }

    @Override
    public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
      // The factory passes itself as the opener, so open() receives this same AssetManager from
      // the loader.
      return new AssetLoader<>(assetManager, this);
    }

    @Override
    public void teardown() {
    }

    @Override
    public DataFetcher<InputStream> open(AssetManager assetManager, String path) {
      return new StreamAssetPathFetcher(assetManager, path);
    }
  }

  /**
   * Factory for producing {@link AssetFileDescriptor}s from {@link Uri}s pointing to assets.
   */
  public static final class AssetFileDescriptorFactory
      implements ModelLoaderFactory<Uri, AssetFileDescriptor>, AssetOpener<AssetFileDescriptor> {

    public final AssetManager assetManager;

    public AssetFileDescriptorFactory(AssetManager assetManager) {
      this.assetManager = assetManager;
    }

    @Override
    public ModelLoader<Uri, AssetFileDescriptor> build(MultiModelLoaderFactory multiFactory) {
      return new AssetLoader<>(assetManager, this);
    }

    @Override
    public void teardown() {
    }

    @Override
    public DataFetcher<AssetFileDescriptor> open(AssetManager assetManager, String path) {
      return new FileDescriptorAssetPathFetcher(assetManager, path);
    }
  }
}
