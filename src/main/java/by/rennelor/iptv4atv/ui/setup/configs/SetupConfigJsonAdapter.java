/*
 * Converts SetupConfig to and from a JSON object with four keys. toJson writes each field under
 * its name in a fixed order. fromJson first loads an AbstractSetupConfig.Builder with the defaults
 * from SetupConfig, then lets each key present in the input overwrite its field, and finally
 * builds the config. A partial or empty object therefore yields the defaults for the missing
 * fields.
 */
package by.rennelor.iptv4atv.ui.setup.configs;

import com.google.common.collect.ImmutableSet;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;
import java.io.IOException;

public final class SetupConfigJsonAdapter extends JsonAdapter {
  /**
   * The order of NAMES gives the indexes selectName returns, which match cases 0 to 3 in fromJson.
   */
  private static final String[] NAMES = new String[] {"requireInputsSelector", "forceLiveChannelsTvApp", "tvAppsIgnore", "fallbackToDirectSetup"};

  private static final JsonReader.Options OPTIONS = JsonReader.Options.of(NAMES);

  private final JsonAdapter<SetupConfig.Requirements> requireInputsSelectorAdapter;

  private final JsonAdapter<SetupConfig.LiveChannelsForceReason> forceLiveChannelsTvAppAdapter;

  private final JsonAdapter<ImmutableSet<String>> tvAppsIgnoreAdapter;

  private final JsonAdapter<Boolean> fallbackToDirectSetupAdapter;

  /**
   * Delegates are nullSafe, so a JSON null reaches the checks in fromJson as a Java null.
   */
  public SetupConfigJsonAdapter(Moshi moshi) {
    this.requireInputsSelectorAdapter = moshi.adapter(SetupConfig.Requirements.class).nullSafe();

    this.forceLiveChannelsTvAppAdapter = moshi.adapter(SetupConfig.LiveChannelsForceReason.class).nullSafe();

    this.tvAppsIgnoreAdapter = moshi.<ImmutableSet<String>>adapter(Types.newParameterizedType(ImmutableSet.class, String.class)).nullSafe();

    this.fallbackToDirectSetupAdapter = moshi.adapter(boolean.class).nullSafe();
  }

  @Override
  public final void toJson(JsonWriter writer, Object value) throws IOException {
    SetupConfig object = (SetupConfig) value;

    writer.beginObject();

    writer.name("requireInputsSelector");

    this.requireInputsSelectorAdapter.toJson(writer, object.requireInputsSelector());

    writer.name("forceLiveChannelsTvApp");

    this.forceLiveChannelsTvAppAdapter.toJson(writer, object.forceLiveChannelsTvApp());

    writer.name("tvAppsIgnore");

    this.tvAppsIgnoreAdapter.toJson(writer, object.tvAppsIgnore());

    writer.name("fallbackToDirectSetup");

    this.fallbackToDirectSetupAdapter.toJson(writer, object.fallbackToDirectSetup());

    writer.endObject();
  }

  @Override
  public final Object fromJson(JsonReader reader) throws IOException {
    reader.beginObject();
    AbstractSetupConfig.Builder builder = new AbstractSetupConfig.Builder();
    // Defaults are requireInputsSelector from DEFAULT_REQUIREMENTS, forceLiveChannelsTvApp from
    // DEFAULT_FORCE_REASON, tvAppsIgnore from TV_APPS_IGNORE, and fallbackToDirectSetup false.
    SetupConfig.Requirements requireInputsSelector = SetupConfig.DEFAULT_REQUIREMENTS;
    if (requireInputsSelector == null) {
      throw new NullPointerException("Null requireInputsSelector");
    }
    builder.requireInputsSelector = requireInputsSelector;
    SetupConfig.LiveChannelsForceReason forceLiveChannelsTvApp = SetupConfig.DEFAULT_FORCE_REASON;
    if (forceLiveChannelsTvApp == null) {
      throw new NullPointerException("Null forceLiveChannelsTvApp");
    }
    builder.forceLiveChannelsTvApp = forceLiveChannelsTvApp;
    ImmutableSet tvAppsIgnore = SetupConfig.TV_APPS_IGNORE;
    if (tvAppsIgnore == null) {
      throw new NullPointerException("Null tvAppsIgnore");
    }
    builder.tvAppsIgnore = tvAppsIgnore;
    builder.fallbackToDirectSetup = false;
    // Sets the same initBits bit that case 3 sets when the key is read, so when the key is absent
    // the builder is in the same state as when it is present, apart from the value.
    builder.initBits |= 1;

    while (reader.hasNext()) {
      switch (reader.selectName(OPTIONS)) {
        case 0: {
          SetupConfig.Requirements requirements = this.requireInputsSelectorAdapter.fromJson(reader);
          // A JSON null for any of the three object fields throws, naming the field, instead of
          // falling back to the default.
          if (requirements == null) {
            throw new NullPointerException("Null requireInputsSelector");
          }
          builder.requireInputsSelector = requirements;
          break;
        }
        case 1: {
          SetupConfig.LiveChannelsForceReason reason = this.forceLiveChannelsTvAppAdapter.fromJson(reader);
          if (reason == null) {
            throw new NullPointerException("Null forceLiveChannelsTvApp");
          }
          builder.forceLiveChannelsTvApp = reason;
          break;
        }
        case 2: {
          // The ignore set from JSON replaces the default set entirely rather than adding to it.
          ImmutableSet<String> ignoredApps = this.tvAppsIgnoreAdapter.fromJson(reader);
          if (ignoredApps == null) {
            throw new NullPointerException("Null tvAppsIgnore");
          }
          builder.tvAppsIgnore = ignoredApps;
          break;
        }
        case 3: {
          // A JSON null here comes back as null and throws NullPointerException when unboxed.
          builder.fallbackToDirectSetup = this.fallbackToDirectSetupAdapter.fromJson(reader).booleanValue();
          builder.initBits |= 1;
          break;
        }
        case -1: {
          // Unknown keys are skipped, and a repeated key keeps its last value.
          reader.skipName();
          reader.skipValue();
          break;
        }
        default:
      }
    }
    reader.endObject();
    return builder.build();
  }

  @Override
  public final String toString() {
    return "JsonAdapter(SetupConfig)";
  }
}
