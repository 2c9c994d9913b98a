/*
 * Video dimensions with a pixel aspect ratio, built from an ExoPlayer Format. A -1 width or height
 * becomes 0 and a -1 ratio becomes 1. DEFAULT is the shared unknown size.
 */
package tuning;

import com.google.android.exoplayer2.Format;

public abstract class VideoSize {

  public static final VideoSizeValue DEFAULT = new VideoSizeValue(1f, 0, 0);

  public static VideoSizeValue fromFormat(Format format) {
    int width = format.width;
    if (width == -1) {
      width = 0;
    }

    int height = format.height;
    if (height == -1) {
      height = 0;
    }

    float pixelAspectRatio = format.pixelWidthHeightRatio;
    if (pixelAspectRatio == -1f) {
      pixelAspectRatio = 1f;
    }

    return new VideoSizeValue(pixelAspectRatio, width, height);
  }

  /**
   * DEFAULT already fails the size check with its 0x0. A size with only one positive side does not
   * count as unset.
   */
  public static boolean isUnset(VideoSize size) {
    return size == null
        || size == DEFAULT
        || (size.getWidth() <= 0 && size.getHeight() <= 0);
  }

  public abstract int getWidth();

  public abstract int getHeight();

  public abstract float getPixelAspectRatio();

  /**
   * Scales the width by the pixel aspect ratio and truncates: 720x576 at ratio 1.4222 gives
   * 1023x576 at ratio 1.
   */
  public final VideoSize withSquarePixels() {
    if (getPixelAspectRatio() == 1f) {
      return this;
    } else {
      return new VideoSizeValue(1f, (int) (getWidth() * getPixelAspectRatio()), getHeight());
    }
  }

  @Override
  public final String toString() {
    return getWidth() + "x" + getHeight() + "/" + getPixelAspectRatio();
  }

  /** Display aspect ratio, width times pixel aspect ratio over height; 0 while height is unknown. */
  public final float getAspectRatio() {
    if (getHeight() <= 0) {
      return 0f;
    }
    return getWidth() * getPixelAspectRatio() / getHeight();
  }
}
