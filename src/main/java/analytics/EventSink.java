package analytics;

import io.reactivex.rxjava3.core.Observable;

/**
 * All events processing units of the system must implement this interface
 */
public interface EventSink {
  /**
   * Called once per hub process call, with the same wrapper passed to every sink.
   */
  void subscribe(Observable<Object> action);

  <T> void dispatch(T baseEvent);
}
