package analytics;

import app.dispatch.CallbackDispatcher;
import app.core.CallbackRouter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Event processing utilities
 */
public final class EventsHelper {
  public static final Logger logger = LoggerFactory.getLogger("EventsProcessing");
  public static final CallbackRouter processor = new CallbackRouter(0);

  /**
   * Each call builds a new dispatcher for the class; none is cached or shared.
   */
  public static CallbackDispatcher createEmitter(Class objectClass) {
    return new CallbackDispatcher(objectClass, 0);
  }
}
