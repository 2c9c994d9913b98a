/*
 * Supplies Moshi adapters that carry Android Uri or Size values as plain JSON strings, with one
 * type per factory instance chosen by kind. create matches the requested type exactly and
 * otherwise returns null, so Moshi moves on to its next factory.
 */
package app.json;

import android.net.Uri;
import android.util.Size;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Set;

/**
 * Adapts a value written as a JSON string, picked by kind: 0 for Uri (its string form), 2 for
 * Size ("WIDTHxHEIGHT", the form Size.toString writes and Size.parseSize reads). Any other kind
 * adapts nothing.
 */
public final class PrimitiveAdapterFactory implements JsonAdapter.Factory {

    public final int kind;

    public PrimitiveAdapterFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public JsonAdapter<?> create(Type type, Set<? extends Annotation> annotations, Moshi moshi) {
        // A qualifier annotation asks for a different adapter, so none is offered.
        if (!annotations.isEmpty()) {
            return null;
        }
        switch (kind) {
            case 0:
                // The reference comparison matches Uri exactly; a subtype's Class object, or any
                // other Type, gets null.
                if (type != Uri.class) {
                    return null;
                }
                return new JsonAdapter<Uri>() {
                    @Override
                    public Uri fromJson(JsonReader reader) throws IOException {
                        // Uri.parse does not validate, so any string reads as some Uri; nullSafe
                        // turns a JSON null into a null Uri before this runs.
                        return Uri.parse(reader.nextString());
                    }

                    @Override
                    public void toJson(JsonWriter writer, Uri value) throws IOException {
                        writer.value(value.toString());
                    }

                    @Override
                    public String toString() {
                        return "JsonAdapter(Uri)";
                    }
                }.nullSafe();
            case 2:
                if (type != Size.class) {
                    return null;
                }
                return new JsonAdapter<Size>() {
                    @Override
                    public Size fromJson(JsonReader reader) throws IOException {
                        // parseSize splits on 'x' or '*', so "1280x720" gives 1280 by 720, while a
                        // malformed string throws NumberFormatException.
                        return Size.parseSize(reader.nextString());
                    }

                    @Override
                    public void toJson(JsonWriter writer, Size value) throws IOException {
                        // Size.toString writes the 'x' form, so a written value reads back to an
                        // equal Size.
                        writer.value(value.toString());
                    }

                    @Override
                    public String toString() {
                        return "JsonAdapter(Size)";
                    }
                }.nullSafe();
            default:
                return null;
        }
    }
}
