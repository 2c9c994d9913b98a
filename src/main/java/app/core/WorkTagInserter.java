/*
 * Binds a WorkTag's tag and work spec id into an insert statement for the WorkTag table, for use
 * by Room's insertion adapter.
 */
package app.core;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class WorkTagInserter extends EntityInsertionAdapter {
  public WorkTagInserter(final RoomDatabase __db) {
    super(__db);
  }

  @Override
  public final String createQuery() {
    // OR IGNORE makes a row that breaks a uniqueness constraint be skipped rather than raise an
    // error.
    return "INSERT OR IGNORE INTO `WorkTag` (`tag`,`work_spec_id`) VALUES (?,?)";
  }

  @Override
  public final void bind(final SupportSQLiteStatement statement,
      final Object value) {
    WorkTag workTag = (WorkTag) value;
    // Null fields are bound as SQL NULL; slot 1 is the tag and slot 2 is work_spec_id, matching
    // the column order in the query.
    if (workTag.tag == null) {
      statement.bindNull(1);
    } else {
      statement.bindString(1, workTag.tag);
    }
    if (workTag.workSpecId == null) {
      statement.bindNull(2);
    } else {
      statement.bindString(2, workTag.workSpecId);
    }
  }
}
