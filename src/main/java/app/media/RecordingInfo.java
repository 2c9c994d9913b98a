package app.media;

import checks.Assertions;
import device.BuildFlags;

/**
 * All recording-related info.
 */
public interface RecordingInfo {

  static final String[] RECORDING_KEYS = new String[]{"recording_prohibited"};

  /**
   * Recording of the program is not allowed.
   */
  boolean isRecordingProhibited();

  interface RecordingBuilder {

    /**
     * Set recording prohibited state.
     * Checks {@link BuildFlags#RECORDING_ALLOWED} before setting.
     */
    RecordingBuilder setRecordingProhibited(boolean prohibited);
  }

  /**
   * Standard {@code RecordingBuilder} implementation with:
   * <ul>
   * <li>mutable data
   * <li>builder methods with validation checks
   * <li>combined builder and instance
   * </ul>
   */
  final class RecordingBuilderImpl implements RecordingBuilder {

    /**
     * Defaults to false, so recording counts as allowed until the setter runs.
     */
    public boolean recordingProhibited = false;

    @Override
    public final RecordingBuilder setRecordingProhibited(boolean prohibited) {
      // The flag is checked before the field is written, so a failed check leaves
      // recordingProhibited unchanged.
      Assertions.checkArgument(BuildFlags.RECORDING_ALLOWED);
      recordingProhibited = prohibited;
      // Returns the same instance so calls can be chained.
      return this;
    }
  }
}
