/*
 * Configuration holding one presentation mode for notifications, with a build-time default.
 */
package by.rennelor.iptv4atv.tvinput.service.configs;

import com.squareup.moshi.JsonClass;

import device.BuildFlags;

@JsonClass(generateAdapter = true)
public abstract class NotificationsConfig {

  @JsonClass(generateAdapter = false)
  public enum PresentationMode {
    /**
     * Allow custom Toasts, if possible.
     */
    @SuppressWarnings("unused")
    ALLOW_CUSTOM_TOASTS,
    /**
     * Always show plain android toasts.
     */
    @SuppressWarnings("unused")
    FORCE_PLAIN_TOASTS
  }

  /**
   * Fixed once at class load from a build flag; the JSON adapter starts from this value, so a
   * config without the key still gets a mode.
   */
  public static final PresentationMode defaultPresentationMode = BuildFlags.ALLOW_CUSTOM_TOASTS ?
      PresentationMode.ALLOW_CUSTOM_TOASTS : PresentationMode.FORCE_PLAIN_TOASTS;

  public abstract PresentationMode getPresentationMode();
}
