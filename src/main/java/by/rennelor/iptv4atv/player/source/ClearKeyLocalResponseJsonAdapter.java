/*
 * Moshi adapter that reads a JSON object with keys and type into a ClearKeySet, and writes a
 * ClearKeyLocalResponse back as the same two fields. Names are matched by position in OPTIONS: 0
 * is keys, 1 is type, and -1 is any other name. keys must be present and non-null, while type may
 * be absent or null.
 */
package by.rennelor.iptv4atv.player.source;

import java.io.IOException;

import app.source.ClearKeySet;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

public final class ClearKeyLocalResponseJsonAdapter extends JsonAdapter {
    private static final String[] NAMES = {"keys", "type"};
    private static final JsonReader.Options OPTIONS = JsonReader.Options.of(ClearKeyLocalResponseJsonAdapter.NAMES);

    private final JsonAdapter<ImmutableList<ImmutableMap<String, String>>> keysAdapter;
    private final JsonAdapter<String> typeAdapter;

    /**
     * keysAdapter is wrapped with nonNull, so a JSON null for keys fails inside Moshi. typeAdapter
     * is nullSafe, so a JSON null type reads as null.
     */
    public ClearKeyLocalResponseJsonAdapter(Moshi moshi) {
        this.keysAdapter = moshi
                .<ImmutableList<ImmutableMap<String, String>>>adapter(Types.newParameterizedType(ImmutableList.class,
                        Types.newParameterizedType(ImmutableMap.class, String.class, String.class)))
                .nonNull();
        this.typeAdapter = moshi.adapter(String.class).nullSafe();
    }

    @Override
    public final Object fromJson(JsonReader reader) throws IOException {
        reader.beginObject();
        ImmutableList<ImmutableMap<String, String>> keys = null;
        String type = null;
        // A repeated name overwrites the earlier value, so the last occurrence wins.
        while (reader.hasNext()) {
            switch (reader.selectName(OPTIONS)) {
                case 0:
                    keys = keysAdapter.fromJson(reader);
                    if (keys == null) {
                        throw new NullPointerException("Null keys");
                    }
                    break;
                case 1:
                    type = typeAdapter.fromJson(reader);
                    break;
                case -1:
                    // Unknown name, skip it.
                    reader.skipName();
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        // Catches the case where the object has no keys member at all, since the loop never
        // assigns it then.
        if (keys == null) {
            throw new IllegalStateException("Missing required properties: keys");
        }
        return new ClearKeySet(keys, type);
    }

    @Override
    public final void toJson(JsonWriter writer, Object value) throws IOException {
        ClearKeyLocalResponse response = (ClearKeyLocalResponse) value;
        writer.beginObject();
        writer.name("keys");
        keysAdapter.toJson(writer, response.getKeys());
        String type = response.getType();
        // A null type is left out rather than written as null, and reading that back gives the
        // same null type.
        if (type != null) {
            writer.name("type");
            typeAdapter.toJson(writer, type);
        }
        writer.endObject();
    }

    @Override
    public final String toString() {
        return "JsonAdapter(ClearKeyLocalResponse)";
    }
}
