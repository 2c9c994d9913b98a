package analytics;

import io.reactivex.rxjava3.core.Observable;

/**
 * Each event consumer must implement this interface.
 */
public interface EventSubscriber {

  /**
   * Subscribes to the given stream of events.
   */
  <T> void subscribe(Observable<T> eventProcessor);
}
