/*
 * Moshi adapter that reads and writes a ComponentCallbacksConfig as a JSON object with the keys
 * memoryTrimLevels and configurationChanges, producing ComponentCallbacksConfigValue instances.
 * Nested values are delegated to adapters obtained from the Moshi instance, so how Props is parsed
 * depends on the adapter Moshi returns for that type. Unknown keys are skipped rather than
 * rejected.
 */
package by.rennelor.mem;

import com.google.common.collect.ImmutableMap;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.IOException;
import java.lang.reflect.Type;



public final class ComponentCallbacksConfigJsonAdapter extends JsonAdapter {

    /**
     * An index in this array is the case number that selectName returns in fromJson: 0 is
     * memoryTrimLevels and 1 is configurationChanges. Reordering the array requires matching
     * changes to the switch.
     */
    private final static String[] PROPERTY_NAMES = new String[] {"memoryTrimLevels","configurationChanges"};
    private final static JsonReader.Options PROPERTY_NAMES_OPTIONS = JsonReader.Options.of(PROPERTY_NAMES);

    private final JsonAdapter<ImmutableMap<String, ComponentCallbacksConfig.Props>> memoryTrimLevelsAdapter;
    private final JsonAdapter<ComponentCallbacksConfig.Props> configurationChangesAdapter;

    public ComponentCallbacksConfigJsonAdapter(Moshi moshi) {
        Type memoryTrimLevelsType = Types.newParameterizedType(ImmutableMap.class, String.class, ComponentCallbacksConfig.Props.class);
        // nullSafe lets an explicit JSON null produce a null map. The nonNull wrapper below makes
        // a JSON null for configurationChanges throw JsonDataException instead.
        memoryTrimLevelsAdapter = moshi.<ImmutableMap<String, ComponentCallbacksConfig.Props>>adapter(memoryTrimLevelsType).nullSafe();

        configurationChangesAdapter = moshi.adapter(ComponentCallbacksConfig.Props.class).nonNull();
    }

    @Override
    public final Object fromJson(JsonReader reader) throws IOException {
        // Both fields start null, so a missing key leaves its field null. A missing or null
        // memoryTrimLevels then makes the ComponentCallbacksConfigValue constructor throw
        // NullPointerException, while a missing configurationChanges simply stays null.
        ImmutableMap<String, ComponentCallbacksConfig.Props> memoryTrimLevelsField = null;
        ComponentCallbacksConfig.Props configurationChangesField = null;

        reader.beginObject();
        while (reader.hasNext()) {
          switch (reader.selectName(PROPERTY_NAMES_OPTIONS)) {
            case 0: {
              // If a key appears more than once, the last value wins.
              memoryTrimLevelsField = memoryTrimLevelsAdapter.fromJson(reader);
              break;
            }
            case 1: {
              configurationChangesField = configurationChangesAdapter.fromJson(reader);
              break;
            }
            case -1: {
              // Unknown name, skip it.
              reader.skipName();
              reader.skipValue();
              break;
            }
          }
        }
        reader.endObject();

        return new ComponentCallbacksConfigValue(
            memoryTrimLevelsField,
            configurationChangesField
        );
    }

    @Override
    public final void toJson(JsonWriter writer, Object o) throws IOException {
        ComponentCallbacksConfig value = (ComponentCallbacksConfig) o;
        writer.beginObject();

        writer.name("memoryTrimLevels");
        // memoryTrimLevels is always written. configurationChanges is omitted when it is null,
        // which matches how a missing key reads back as null.
        memoryTrimLevelsAdapter.toJson(writer, value.getMemoryTrimLevels());

        ComponentCallbacksConfig.Props configurationChanges = value.getConfigurationChanges();
        if (configurationChanges != null) {
            writer.name("configurationChanges");
            configurationChangesAdapter.toJson(writer, configurationChanges);
        }

        writer.endObject();
    }

    @Override
    public final String toString() {
        return "JsonAdapter(ComponentCallbacksConfig)";
    }
}
