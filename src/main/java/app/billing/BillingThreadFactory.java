/*
 * Creates threads through the platform default factory and renames each one with a fixed prefix
 * plus a counter, so threads are numbered 1, 2, 3 in creation order; the atomic counter keeps the
 * numbers unique when threads are created concurrently.
 */
package app.billing;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class BillingThreadFactory implements ThreadFactory {

  public final ThreadFactory defaultFactory;

  public final AtomicInteger threadCounter;

  public BillingThreadFactory() {
    defaultFactory = Executors.defaultThreadFactory();
    threadCounter = new AtomicInteger(1);
  }

  @Override
  public Thread newThread(final Runnable r) {
    final Thread thread = defaultFactory.newThread(r);
    thread.setName("PlayBillingLibrary-" + threadCounter.getAndIncrement());

    return thread;
  }
}
