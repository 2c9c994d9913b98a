package app.core;

import l1.Database;
import l1.SharedStatement;

public final class WorkTagDeleter extends SharedStatement {
  public WorkTagDeleter(final Database __db) {
    super(__db);
  }

  @Override
  public final String createQuery() {
    // Removes every tag row of one work spec.
    return "DELETE FROM worktag WHERE work_spec_id=?";
  }
}
