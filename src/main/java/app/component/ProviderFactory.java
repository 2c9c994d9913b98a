/*
 * Dagger factory whose stored int type decides, on every get(), between building a fresh relay and
 * looking up a named SLF4J logger. TvInputComponent wraps each instance in DoubleCheck so only the
 * first result is kept.
 */
package app.component;

import app.modules.ServiceModule;
import com.jakewharton.rxrelay3.PublishRelay;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ProviderFactory implements dagger.internal.Factory {
  public final ServiceModule module;
  public final int type;

  public ProviderFactory(ServiceModule module, int type) {
    this.type = type;
    this.module = module;
  }

  // Type 0 provides a new session error subject, any other type the service logger.
  @Override
  public Object get() {
    switch (type) {
      case 0:
        return PublishRelay.create();
      default:
        Logger logger = LoggerFactory.getLogger("TIS");
        // Throws NullPointerException if getLogger returned null.
        dagger.internal.Preconditions.checkNotNullFromProvides(logger);
        return logger;
    }
  }
}
