/*
 * Lets Moshi read and write Guava ImmutableMap by delegating to its own Map adapter for the same
 * key and value types. The factory holds no state, so one shared instance serves every map type.
 */
package app.json;

import com.google.common.collect.ImmutableMap;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.Set;

/**
 * Adapts ImmutableMap through a JSON object: the object is read as a Map of the same key and
 * value types and copied into an ImmutableMap, keeping the order of the entries.
 */
public final class StandardAdapters implements JsonAdapter.Factory {

    public static final StandardAdapters INSTANCE = new StandardAdapters();

    @Override
    public JsonAdapter<?> create(Type type, Set<? extends Annotation> annotations, Moshi moshi) {
        // A qualified request, or any type whose raw class is not ImmutableMap, gets null, so
        // Moshi tries its next factory.
        if (!annotations.isEmpty() || Types.getRawType(type) != ImmutableMap.class) {
            return null;
        }
        Type keyType = Object.class;
        Type valueType = Object.class;
        // A raw ImmutableMap keeps Object keys and values. A parameterized one, such as
        // ImmutableMap<String, Integer>, asks Moshi for a Map<String, Integer> adapter.
        if (type instanceof ParameterizedType) {
            keyType = ((ParameterizedType) type).getActualTypeArguments()[0];
            valueType = ((ParameterizedType) type).getActualTypeArguments()[1];
        }
        final JsonAdapter<Map<Object, Object>> mapAdapter =
                moshi.adapter(Types.newParameterizedType(Map.class, keyType, valueType));
        return new JsonAdapter<ImmutableMap<Object, Object>>() {
            @Override
            public ImmutableMap<Object, Object> fromJson(JsonReader reader) throws IOException {
                Map<Object, Object> map = mapAdapter.fromJson(reader);
                // copyOf keeps the map's iteration order. A null from the map adapter passes
                // through as null.
                return map == null ? null : ImmutableMap.copyOf(map);
            }

            @Override
            public void toJson(JsonWriter writer, ImmutableMap<Object, Object> value) throws IOException {
                // An ImmutableMap is already a Map, so it is written as it is, with no conversion.
                mapAdapter.toJson(writer, value);
            }

            @Override
            public String toString() {
                return "JsonAdapter(ImmutableMap)";
            }
        }.nullSafe();
    }
}
