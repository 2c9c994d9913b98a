package analytics;

import reactive.PublishStep;

/**
 * Each event consumer must implement this interface.
 */
public interface EventSubscriber {

  /**
   * Subscribes to the given stream of events.
   */
  <T> void subscribe(PublishStep<T> eventProcessor);
}
