package app.task;

/**
 * A runnable task.
 */
public interface TaskRunnable extends qh.a_2 {
  /**
   * Declared without a throws clause, so implementations cannot throw checked exceptions.
   */
  @Override
  void run();
}
