package by.rennelor.iptv4atv.tvinput.service.configs;

import androidx.annotation.Nullable;

import chrono.LookupOffset;
import sg.k_2;
import sg.n_2;
import sg.r_2;
import sg.u_2;

/**
 * CatchupConfigJsonAdapter for {@link CatchupConfig} abstract value type.
 */
@SuppressWarnings("ALL")
public final class CatchupConfigJsonAdapter extends k_2<CatchupConfig> {

  /**
   * The order must match the case indexes in b(): enabled is 0, and so on up to
   * keepWatchedRecordingsAutoThreshold at 7.
   */
  private static final String[] NAMES = new String[] {"enabled", "daysIfMissing", "roundStartPos", "recording", "recordingAuto", "debounceRecordingAutoMs", "recordingAutoPrefDefault", "keepWatchedRecordingsAutoThreshold"};

  private static final n_2.a_2 OPTIONS = n_2.a_2.a(NAMES);

  private final k_2<Boolean> enabledAdapter;
  private final k_2<Integer> daysIfMissingAdapter;
  private final k_2<LookupOffset> roundStartPosAdapter;
  private final k_2<Boolean> recordingAdapter;
  private final k_2<Boolean> recordingAutoAdapter;
  private final k_2<Long> debounceRecordingAutoMsAdapter;
  private final k_2<Integer> recordingAutoPrefDefaultAdapter;
  private final k_2<LookupOffset> keepWatchedRecordingsAutoThresholdAdapter;

  @SuppressWarnings("CheckReturnValue")
  public CatchupConfigJsonAdapter(u_2 moshi) {
    this.enabledAdapter = moshi.a(Boolean.TYPE).c();
    this.daysIfMissingAdapter = moshi.a(Integer.TYPE).c();
    this.roundStartPosAdapter = moshi.a(LookupOffset.class).d();
    this.recordingAdapter = moshi.a(Boolean.TYPE).c();
    this.recordingAutoAdapter = moshi.a(Boolean.TYPE).c();
    this.debounceRecordingAutoMsAdapter = moshi.a(Long.TYPE).c();
    this.recordingAutoPrefDefaultAdapter = moshi.a(Integer.TYPE).c();
    this.keepWatchedRecordingsAutoThresholdAdapter = moshi.a(LookupOffset.class).d();
  }

  @Override public CatchupConfig b(n_2 reader) {
    reader.e();
      // Starting from the defaults means every key is optional in the input.
      AutoValue_CatchupConfig.Builder builderValue = CatchupConfig.defaultBuilder();
    while (reader.u()) {
      switch (reader.f0(OPTIONS)) {
          case 0:
            builderValue.enabled(enabledAdapter.b(reader));
            break;
          case 1:
            builderValue.daysIfMissing(daysIfMissingAdapter.b(reader));
            break;
          case 2:
            builderValue.roundStartPos(roundStartPosAdapter.b(reader));
            break;
          case 3:
            builderValue.recording(recordingAdapter.b(reader));
            break;
          case 4:
            builderValue.recordingAuto(recordingAutoAdapter.b(reader));
            break;
          case 5:
            builderValue.debounceRecordingAutoMs(debounceRecordingAutoMsAdapter.b(reader));
            break;
          case 6:
            builderValue.recordingAutoPrefDefault(recordingAutoPrefDefaultAdapter.b(reader));
            break;
          case 7:
            builderValue.keepWatchedRecordingsAutoThreshold(keepWatchedRecordingsAutoThresholdAdapter.b(reader));
            break;
          // Keys not listed in NAMES end up here and do not stop the remaining keys from being
          // read.
          case -1:
          default:
            reader.i0();
            reader.m0();
      }
    }
    reader.q();
    return builderValue.build();
  }

  /**
   * Every field is written except null LookupOffset values.
   */
  @Override public void f(r_2 writer, CatchupConfig value) {
    writer.e();
    writer.B("enabled");
    enabledAdapter.f(writer, value.enabled());
    writer.B("daysIfMissing");
    daysIfMissingAdapter.f(writer, value.daysIfMissing());
    {
      @Nullable LookupOffset item = value.roundStartPos();
      // A null value is omitted. Read back, it becomes DEFAULT_ROUND_START_POS rather than null,
      // because the reader starts from the defaults.
      if (item != null) {
        writer.B("roundStartPos");
        roundStartPosAdapter.f(writer, item);
      }
    }
    writer.B("recording");
    recordingAdapter.f(writer, value.recording());
    writer.B("recordingAuto");
    recordingAutoAdapter.f(writer, value.recordingAuto());
    writer.B("debounceRecordingAutoMs");
    debounceRecordingAutoMsAdapter.f(writer, value.debounceRecordingAutoMs());
    writer.B("recordingAutoPrefDefault");
    recordingAutoPrefDefaultAdapter.f(writer, value.recordingAutoPrefDefault());
    {
      @Nullable LookupOffset item = value.keepWatchedRecordingsAutoThreshold();
      // Omitted when null, and read back as DEFAULT_KEEP_WATCHED_THRESHOLD for the same reason.
      if (item != null) {
        writer.B("keepWatchedRecordingsAutoThreshold");
        keepWatchedRecordingsAutoThresholdAdapter.f(writer, item);
      }
    }
    writer.t();
  }

  @Override public String toString() {
    return "JsonAdapter(CatchupConfig)";
  }
}
