/*
 * Gives SLF4J loggers numbered names from one counter: type 0 yields RecSession-0, RecSession-1,
 * and so on, while other types yield Session-N.
 */
package app.component;

import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionLoggerFactory {

  public final AtomicInteger counter;
  public final int type;

  public SessionLoggerFactory(int type) {
    this.type = type;
    // Every branch starts the counter at 0, since new AtomicInteger() also defaults to 0.
    switch (type) {
      case 1:
        counter = new AtomicInteger(0);
        break;
      case 2:
        counter = new AtomicInteger();
        break;
      case 0:
      default:
        counter = new AtomicInteger(0);
        break;
    }
  }

  public final Logger createLogger() {
    switch (type) {
      case 0:
        // Atomic, so concurrent calls never share a number.
        return LoggerFactory.getLogger("RecSession-" + counter.getAndIncrement());
      default:
        return LoggerFactory.getLogger("Session-" + counter.getAndIncrement());
    }
  }
}
