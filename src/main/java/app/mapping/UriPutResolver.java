/*
 * A StorIO DefaultPutResolver whose mappings come from the constructor: a function giving each
 * object's update uri, a function giving its ContentValues, and one insert uri shared by every
 * object.
 */
package app.mapping;

import android.content.ContentValues;
import android.net.Uri;

import com.pushtorefresh.storio3.contentresolver.operations.put.DefaultPutResolver;
import com.pushtorefresh.storio3.contentresolver.queries.InsertQuery;
import com.pushtorefresh.storio3.contentresolver.queries.UpdateQuery;

import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.functions.Function;

/**
 * Puts a record: updates its own row (the uri the update function gives for it) and, when no row
 * was updated, inserts it into the table uri.
 */
public final class UriPutResolver<T> extends DefaultPutResolver<T> {

    public final Function<T, Uri> updateUriFunction;
    public final Function<T, ContentValues> valuesFunction;
    public final Uri insertUri;

    public UriPutResolver(Function updateUriFunction, Function valuesFunction, Uri insertUri) {
        this.updateUriFunction = updateUriFunction;
        this.valuesFunction = valuesFunction;
        this.insertUri = insertUri;
    }

    @Override
    public InsertQuery mapToInsertQuery(T object) {
        // The object is ignored, so every insert targets the same table uri.
        return InsertQuery.builder().uri(insertUri).build();
    }

    @Override
    public UpdateQuery mapToUpdateQuery(T object) {
        try {
            // A failure of the uri function is rethrown unchecked through propagate, so the put
            // fails before any update runs.
            return UpdateQuery.builder().uri(updateUriFunction.apply(object)).build();
        } catch (Throwable e) {
            throw Exceptions.propagate(e);
        }
    }

    @Override
    public ContentValues mapToContentValues(T object) {
        try {
            // DefaultPutResolver uses these values for the update and, if that changes no row, for
            // the insert too, so both writes carry the same columns.
            return valuesFunction.apply(object);
        } catch (Throwable e) {
            throw Exceptions.propagate(e);
        }
    }
}
