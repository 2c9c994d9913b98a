package by.rennelor.iptv4atv.tvinput.service.configs;

import app.config.RecordingConfigValue;

import com.squareup.moshi.JsonClass;

@JsonClass(generateAdapter = true)
public abstract class TimeShiftConfig {

  /**
   * Used while cfg_tis_timeshift is "{}" or unread: each section takes its own defaults, recording
   * follows CatchupConfig.DEFAULT_RECORDING, and sound is muted from double speed on.
   */
  public static final TimeShiftConfigValue DEFAULT = createDefaultBuilder().build();

  public static TimeShiftConfigValue.Builder createDefaultBuilder() {
    TimeShiftConfigValue.Builder builder = new TimeShiftConfigValue.Builder();
    builder.muteFromSpeed = 2f;
    builder.setFields = 1;
    builder.inMemory = InMemoryConfig.defaultBuilder().build();
    builder.catchup = CatchupConfig.defaultBuilder().build();
    builder.recording = new RecordingConfigValue(CatchupConfig.DEFAULT_RECORDING);
    return builder;
  }

  /**
   * Playback speed (either direction) from which the sound is muted.
   */
  public abstract float getMuteFromSpeed();

  public abstract InMemoryConfig getInMemory();

  public abstract CatchupConfig getCatchup();

  public abstract RecordingConfig getRecording();
}
