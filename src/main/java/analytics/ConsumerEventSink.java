/*
 * Fans events into one PublishRelay. The constructor hands the relay to each EventSubscriber, and
 * both dispatch and subscribe push items into it, so every subscriber sees events from either
 * path.
 */
package analytics;

import com.google.common.collect.ImmutableList;
import com.jakewharton.rxrelay3.PublishRelay;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.internal.functions.Functions;

/**
 * Feeds events into a relay that every subscriber is attached to.
 */
public class ConsumerEventSink implements EventSink {
  public final PublishRelay<Object> consumer = PublishRelay.create();

  public ConsumerEventSink(ImmutableList<EventSubscriber> subscribers) {
    for (EventSubscriber subscriber : subscribers) {
      subscriber.subscribe(consumer);
    }
  }

  @Override
  public final void subscribe(Observable<Object> action) {
    // Each item from the stream is accepted into the relay, and completion is ignored so the relay
    // stays open for later streams.
    action.subscribe(consumer, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION);
  }

  @Override
  public final <T> void dispatch(T baseEvent) {
    consumer.accept(baseEvent);
  }
}
