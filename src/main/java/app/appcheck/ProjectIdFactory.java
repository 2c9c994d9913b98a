/*
 * Supplies the project id from the AppOptions given by the provider, reading it again on every
 * get() call and throwing NullPointerException when it is null, so callers never receive null.
 */
package app.appcheck;

import factory.Factory;
import factory.InstanceFactory;
import options.AppOptions;
import supply.ValueProvider;

public final class ProjectIdFactory implements Factory {
  public final ValueProvider<AppOptions> optionsProvider;

  public ProjectIdFactory(InstanceFactory optionsProvider) {
    this.optionsProvider = optionsProvider;
  }

  @Override
  public final Object get() {
    String projectId = optionsProvider.get().projectId;
    if (projectId == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return projectId;
  }
}
