package app.component;

import app.common.RxSubject;
import app.module.MapFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ProviderFactory implements dagger.internal.Factory {
  public final MapFilter module;
  public final int type;

  public ProviderFactory(MapFilter module, int type) {
    this.type = type;
    this.module = module;
  }

  // Type 0 provides a new session error subject, any other type the service logger.
  @Override
  public Object get() {
    // Every type except 0 takes the logger branch, so type 1 from TvInputComponent gets "TIS".
    switch (type) {
      case 0:
        return new RxSubject<>();
      default:
        Logger logger = LoggerFactory.getLogger("TIS");
        MapFilter.checkNotNullFromProvides(logger);
        return logger;
    }
  }
}
