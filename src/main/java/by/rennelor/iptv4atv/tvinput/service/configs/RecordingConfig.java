package by.rennelor.iptv4atv.tvinput.service.configs;

import com.squareup.moshi.JsonClass;

/**
 * This is a single flag, and unlike the other configs no default is defined in this class.
 */
@JsonClass(generateAdapter = true)
public abstract class RecordingConfig {

  /**
   * Whether recording feature is enabled.
   */
  public abstract boolean isEnabled();
}
