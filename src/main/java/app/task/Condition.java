package app.task;

/**
 * A condition that can be checked.
 */
public interface Condition {
  /**
   * Verify if condition is met.
   *
   * @return true if condition is met, false otherwise.
   */
  boolean check();
}
