/*
 * Reads and writes EpgInfoPublisherConfig JSON through Moshi. fromJson seeds local defaults,
 * overwrites each one whose key appears, records the two switches in a bitmask and builds an
 * EpgInfoPublisherConfigValue; toJson writes all three properties.
 */
package by.rennelor.iptv4atv.tvinput.service.configs;

import org.joda.time.Duration;
import app.config.EpgInfoPublisherConfigValue;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import java.io.IOException;

/**
 * EpgInfoPublisherConfigJsonAdapter for {@link EpgInfoPublisherConfig} abstract value type.
 */
@SuppressWarnings("ALL")
public final class EpgInfoPublisherConfigJsonAdapter extends JsonAdapter<EpgInfoPublisherConfig> {

  /**
   * The order must match the case indexes in fromJson().
   */
  private static final String[] NAMES = new String[] {"enabledForChannels", "enabledForPrograms", "idleAfterTuneDelay"};

  private static final JsonReader.Options OPTIONS = JsonReader.Options.of(NAMES);

  private final JsonAdapter<Boolean> enabledForChannelsAdapter;
  private final JsonAdapter<Boolean> enabledForProgramsAdapter;
  private final JsonAdapter<Duration> idleAfterTuneDelayAdapter;

  @SuppressWarnings("CheckReturnValue")
  public EpgInfoPublisherConfigJsonAdapter(Moshi moshi) {
    this.enabledForChannelsAdapter = moshi.adapter(Boolean.TYPE).nonNull();
    this.enabledForProgramsAdapter = moshi.adapter(Boolean.TYPE).nonNull();
    // All three adapters are nonNull, so a JSON null for any key raises a JsonDataException.
    this.idleAfterTuneDelayAdapter = moshi.adapter(Duration.class).nonNull();
  }

  @Override public EpgInfoPublisherConfig fromJson(JsonReader reader) throws IOException {
    reader.beginObject();
    // The defaults are channels off, programs on and a 15-second delay; an empty object yields
    // exactly these.
    boolean enabledForChannels = false;
    boolean enabledForPrograms = true;
    Duration idleAfterTuneDelay = EpgInfoPublisherConfig.DEFAULT_IDLE_AFTER_TUNE_DELAY;
    if (idleAfterTuneDelay == null) {
      throw new NullPointerException("Null idleAfterTuneDelay");
    }
    // defaults count as set
    byte set$0 = 0x3;
    while (reader.hasNext()) {
      switch (reader.selectName(OPTIONS)) {
          case 0:
            enabledForChannels = enabledForChannelsAdapter.fromJson(reader);
            // Bit 0x1 marks enabledForChannels and bit 0x2 marks enabledForPrograms; the delay has
            // no bit and is tracked by its null check.
            set$0 |= 0x1;
            break;
          case 1:
            enabledForPrograms = enabledForProgramsAdapter.fromJson(reader);
            set$0 |= 0x2;
            break;
          case 2:
            idleAfterTuneDelay = idleAfterTuneDelayAdapter.fromJson(reader);
            if (idleAfterTuneDelay == null) {
              throw new NullPointerException("Null idleAfterTuneDelay");
            }
            break;
          case -1:
          default:
            // Unknown keys are skipped together with their values.
            reader.skipName();
            reader.skipValue();
      }
    }
    reader.endObject();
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

  @Override public void toJson(JsonWriter writer, EpgInfoPublisherConfig value) throws IOException {
    writer.beginObject();
    writer.name("enabledForChannels");
    enabledForChannelsAdapter.toJson(writer, value.enabledForChannels());
    writer.name("enabledForPrograms");
    enabledForProgramsAdapter.toJson(writer, value.enabledForPrograms());
    writer.name("idleAfterTuneDelay");
    // A null delay from value reaches the nonNull adapter, which throws rather than writing null.
    idleAfterTuneDelayAdapter.toJson(writer, value.idleAfterTuneDelay());
    writer.endObject();
  }

  @Override public String toString() {
    return "JsonAdapter(EpgInfoPublisherConfig)";
  }
}
