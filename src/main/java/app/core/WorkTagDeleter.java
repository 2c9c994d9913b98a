/*
 * Gives Room a reusable statement that deletes every worktag row for one work spec id, which is
 * bound to its single placeholder.
 */
package app.core;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class WorkTagDeleter extends SharedSQLiteStatement {
  public WorkTagDeleter(final RoomDatabase __db) {
    super(__db);
  }

  @Override
  public final String createQuery() {
    return "DELETE FROM worktag WHERE work_spec_id=?";
  }
}
