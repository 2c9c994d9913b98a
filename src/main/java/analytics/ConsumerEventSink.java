package analytics;

import collect.RegularImmutableSet;
import operators.ResumingSource;
import schedulers.Schedulers;
import subjects.RxSubject;

/**
 * Feeds events into a relay that every subscriber is attached to.
 */
public class ConsumerEventSink implements EventSink {
  public final RxSubject<Object> consumer = new RxSubject<Object>();

  /**
   * Every subscriber is attached to the same relay at construction, before any event can be
   * dispatched.
   */
  public ConsumerEventSink(RegularImmutableSet<EventSubscriber> subscribers) {
    for (EventSubscriber subscriber : subscribers) {
      subscriber.subscribe(consumer);
    }
  }

  @Override
  public final void subscribe(ResumingSource<Object> action) {
    // Items go to the relay; errors and completion go to the shared scheduler callbacks.
    action.subscribe(consumer, Schedulers.ERROR_CALLBACK, Schedulers.COMPLETE_CALLBACK);
  }

  @Override
  public final <T> void dispatch(T baseEvent) {
    consumer.accept(baseEvent);
  }
}
