package by.rennelor.iptv4atv.tvinput.tvcontract.configs;

import android.util.Size;

import configs.ImageProcessConfigValue;

import sg.k_2;
import sg.n_2;
import sg.r_2;
import sg.u_2;

/**
 * ImageProcessConfig moshi json adapter.
 */
public final class ImageProcessConfigJsonAdapter extends k_2<ImageProcessConfig> {

  public ImageProcessConfigJsonAdapter(u_2 moshi) {
    this.encodeToPngAdapter = moshi.a(boolean.class).c();
    this.downscaleToAdapter = moshi.a(Size.class).d();
    this.scaleWithFilterAdapter = moshi.a(boolean.class).c();
  }

  private final k_2<Boolean> encodeToPngAdapter;
  private final k_2<Size>    downscaleToAdapter;
  private final k_2<Boolean> scaleWithFilterAdapter;

  /**
   * The order must match the case numbers in b: encodeToPng 0, downscaleTo 1, scaleWithFilter 2.
   */
  private static final String[] NAMES = new String[]{
          "encodeToPng",
          "downscaleTo",
          "scaleWithFilter",
  };
  private static final n_2.a_2 OPTIONS = n_2.a_2.a(NAMES);

  @Override
  public ImageProcessConfig b(n_2 reader) {
    reader.e();
    // Absent keys fall back to false and null, not to ImageProcessConfig.DEFAULT. For example, {}
    // reads as no PNG, no downscale size, and no filter.
    boolean encodeToPng = false;
    Size downscaleTo = null;
    boolean scaleWithFilter = false;
    while (reader.u()) {
      switch (reader.f0(OPTIONS)) {
        case 0:
          encodeToPng = encodeToPngAdapter.b(reader);
          break;
        case 1:
          downscaleTo = downscaleToAdapter.b(reader);
          break;
        case 2:
          scaleWithFilter = scaleWithFilterAdapter.b(reader);
          break;
        // Keys outside NAMES land here and are not mapped to any field.
        default:
          reader.i0();
          reader.m0();
      }
    }
    reader.q();
    return new ImageProcessConfigValue(
            encodeToPng,
            downscaleTo,
            scaleWithFilter
    );
  }

  @Override
  public void f(r_2 writer, ImageProcessConfig value) {
    writer.e();
    writer.B("encodeToPng");
    encodeToPngAdapter.f(writer, value.isEncodeToPng());
    Size downscaleTo = value.getDownscaleTo();
    // A null size is omitted. Reading the output back yields null again, so the round trip keeps
    // it.
    if (downscaleTo != null) {
      writer.B("downscaleTo");
      downscaleToAdapter.f(writer, downscaleTo);
    }
    writer.B("scaleWithFilter");
    scaleWithFilterAdapter.f(writer, value.isScaleWithFilter());
    writer.t();
  }

  @Override
  public String toString() {
    return "JsonAdapter(ImageProcessConfig)";
  }
}
