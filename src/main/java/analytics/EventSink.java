package analytics;

import operators.ResumingSource;

/**
 * All events processing units of the system must implement this interface
 */
public interface EventSink {
  /**
   * Called once per hub process call, with the same wrapper passed to every sink.
   */
  void subscribe(ResumingSource<Object> action);

  <T> void dispatch(T baseEvent);
}
