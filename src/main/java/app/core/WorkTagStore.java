/*
 * Reads and writes rows of the worktag table through a Room database, with inserts going through a
 * WorkTagInserter built in the constructor. Both lookups and inserts call assertNotMainThread
 * before touching the database.
 */
package app.core;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;


import java.util.ArrayList;
import java.util.Set;

/**
 * Class that operates on the "worktag" table.
 */
public final class WorkTagStore implements WorkTagQueries {

    public final RoomDatabase database;

    public final WorkTagInserter insertAdapter;

    public WorkTagStore(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new WorkTagInserter(database);
        new WorkTagDeleter(database);
    }

    /**
     * @return the tags of the work spec with the given id
     */
    @Override
    public final ArrayList getTagsByWorkSpecId(String workSpecId) {
        // DISTINCT drops repeated tags; a null id is bound as NULL, and work_spec_id=NULL matches
        // no row under SQL equality, so the result is empty.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?", 1);
        if (workSpecId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, workSpecId);
        }
        database.assertNotMainThread();
        Cursor cursor = DBUtil.query(database, query, false, null);
        ArrayList list;
        try {
            // The capacity is the row count, and a null tag column becomes a null entry in the
            // list.
            list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                list.add(cursor.isNull(0) ? null : cursor.getString(0));
            }
        } finally {
            // The cursor is closed and the pooled query released even if reading fails.
            cursor.close();
            query.release();
        }
        return list;
    }

    @Override
    public final void addTags(String id,
                              Set<String> tags) {
        // Each tag gets its own insertTag call and its own transaction; an empty set inserts
        // nothing.
        for (String tag : tags) {
            insertTag(new WorkTag(tag, id));
        }
    }

    public final void insertTag(WorkTag tag) {
        database.assertNotMainThread();
        database.beginTransaction();
        try {
            // A duplicate row is skipped by the adapter's INSERT OR IGNORE instead of failing the
            // transaction.
            insertAdapter.insert(tag);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
