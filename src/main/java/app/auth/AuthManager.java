/*
 * Keeps the latest Firebase user in a subject and offers it as a one-shot stream.
 * currentUserStream waits for the first present user in userState and maps it to a String with
 * ResultMapper. The listener field is built from this manager after the other fields have been
 * set.
 */
package app.auth;

import com.google.firebase.auth.FirebaseUser;

import app.rx.Backoffs;
import app.rx.ExponentialBackoff;

import com.google.firebase.auth.FirebaseAuth;


import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

import app.functions.ResultMapper;

import java.util.concurrent.TimeUnit;

import com.google.common.base.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;


public final class AuthManager {

    public static final Logger LOG = LoggerFactory.getLogger("Auth");

    public static final ExponentialBackoff RETRY_POLICY = Backoffs.exponentialBackoff(
            TimeUnit.MINUTES.toMillis(1), 2., 0.5);

    /**
     * For example, an anonymous user with uid u1 gives "u1 (anonymous)", and a null user gives
     * "<unauthorized>".
     */
    public static String describeUser(FirebaseUser user) {
        return user != null ? user.getUid() + (user.isAnonymous() ? " (anonymous)" : "") : "<unauthorized>";
    }

    public final FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();

    /**
     * A BehaviorSubject replays its latest value to new subscribers, so when a user is already
     * known the stream resolves at once.
     */
    public final BehaviorSubject<Optional<FirebaseUser>> userState = BehaviorSubject.create();

    public final CompositeDisposable disposables = new CompositeDisposable();

    public final AuthStateListener authStateListener = new AuthStateListener(this);

    public final Single<String> currentUserStream() {
        final Observable<Optional<FirebaseUser>> users = userState.hide();
        final Observable<Optional<FirebaseUser>> mapped = users.filter(Optional::isPresent);
        final Observable<String> chained = mapped.map(new ResultMapper(12));
        // Errors with NoSuchElementException if the subject completes before any present user
        // arrives.
        return chained.firstOrError();
    }
}
