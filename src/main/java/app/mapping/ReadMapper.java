/*
 * Produces StorIO put resolvers that only insert. forUri binds a table uri, and each put turns the
 * object into ContentValues through the values function and inserts one new row there.
 */
package app.mapping;

import android.content.ContentValues;
import android.net.Uri;

import com.pushtorefresh.storio3.contentresolver.StorIOContentResolver;
import com.pushtorefresh.storio3.contentresolver.operations.put.PutResolver;
import com.pushtorefresh.storio3.contentresolver.operations.put.PutResult;
import com.pushtorefresh.storio3.contentresolver.queries.InsertQuery;

import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.functions.Function;

/**
 * Inserts a record as a new row of the table uri, its columns given by the values function.
 */
public final class ReadMapper<T> implements RecordMapper<T> {

    public final Function<T, ContentValues> valuesFunction;

    public ReadMapper(Function valuesFunction) {
        this.valuesFunction = valuesFunction;
    }

    public static <T> ReadMapper<T> of(Function valuesFunction) {
        return new ReadMapper<>(valuesFunction);
    }

    @Override
    public PutResolver<T> forUri(final Uri uri) {
        // The query is built once per forUri call and reused by every put through the returned
        // resolver.
        final InsertQuery insertQuery = InsertQuery.builder().uri(uri).build();
        return new PutResolver<T>() {
            @Override
            public PutResult performPut(StorIOContentResolver storIOContentResolver, T object) {
                final ContentValues values;
                try {
                    values = valuesFunction.apply(object);
                } catch (Throwable e) {
                    // propagate rethrows unchecked throwables as they are and wraps checked ones
                    // in RuntimeException, because performPut cannot declare Throwable.
                    throw Exceptions.propagate(e);
                }
                final Uri insertedUri = storIOContentResolver.lowLevel().insert(insertQuery, values);
                // The result pairs the new row's uri with the table uri. No update is tried, so a
                // put here never changes an existing row.
                return PutResult.newInsertResult(insertedUri, uri);
            }
        };
    }
}
