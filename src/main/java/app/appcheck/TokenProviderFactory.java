/*
 * Builds TokenProvider instances from four injected value providers. Each get() call reads every
 * provider again and constructs a new TokenProvider, so nothing is cached. Each new instance also
 * registers its own listener on the deferred token reference in its constructor.
 */
package app.appcheck;

import authinternal.InternalAuthProvider;
import factory.Factory;
import factory.InstanceFactory;
import inject.Deferred;
import inject.Provider;
import provider.AppCheckProvider;
import reference.TokenReference;
import supply.ValueProvider;

import java.util.concurrent.Executor;

public final class TokenProviderFactory implements Factory {
  public final ValueProvider<Provider<AppCheckProvider>> appCheckProviderProvider;

  public final ValueProvider<Provider<InternalAuthProvider>> internalAuthProviderProvider;

  public final ValueProvider<Deferred<TokenReference>> tokenReferenceProvider;

  public final ValueProvider<Executor> executorProvider;

  public TokenProviderFactory(
      ValueProvider appCheckProviderProvider,
      ValueProvider internalAuthProviderProvider,
      ValueProvider tokenReferenceProvider,
      InstanceFactory executorProvider) {
    this.appCheckProviderProvider = appCheckProviderProvider;
    this.internalAuthProviderProvider = internalAuthProviderProvider;
    this.tokenReferenceProvider = tokenReferenceProvider;
    this.executorProvider = executorProvider;
  }

  @Override
  public final Object get() {
    // Arguments follow the TokenProvider constructor order: App Check provider, internal auth
    // provider, deferred token reference, then the background executor.
    return new TokenProvider(
        appCheckProviderProvider.get(),
        internalAuthProviderProvider.get(),
        tokenReferenceProvider.get(),
        executorProvider.get())
    ;
  }
}
