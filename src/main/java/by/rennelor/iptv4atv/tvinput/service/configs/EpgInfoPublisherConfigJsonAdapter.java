package by.rennelor.iptv4atv.tvinput.service.configs;

import chrono.LookupOffset;
import app.config.EpgInfoPublisherConfigValue;
import sg.k_2;
import sg.n_2;
import sg.r_2;
import sg.u_2;

/**
 * EpgInfoPublisherConfigJsonAdapter for {@link EpgInfoPublisherConfig} abstract value type.
 */
@SuppressWarnings("ALL")
public final class EpgInfoPublisherConfigJsonAdapter extends k_2<EpgInfoPublisherConfig> {

  /**
   * The order must match the case indexes in b().
   */
  private static final String[] NAMES = new String[] {"enabledForChannels", "enabledForPrograms", "idleAfterTuneDelay"};

  private static final n_2.a_2 OPTIONS = n_2.a_2.a(NAMES);

  private final k_2<Boolean> enabledForChannelsAdapter;
  private final k_2<Boolean> enabledForProgramsAdapter;
  private final k_2<LookupOffset> idleAfterTuneDelayAdapter;

  @SuppressWarnings("CheckReturnValue")
  public EpgInfoPublisherConfigJsonAdapter(u_2 moshi) {
    this.enabledForChannelsAdapter = moshi.a(Boolean.TYPE).c();
    this.enabledForProgramsAdapter = moshi.a(Boolean.TYPE).c();
    this.idleAfterTuneDelayAdapter = moshi.a(LookupOffset.class).c();
  }

  @Override public EpgInfoPublisherConfig b(n_2 reader) {
    reader.e();
    // Defaults applied when a key is absent: channels off, programs on.
    boolean enabledForChannels = false;
    boolean enabledForPrograms = true;
    LookupOffset idleAfterTuneDelay = EpgInfoPublisherConfig.DEFAULT_IDLE_AFTER_TUNE_DELAY;
    if (idleAfterTuneDelay == null) {
      throw new NullPointerException("Null idleAfterTuneDelay");
    }
    // defaults count as set
    byte set$0 = 0x3;
    while (reader.u()) {
      switch (reader.f0(OPTIONS)) {
          case 0:
            enabledForChannels = enabledForChannelsAdapter.b(reader);
            set$0 |= 0x1;
            break;
          case 1:
            enabledForPrograms = enabledForProgramsAdapter.b(reader);
            set$0 |= 0x2;
            break;
          case 2:
            idleAfterTuneDelay = idleAfterTuneDelayAdapter.b(reader);
            // An explicit null in the input is rejected instead of falling back to the default.
            if (idleAfterTuneDelay == null) {
              throw new NullPointerException("Null idleAfterTuneDelay");
            }
            break;
          case -1:
          default:
            reader.i0();
            reader.m0();
      }
    }
    reader.q();
    // Reports every missing property at once, as a space-separated list.
    if (set$0 != 0x3
        || idleAfterTuneDelay == null
        ) {
      StringBuilder missing = new StringBuilder();
      if ((set$0 & 0x1) == 0) {
        missing.append(" enabledForChannels");
      }
      if ((set$0 & 0x2) == 0) {
        missing.append(" enabledForPrograms");
      }
      if (idleAfterTuneDelay == null) {
        missing.append(" idleAfterTuneDelay");
      }
      throw new IllegalStateException("Missing required properties:" + missing);
    }
    return new EpgInfoPublisherConfigValue(
        enabledForChannels,
        enabledForPrograms,
        idleAfterTuneDelay);
  }

  @Override public void f(r_2 writer, EpgInfoPublisherConfig value) {
    writer.e();
    writer.B("enabledForChannels");
    enabledForChannelsAdapter.f(writer, value.enabledForChannels());
    writer.B("enabledForPrograms");
    enabledForProgramsAdapter.f(writer, value.enabledForPrograms());
    writer.B("idleAfterTuneDelay");
    idleAfterTuneDelayAdapter.f(writer, value.idleAfterTuneDelay());
    writer.t();
  }

  @Override public String toString() {
    return "JsonAdapter(EpgInfoPublisherConfig)";
  }
}
