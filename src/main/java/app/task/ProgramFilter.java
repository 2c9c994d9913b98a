package app.task;

import app.tvcontent.Program;

/**
 * A test on a single program.
 */
public interface ProgramFilter {
  /**
   * @return true if the program passes the filter, false otherwise.
   */
  boolean test(Program program);
}
