/*
 * Moshi adapter for ComponentCallbacksConfig.Props. It reads an object holding a throttleMs number
 * into a ThrottleProps, skips unknown keys, and writes any Props back as an object with a single
 * throttleMs entry.
 */
package by.rennelor.mem;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import java.io.IOException;

public final class ComponentCallbacksConfig_PropsJsonAdapter extends JsonAdapter {

    private final static String[] PROPERTY_NAMES = new String[] {"throttleMs"};
    private final static JsonReader.Options PROPERTY_NAMES_OPTIONS = JsonReader.Options.of(PROPERTY_NAMES);

    private final JsonAdapter<Long> throttleMsAdapter;

    public ComponentCallbacksConfig_PropsJsonAdapter(Moshi moshi) {
        throttleMsAdapter = moshi.adapter(long.class).nullSafe();
    }

    @Override
    public final Object fromJson(JsonReader reader) throws IOException {
        reader.beginObject();
        // A missing throttleMs leaves 0, so an empty object {} yields a zero throttle.
        long throttleMsField = 0L;

        while (reader.hasNext()) {
          switch (reader.selectName(PROPERTY_NAMES_OPTIONS)) {
            case 0: {
              // Because the adapter is nullSafe, a JSON null here returns null, and the
              // longValue() call then throws NullPointerException. If the key repeats, the last
              // value wins.
              throttleMsField = throttleMsAdapter.fromJson(reader).longValue();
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

        return new ThrottleProps(
            throttleMsField
        );
    }

    @Override
    public final void toJson(JsonWriter writer, Object o) throws IOException {
        ComponentCallbacksConfig.Props value = (ComponentCallbacksConfig.Props) o;
        writer.beginObject();

        writer.name("throttleMs");
        // The long is boxed to Long before it reaches the adapter.
        throttleMsAdapter.toJson(writer, value.getThrottleMs());

        writer.endObject();
    }

    @Override
    public final String toString() {
        return "JsonAdapter(ComponentCallbacksConfig.Props)";
    }
}
