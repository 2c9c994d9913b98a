package analytics;

import app.dispatch.CallbackDispatcher;
import app.core.CallbackRouter;
import io.reactivex.rxjava3.core.ObservableTransformer;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Event processing utilities
 */
public final class EventsHelper {
  public static final Logger logger = LoggerFactory.getLogger("EventsProcessing");
  public static final CallbackRouter processor = new CallbackRouter(0);
  /**
   * The error consumer the event loggers subscribe with; it logs through the same router.
   */
  public static final Consumer<Throwable> ERROR_HANDLER = processor;

  /**
   * Passes only the events that are instances of the given class.
   */
  public static <T> Predicate<T> isInstance(final Class<?> eventClass) {
    return eventClass::isInstance;
  }

  /**
   * Each call builds a new dispatcher for the class; none is cached or shared.
   */
  public static <T> ObservableTransformer<Object, T> createEmitter(Class<T> objectClass) {
    return new CallbackDispatcher(objectClass, 0);
  }
}
