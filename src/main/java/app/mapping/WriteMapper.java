/*
 * Produces StorIO put resolvers that only update. forUri binds a row uri, and each put writes the
 * object's ContentValues over the rows that uri matches.
 */
package app.mapping;

import android.content.ContentValues;
import android.net.Uri;

import com.pushtorefresh.storio3.contentresolver.StorIOContentResolver;
import com.pushtorefresh.storio3.contentresolver.operations.put.PutResolver;
import com.pushtorefresh.storio3.contentresolver.operations.put.PutResult;
import com.pushtorefresh.storio3.contentresolver.queries.UpdateQuery;

import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.functions.Function;

/**
 * Updates the row at the row uri with the columns given by the values function.
 */
public final class WriteMapper<T> implements RecordMapper<T> {

    public final Function<T, ContentValues> valuesFunction;

    public WriteMapper(Function valuesFunction) {
        this.valuesFunction = valuesFunction;
    }

    public static <T> WriteMapper<T> of(Function valuesFunction) {
        return new WriteMapper<>(valuesFunction);
    }

    @Override
    public PutResolver<T> forUri(final Uri uri) {
        // Built once per forUri call and shared by every put of the returned resolver.
        final UpdateQuery updateQuery = UpdateQuery.builder().uri(uri).build();
        return new PutResolver<T>() {
            @Override
            public PutResult performPut(StorIOContentResolver storIOContentResolver, T object) {
                final ContentValues values;
                try {
                    values = valuesFunction.apply(object);
                } catch (Throwable e) {
                    // A checked exception from the values function comes out wrapped in
                    // RuntimeException, and no update is made.
                    throw Exceptions.propagate(e);
                }
                // No insert follows, so a uri that matches no row gives updated 0 and nothing is
                // written.
                final int updated = storIOContentResolver.lowLevel().update(updateQuery, values);
                return PutResult.newUpdateResult(updated, uri);
            }
        };
    }
}
