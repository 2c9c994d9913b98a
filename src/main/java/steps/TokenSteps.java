package steps;

import by.rennelor.fcm.FcmManager;
import by.rennelor.fcm.TokenStatusValue;
import by.rennelor.soltedor.R;

import com.f2prateek.rx.preferences2.Preference;
import com.google.android.gms.tasks.Tasks;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.functions.Predicate;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import mapping.StreamFunctions;

/**
 * The FCM manager's token steps, picked by kind: 5 lets a hashed token through unless its hash
 * equals the stored one, 2 registers the iid and token once a user is signed in, stores the hash
 * and emits the resulting status, 4 gives the status of the current token.
 */
public final class TokenSteps implements Predicate, Function, Callable {

    public final FcmManager manager;
    public final int kind;

    public TokenSteps(FcmManager manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public boolean test(Object value) {
        FcmManager.HashedToken hashedToken = (FcmManager.HashedToken) value;
        Preference tokenHashes = manager.tokenHashes;
        boolean registered = false;
        // Without a stored hash every token passes.
        if (tokenHashes.isSet()) {
            registered = hashedToken.hash().equals(tokenHashes.get());
            if (registered) {
                FcmManager.LOG.debug("Token has been registered already. Skip.");
            }
        }
        return !registered;
    }

    @Override
    public Object apply(Object value) {
        FcmManager.HashedToken hashedToken = (FcmManager.HashedToken) value;
        FcmManager.IidAndToken iidAndToken = hashedToken.iidAndToken();
        Map<String, Object> data = new HashMap<>();
        data.put("iid", iidAndToken.iid());
        data.put("token", iidAndToken.token());
        String functionName = manager.context.getString(R.string.ff_fcm_token_register);
        // The call waits for a signed-in user, so the function sees who registers the token.
        return manager.preferences.currentUserStream()
                .observeOn(Schedulers.io())
                .map(uid -> {
                    FcmManager.LOG.debug("Registering token {} for {}", iidAndToken, uid);
                    return Tasks.await(manager.functionsClient.getHttpsCallable(functionName).call(data));
                })
                .map(result -> {
                    // The hash is stored only after a successful call, so a failed one is tried
                    // again on the next start.
                    manager.tokenHashes.set(hashedToken.hash());
                    return (FcmManager.TokenStatus) new TokenStatusValue(true, true);
                })
                .toObservable();
    }

    /**
     * The token is obtained once an iid and token have been fetched, and registered when its hash
     * is the one stored after the last registration.
     */
    @Override
    public Object call() {
        FcmManager.IidAndToken iidAndToken = manager.tokenSubject.getValue();
        if (iidAndToken == null) {
            return new TokenStatusValue(false, false);
        }
        String hash = ((FcmManager.HashedToken) new StreamFunctions(23).apply(iidAndToken)).hash();
        Preference tokenHashes = manager.tokenHashes;
        return new TokenStatusValue(true, tokenHashes.isSet() && hash.equals(tokenHashes.get()));
    }
}
