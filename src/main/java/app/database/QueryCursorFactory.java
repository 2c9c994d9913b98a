package app.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import kotlin.jvm.functions.Function4;

import kotlin.jvm.internal.Intrinsics;

import androidx.sqlite.db.framework.FrameworkSQLiteProgram;

import androidx.sqlite.db.SupportSQLiteQuery;

import androidx.sqlite.db.SimpleSQLiteQuery;

/**
 * Cursor factory whose target type depends on kind. A target of the wrong type fails with
 * ClassCastException only when a cursor is requested, not at construction.
 */
public final class QueryCursorFactory implements SQLiteDatabase.CursorFactory {
    public final Object target;

    public QueryCursorFactory(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    // kind selects which of the bundled cursor factories handles the query
    @Override
    public final Cursor newCursor(
            SQLiteDatabase database, SQLiteCursorDriver driver,
            String sql, SQLiteQuery query) {
        switch (kind) {
            case 0:
                // Kind 0 passes the query, wrapped in FrameworkSQLiteProgram, to the target before the cursor exists,
                // so the target acts on the same query the cursor will run.
                SupportSQLiteQuery supportQuery = (SupportSQLiteQuery) target;                Intrinsics.checkNotNullParameter(supportQuery, "$query");
                Intrinsics.checkNotNull(query);
                supportQuery.bindTo(new FrameworkSQLiteProgram(query));
                return new SQLiteCursor(driver, sql, query);
            case 1:
                Function4 cursorFunction = (Function4) target;
                Intrinsics.checkNotNullParameter(cursorFunction, "$tmp0");
                return (Cursor) cursorFunction.invoke(database, driver, sql, query);
            default:
                // Every kind other than 0 and 1 takes target as an Object[].
                SimpleSQLiteQuery.bind(new FrameworkSQLiteProgram(query), (Object[]) target);
                return new SQLiteCursor(driver, sql, query);
        }
    }
    
	public final int kind;
	
}
