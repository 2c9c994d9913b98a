package app.mapping;

import android.database.Cursor;

import com.pushtorefresh.storio3.contentresolver.StorIOContentResolver;
import com.pushtorefresh.storio3.contentresolver.operations.get.DefaultGetResolver;

import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.functions.Function;

/**
 * Get resolver of a table: each row of the cursor goes through the row function, which reads the
 * columns in the table's projection order.
 */
public final class CursorMapper<T> extends DefaultGetResolver<T> {

    public final Function<Cursor, T> rowFunction;

    public CursorMapper(Function rowFunction) {
        this.rowFunction = rowFunction;
    }

    @Override
    public T mapFromCursor(StorIOContentResolver storIOContentResolver, Cursor cursor) {
        try {
            return rowFunction.apply(cursor);
        } catch (Throwable e) {
            throw Exceptions.propagate(e);
        }
    }
}
