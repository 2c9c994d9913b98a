package app.task;

/**
 * A runnable task.
 */
public interface TaskRunnable extends io.reactivex.rxjava3.functions.Action {
  /**
   * Declared without a throws clause, so implementations cannot throw checked exceptions.
   */
  @Override
  void run();
}
