package analytics;

import com.google.common.collect.ImmutableList;
import app.dispatch.CallbackDispatcher;
import events.CrashReporter;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.internal.functions.Functions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handler of events up and down the chain
 */
public final class AnalyticsHub {
  public static final Logger logger = LoggerFactory.getLogger("Analytics");

  public final ImmutableList<EventSink> consumers;
  public final ImmutableList<CrashReporter> errorListeners;

  /**
   * Consumers and error listeners are kept in the order the sets iterate, and every loop below
   * visits them in that order.
   */
  public AnalyticsHub(ImmutableList<EventSink> consumers, ImmutableList<CrashReporter> errorListeners) {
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
  public <T> void process(Observable<T> eventProcessor) {
    Observable<T> next = eventProcessor.share();
    Observable errorHandler = next.onErrorResumeWith(Observable.empty());
    for (EventSink consumer : consumers) {
      consumer.subscribe(errorHandler);
    }

    // This second subscription, through a trace subscriber bound to this hub, is made only after
    // every consumer has subscribed.
    Completable processorResult = next.ignoreElements();
    Action mainScheduler = Functions.EMPTY_ACTION;
    CallbackDispatcher consumer = new CallbackDispatcher(this, 0);
    processorResult.subscribe(mainScheduler, consumer);
  }

  /**
   * Notify all errors listeners.
   * Note that this method is safe to call
   */
  public void notifyError(Throwable t) {
	// Send the error to all listeners.
	for (CrashReporter errorHandler : errorListeners) {
	  try {
		// An exception from one handler is logged; the handlers after it still run.
		errorHandler.report(t);
	  } catch (Exception e) {
		// One of handlers crashed. Oh, well.
		logger.warn("Error listener failed", e);
	  }
	}
  }

  /**
   * Feeds a stream of properties (or other events) to every consumer, as process does.
   */
  public <T> void trackProperties(Observable<T> properties) {
    process(properties);
  }

  /**
   * Same as notifyError.
   */
  public void logException(Throwable t) {
    notifyError(t);
  }
}
