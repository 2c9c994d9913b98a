package analytics;

import collect.ImmutableList;
import collect.RegularImmutableSet;
import app.dispatch.CallbackDispatcher;
import observers.TraceSubscriber;
import operators.ConstantSource;
import operators.EmptySource;
import operators.ResumingSource;
import operators.SharedSource;
import reactive.PublishStep;
import reactive.PublishTask;
import schedulers.Schedulers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handler of events up and down the chain
 */
public final class AnalyticsHub {
  public static final Logger logger = LoggerFactory.getLogger("Analytics");

  public final ImmutableList<EventSink> consumers;
  public final ImmutableList<AutoValueNotificationsConfig> errorListeners;

  /**
   * Consumers and error listeners are kept in the order the sets iterate, and every loop below
   * visits them in that order.
   */
  public AnalyticsHub(RegularImmutableSet<EventSink> consumers, RegularImmutableSet<AutoValueNotificationsConfig> errorListeners) {
    this.consumers = ImmutableList.copyOf(consumers);
    this.errorListeners = ImmutableList.copyOf(errorListeners);
  }

  /**
   * Hands the event to each consumer in turn on the calling thread; an exception from one consumer
   * stops the loop before later consumers see the event.
   */
  public <T> void dispatch(T event) {
    for (EventSink consumer : consumers) {
      consumer.dispatch(event);
    }
  }

  /**
   * Every consumer subscribes to the same wrapper around one shared source, paired with the empty
   * source as its resume value.
   */
  public <T> void process(PublishStep<T> eventProcessor) {
    SharedSource<T> next = eventProcessor.share();
    EmptySource fallback = EmptySource.INSTANCE;
    if (fallback == null) {
      throw new NullPointerException("next is null");
    }
    Schedulers.JustFunction resumeFunction = new Schedulers.JustFunction<>(fallback);
    ResumingSource errorHandler = new ResumingSource<>(next, resumeFunction);
    for (EventSink consumer : consumers) {
      consumer.subscribe(errorHandler);
    }

    // This second subscription, through a trace subscriber bound to this hub, is made only after
    // every consumer has subscribed.
    PublishTask processorResult = new ConstantSource<>(next);
    Schedulers.CompletionAction mainScheduler = Schedulers.COMPLETE_CALLBACK;
    CallbackDispatcher consumer = new CallbackDispatcher(this, 0);
    processorResult.subscribe(new TraceSubscriber(mainScheduler, consumer));
  }

  /**
   * Notify all errors listeners.
   * Note that this method is safe to call
   */
  public void notifyError(Throwable t) {
	// Send the error to all listeners.
	try {
	  // An exception from one handler is swallowed and also skips every handler after it.
	  for (AutoValueNotificationsConfig errorHandler : errorListeners) {
		errorHandler.onError(t);
	  }
	} catch (Exception e) {
	  // One of handlers crashed. Oh, well.
	}
  }
}
