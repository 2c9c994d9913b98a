/*
 * Immutable VideoSize holding width, height and pixel aspect ratio, compared field by field.
 */
package tuning;

public final class VideoSizeValue extends VideoSize {
  public final int width;
  public final int height;
  public final float pixelAspectRatio;

  /**
   * The ratio comes before width and height here, unlike the order of the getters.
   */
  public VideoSizeValue(
      float pixelAspectRatio,
      int width,
      int height) {
    this.width = width;
    this.height = height;
    this.pixelAspectRatio = pixelAspectRatio;
  }

  @Override
  public final int getHeight() {
    return height;
  }

  @Override
  public final float getPixelAspectRatio() {
    return pixelAspectRatio;
  }

  @Override
  public final int getWidth() {
    return width;
  }

  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof VideoSize) {
      VideoSize that = (VideoSize) o;
      return this.width == that.getWidth()
          && this.height == that.getHeight()
          && Float.floatToIntBits(this.pixelAspectRatio)
          == Float.floatToIntBits(that.getPixelAspectRatio());
    }
    return false;
  }

  @Override
  public final int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= width;
    h$ *= 1000003;
    h$ ^= height;
    h$ *= 1000003;
    h$ ^= Float.floatToIntBits(pixelAspectRatio);
    return h$;
  }
}
