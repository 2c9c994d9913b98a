/*
 * Declares the image processing settings: PNG encoding, a target Size to downscale to, and
 * filtered scaling. DEFAULT turns both flags on with a 256 by 256 size.
 */
package by.rennelor.iptv4atv.tvinput.tvcontract.configs;

import android.util.Size;

import configs.ImageProcessConfigValue;

import com.squareup.moshi.JsonClass;

@JsonClass(generateAdapter = true)
public abstract class ImageProcessConfig {

  public static final ImageProcessConfigValue DEFAULT =
          new ImageProcessConfigValue(
                  true,
                  new Size(256, 256),
                  true);

  public abstract boolean encodeToPng();
  
  public abstract Size downscaleTo();

  public abstract boolean scaleWithFilter();
}
