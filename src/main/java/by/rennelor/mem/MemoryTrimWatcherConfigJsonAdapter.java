/*
 * Moshi adapter that maps a JSON object with processing and analytics keys to
 * MemoryTrimWatcherConfigValue. Unlike the component-callbacks adapter, a missing key falls back
 * to a default rather than null, while a key that is present with a JSON null fails with
 * NullPointerException. Writing always emits both keys.
 */
package by.rennelor.mem;

import com.google.common.collect.ImmutableSet;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.IOException;
import java.lang.reflect.Type;

import app.memory.MemoryTrimWatcherConfigValue;



public final class MemoryTrimWatcherConfigJsonAdapter extends JsonAdapter {

    /**
     * The array index is the selectName result used by the switch in fromJson: 0 is processing and
     * 1 is analytics.
     */
    private final static String[] PROPERTY_NAMES = new String[] {"processing","analytics"};
    private final static JsonReader.Options PROPERTY_NAMES_OPTIONS = JsonReader.Options.of(PROPERTY_NAMES);

    private final JsonAdapter<ComponentCallbacksConfig> processingAdapter;
    private final JsonAdapter<ImmutableSet<String>> analyticsAdapter;

    public MemoryTrimWatcherConfigJsonAdapter(Moshi moshi) {
        // Both nested adapters are nullSafe, so an explicit JSON null comes back as null and is
        // then rejected by the checks in fromJson.
        processingAdapter = moshi.adapter(ComponentCallbacksConfig.class).nullSafe();

        Type analyticsType = Types.newParameterizedType(ImmutableSet.class, String.class);
        analyticsAdapter = moshi.<ImmutableSet<String>>adapter(analyticsType).nullSafe();
    }

    @Override
    public final Object fromJson(JsonReader reader) throws IOException {
        reader.beginObject();
        // Start from the defaults, ComponentCallbacksConfig.DEFAULT and the empty set, so a key missing
        // from the JSON keeps them.
        ComponentCallbacksConfig processingField = ComponentCallbacksConfig.DEFAULT;
        if (processingField == null) {
            throw new NullPointerException("Null processing");
        }
        ImmutableSet analyticsField = ImmutableSet.of();
        if (analyticsField == null) {
            throw new NullPointerException("Null analytics");
        }

        while (reader.hasNext()) {
          switch (reader.selectName(PROPERTY_NAMES_OPTIONS)) {
            case 0: {
              // If a key repeats, the last value wins. Example: {"processing":null} throws
              // NullPointerException "Null processing", while {} returns DEFAULT together with an
              // empty set.
              processingField = processingAdapter.fromJson(reader);
              if (processingField == null) {
                  throw new NullPointerException("Null processing");
              }
              break;
            }
            case 1: {
              analyticsField = analyticsAdapter.fromJson(reader);
              if (analyticsField == null) {
                  throw new NullPointerException("Null analytics");
              }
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

        if (processingField != null && analyticsField != null) {
            return new MemoryTrimWatcherConfigValue(processingField, analyticsField);
        }
        StringBuilder builder = new StringBuilder();
        if (processingField == null) {
            builder.append(" processing");
        }
        if (analyticsField == null) {
            builder.append(" analytics");
        }
        throw new IllegalStateException("Missing required properties:" + builder);
    }

    @Override
    public final void toJson(JsonWriter writer, Object o) throws IOException {
        MemoryTrimWatcherConfig value = (MemoryTrimWatcherConfig) o;
        writer.beginObject();

        writer.name("processing");
        // Both getters are written exactly as they return. A null from either one is emitted as
        // JSON null by the nullSafe adapters, and fromJson would then reject it.
        processingAdapter.toJson(writer, value.getProcessing());

        writer.name("analytics");
        analyticsAdapter.toJson(writer, value.getAnalytics());

        writer.endObject();
    }

    @Override
    public final String toString() {
        return "JsonAdapter(MemoryTrimWatcherConfig)";
    }
}
