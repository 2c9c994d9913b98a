/*
 * Gathers the tokens a call needs into one Task. getContext() starts two independent tasks, one
 * from the App Check provider and one from the current token reference, and replaces either with a
 * null result when its source is absent. It then joins them on the background executor through
 * SwitchingCallback. The token reference field starts empty, and the constructor registers a
 * TokenChangeListener with the deferred reference instead of setting the field itself.
 */
package app.appcheck;

import annotations.Background;
import authinternal.InternalAuthProvider;
import inject.Deferred;
import inject.Provider;
import provider.AppCheckProvider;
import reference.TokenReference;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import app.tvinput.SwitchingCallback;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

public final class TokenProvider implements TokenSource {
  public final AtomicReference<TokenReference> tokenReference = new AtomicReference<>();
  public final Provider<AppCheckProvider> appCheckProvider;
  public final Provider<InternalAuthProvider> internalAuthProvider;
  public final Executor executor;

  public TokenProvider(
      Provider<AppCheckProvider> appCheckProvider,
      Provider<InternalAuthProvider> internalAuthProvider,
      Deferred<TokenReference> tokenReference,
      @Background Executor executor) {
    this.appCheckProvider = appCheckProvider;
    this.internalAuthProvider = internalAuthProvider;
    this.executor = executor;

    tokenReference.whenAvailable(new TokenChangeListener(this));
  }

  @Override
  public final Task getContext() {
    AppCheckProvider appCheck1 = appCheckProvider.get();
    Task appCheck = appCheck1 == null ? Tasks.forResult(null) : appCheck1.getToken(false).continueWith(executor,
            new DispatchingCallbacks(1));

    TokenReference tokenReference = this.tokenReference.get();
    Task reference = tokenReference == null ? Tasks.forResult(null) : tokenReference.getToken().onSuccessTask(
            executor,
            new TokenChangeListener(this));

    // whenAll fails if either task fails; then onSuccessTask skips SwitchingCallback and the
    // returned task fails with that error.
    return Tasks.whenAll(appCheck, reference)
            .onSuccessTask(executor,
                    new SwitchingCallback(9, this, appCheck, reference));
  }
}
