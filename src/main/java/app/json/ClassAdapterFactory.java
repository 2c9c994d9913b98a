/*
 * Builds Moshi adapters for one collection class by sending it through Moshi's List adapter for
 * its element type, with the two Guava functions converting between List and class. create checks
 * whether the requested type applies and, if so, builds one adapter for it. Reading and writing
 * are then delegated to the List adapter.
 */
package app.json;

import com.google.common.base.Function;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Set;

/**
 * Adapts a collection class with one element type through a JSON array: the array is read as a
 * List of the element type and turned into the class by fromList; toList turns a value back into
 * a List for writing.
 */
public final class ClassAdapterFactory implements JsonAdapter.Factory {

    public final Class rawType;
    public final Function fromList;
    public final Function toList;

    public ClassAdapterFactory(Class rawType, Function fromList, Function toList) {
        this.rawType = rawType;
        this.fromList = fromList;
        this.toList = toList;
    }

    @Override
    public JsonAdapter<?> create(Type type, Set<? extends Annotation> annotations, Moshi moshi) {
        // A qualified request, or one for any other raw class, gets null, so Moshi moves on to its
        // next factory.
        if (!annotations.isEmpty() || Types.getRawType(type) != rawType) {
            return null;
        }
        // A raw use of the class, with no type argument, reads its elements as Object, so they
        // take Moshi's default JSON forms.
        Type elementType = type instanceof ParameterizedType
                ? ((ParameterizedType) type).getActualTypeArguments()[0]
                : Object.class;
        // The List adapter is looked up once per create call and shared by every read and write of
        // the returned adapter.
        final JsonAdapter<List<Object>> listAdapter =
                moshi.adapter(Types.newParameterizedType(List.class, elementType));
        return new JsonAdapter<Object>() {
            @Override
            public Object fromJson(JsonReader reader) throws IOException {
                List<Object> list = listAdapter.fromJson(reader);
                return list == null ? null : fromList.apply(list);
            }

            @SuppressWarnings("unchecked")
            @Override
            public void toJson(JsonWriter writer, Object value) throws IOException {
                // The unchecked cast relies on toList returning a List; any other result fails
                // here with ClassCastException.
                listAdapter.toJson(writer, value == null ? null : (List<Object>) toList.apply(value));
            }

            @Override
            public String toString() {
                return "JsonAdapter(" + rawType.getSimpleName() + ")";
            }
        }.nullSafe();
    }
}
