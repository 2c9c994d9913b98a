/*
 * Keeps this device's Firebase Cloud Messaging registration current and collects incoming
 * messages. fetchIidToken fetches the instance ID and the FCM token on an io thread, retries each
 * with exponential backoff, zips them into one pair and publishes it into tokenSubject. start
 * subscribes a pipeline to tokenSubject that runs every published pair through its filter and
 * flatMap steps and handles the results on a computation thread. The nested FcmService takes
 * Firebase callbacks: it pushes incoming messages into messages, refetches when an unseen token
 * arrives, and on deleted messages drops the stored token hash and restarts the pipeline by
 * clearing disposables.
 */
package by.rennelor.fcm;

import android.content.Context;

import app.auth.AuthManager;

import by.rennelor.soltedor.R;

import callbacks.StatusCallbacks;

import com.google.common.collect.ImmutableMap;


import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import analytics.Analytics;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import events.LoggingEventHandler;

import app.fcm.FcmMessage;
import app.fcm.FcmPayload;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.schedulers.Schedulers;

import handlers.FcmHandlers;

import com.jakewharton.rxrelay3.BehaviorRelay;
import com.jakewharton.rxrelay3.ReplayRelay;

import dagger.Lazy;

import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import logging.RxLogging;

import mapping.StreamFunctions;



import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.f2prateek.rx.preferences2.Preference;
import com.f2prateek.rx.preferences2.RxSharedPreferences;





import app.rx.Backoffs;
import app.rx.ExponentialBackoff;
import app.rx.LoggingErrorConsumer;
import app.rx.LoggingErrorConsumerFactory;
import app.rx.RetryFunction;



import steps.TokenSteps;


import app.tracing.Traces;

public final class FcmManager {

    public static final Logger LOG = LoggerFactory.getLogger("Fcm");

    /**
     * Both fetches in fetchIidToken use this policy; its first argument is one minute converted to
     * milliseconds, 60000.
     */
    public static final ExponentialBackoff RETRY_POLICY =
            Backoffs.exponentialBackoff(TimeUnit.MINUTES.toMillis(1), 2, 0.5);

    /**
     * Every message FcmService receives is accepted here; a relay from ReplayRelay.create() keeps
     * all of them, so a late subscriber still gets every message since the manager was created.
     */
    public final ReplayRelay<FcmPayload> messages;
    public final FirebaseFunctions functionsClient;
    public final AuthManager preferences;
    /**
     * Holds the latest fetched pair: fetchIidToken publishes into it, start's pipeline consumes
     * it, and onNewToken compares incoming tokens with its current value.
     */
    public final BehaviorRelay<IidAndToken> tokenSubject;
    /**
     * String preference under "fcm.token.hash"; onDeletedMessages deletes it before restarting.
     */
    public final Preference tokenHashes;
    /**
     * clear() disposes the pipeline and any in-flight fetch but leaves the container usable, which
     * lets onDeletedMessages call start again on the same manager.
     */
    public final CompositeDisposable disposables;
    public final Context context;

    public FcmManager(Context context,
                      AuthManager preferences,
                      Lazy<RxSharedPreferences> tokenHashesProvider) {

        this.context = context;
        this.messages = ReplayRelay.create();
        this.functionsClient = FirebaseFunctions.getInstance();
        this.preferences = preferences;
        this.disposables = new CompositeDisposable();
        this.tokenSubject = BehaviorRelay.create();

        this.tokenHashes = tokenHashesProvider.get().getString("fcm.token.hash");
    }

    /**
     * Keeps only the last 8 characters behind "...", e.g. "abcdefghijkl" becomes "...efghijkl"; a
     * string shorter than 8 becomes "..." alone, and a null argument throws.
     */
    public static String maskToken(String iid) {
        return String.format(Locale.US, "...%s", iid.length() < 8 ? "" : iid.substring(iid.length() - 8));
    }

    public static abstract class TokenStatus {

        public abstract boolean obtained();

        public abstract boolean registered();
    }

    /**
     * Subscribes the pipeline first and only then triggers a fetch. Because tokenSubject is a
     * BehaviorRelay, a new subscription also receives the pair it already holds, so a restart
     * reprocesses that pair before the new fetch finishes.
     */
    public final void start() {
        LOG.trace("Start");

        // react to every iid/token pair published to tokenSubject
        Observable tokens = tokenSubject.hide();
        Observable transformed = tokens.map(new StreamFunctions(23));
        // Relays never complete, so the empty completion action does not run; an error from the
        // filter or flatMap steps goes to the error handler and ends this subscription until start
        // is called again.
        Disposable subscription = transformed.filter(new TokenSteps(this, 5))
                .flatMap(new TokenSteps(this, 2))
                .observeOn(Schedulers.computation())
                .subscribe(new StatusCallbacks(this, 10), new FcmHandlers(17), Functions.EMPTY_ACTION);
        disposables.add(subscription);

        fetchIidToken();
    }

    /**
     * Each call adds an independent fetch to disposables, so overlapping calls each publish their
     * own pair into tokenSubject.
     */
    public final void fetchIidToken() {
        LoggingEventHandler eventLogger = RxLogging.logEvents(LOG);

        // fetch iid and FCM token, retrying each with backoff, and publish the combined result
        Single iidSingle = Single.fromCallable(new FcmHandlers(25))
                .compose(Traces.tracedSingle(R.string.fb_perf_iid_fetch, new FcmHandlers(26)));
        // On each failure retryWhen resubscribes after the backoff delay, and fromCallable reruns
        // its callable on resubscription, so every retry is a fresh fetch.
        RetryFunction iidRetry = Backoffs.retryFunction(null, RETRY_POLICY, LOG, "iid fetch");
        Flowable iidStream = iidSingle.toFlowable();
        Single iid = iidStream.retryWhen(iidRetry).singleOrError();

        Single tokenSingle = Single.fromCallable(new FcmHandlers(24))
                .compose(Traces.tracedSingle(R.string.fb_perf_fcm_token_fetch, new FcmHandlers(27)));
        RetryFunction tokenRetry = Backoffs.retryFunction(null, RETRY_POLICY, LOG, "fcm token fetch");
        Flowable tokenStream = tokenSingle.toFlowable();
        Flowable tokenRetrying = tokenStream.retryWhen(tokenRetry);

        // Emits only after both fetches succeed; if either ends in an error, the other is disposed
        // and the error goes to onError instead of tokenSubject.
        Single iidAndToken = Single.zip(
                iid, tokenRetrying.singleOrError(), new FcmHandlers(23));
        // subscribeOn(io) keeps the blocking fetch callables off the calling thread, which may be
        // a service callback; doOnEvent logs the outcome, whose toString masks the token.
        Single observed = iidAndToken.doOnEvent(eventLogger).subscribeOn(Schedulers.io());
        LoggingErrorConsumer onError = LoggingErrorConsumerFactory.create(LOG, "iid/token fetch", null);
        // tokenSubject is the success consumer, so the pair is pushed straight into start's
        // pipeline.
        Disposable subscription = observed.subscribe(tokenSubject, onError);
        disposables.add(subscription);
    }

    /**
     * toString is final and masks the token through maskToken while printing the iid whole, so
     * logging any implementation never shows the full token.
     */
    public static abstract class IidAndToken {

        public abstract String iid();

        public abstract String token();

        @Override
        public final String toString() {
            return "IidAndToken{" +
                    "iid=" + iid() +
                    ", token=" + maskToken(token()) +
                    '}';
        }
    }

    public static abstract class HashedToken {

        public abstract IidAndToken iidAndToken();

        public abstract String hash();
    }

    /**
     * Gets the manager from the application component in onCreate and drops it in onDestroy; the
     * callbacks below use it with no null check, so they rely on running between those two.
     */
    public static final class FcmService extends FirebaseMessagingService {

        public FcmManager fcmManager;

        @Override
        public void onCreate() {
            super.onCreate();
            LOG.trace("{} created", FcmService.class.getSimpleName());
            fcmManager = Analytics.instance.component.getFcmManager();
        }

        @Override
        public void onDestroy() {
            fcmManager = null;
            super.onDestroy();
        }

        @Override
        public void onMessageSent(String msgId) {
            LOG.trace("onMessageSent");
        }

        @Override
        public void onNewToken(String token) {
            final FcmManager manager = fcmManager;
            token = Objects.requireNonNull(token);

            // getValue() is null until a first fetch has succeeded, so any token then forces a
            // fetch. Example: with token "A" held, a new "A" is ignored and "B" triggers
            // fetchIidToken.
            IidAndToken tokenSeen = manager.tokenSubject.getValue();
            if (tokenSeen != null && tokenSeen.token().equals(token)) {
                LOG.debug("Got new token: [{}]. No changes. Ignore.", maskToken(token));

            } else {
                LOG.debug("Got new token: [{}]. Force fetch.", maskToken(token));
                // The fetch asks Firebase again rather than using this argument, and refreshes the
                // iid too.
                manager.fetchIidToken();
            }
        }

        @Override
        public void onSendError(String msgId, Exception e) {
            LOG.warn("onMessageSent: {}\n", msgId, e);
        }

        @Override
        public void onDeletedMessages() {
            final FcmManager manager = fcmManager;

            LOG.warn("Got onDeletedMessages. Force token registration.");
            LOG.debug("Forcing token cache discard and service restart");

            // discard the stored token hash
            manager.tokenHashes.delete();

            // restart service
            LOG.trace("Stop");
            // clear() disposes the running pipeline and any pending fetch; start then
            // resubscribes, receives the held pair again and launches a new fetch.
            manager.disposables.clear();
            manager.start();
        }

        @Override
        public void onMessageReceived(RemoteMessage message) {
            final FcmManager manager = fcmManager;
            final String from = message.getFrom();

            // ImmutableMap.copyOf snapshots the data map and throws on a null key or value.
            final FcmMessage fcmMessage = new FcmMessage(from, ImmutableMap.copyOf(message.getData()));


            LOG.debug("Got FCM message: {}", fcmMessage);

            // Delivered to every current subscriber and replayed to later ones.
            manager.messages.accept(fcmMessage);
        }
    }
}
