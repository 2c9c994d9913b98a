package by.rennelor.fcm;

import android.content.Context;
import android.os.BaseBundle;

import app.auth.AuthManager;

import by.rennelor.soltedor.R;

import callbacks.StatusCallbacks;

import collect.MapFactory;

import collection.CompactMap;

import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.SendException;

import di.Analytics;

import disposing.CompositeDisposable;
import disposing.Disposable;

import events.LoggingEventHandler;

import app.fcm.FcmMessage;
import app.fcm.FcmPayload;

import functions.Schedulers;

import handlers.FcmHandlers;

import inject.Lazy;

import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import logging.RxLogging;

import mapping.StreamFunctions;

import observables.ActionStage;
import observables.SourceView;
import observables.TransformStage;

import observers.ConsumerObserver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import prefs.Pref;
import prefs.PreferencesProvider;

import push.PushMessage;

import reactive.ChannelListProvider;
import reactive.DataStream;

import relay.Provider;

import relays.MessageRelay;

import app.rx.Backoffs;
import app.rx.ExponentialBackoff;
import app.rx.LoggingErrorConsumer;
import app.rx.LoggingErrorConsumerFactory;
import app.rx.RetryFunction;

import schedulers.Schedulers2;

import singles.CallableSingle;
import singles.EventSingle;

import steps.TokenSteps;

import streams.RetryWhenStream;
import streams.SingleOrErrorSource;

import app.tracing.Traces;

public final class FcmManager {

    public static final Logger LOG = LoggerFactory.getLogger("Fcm");

    /**
     * Retry delays start at one minute and double after each failure (1, 2, 4, 8 minutes…). The
     * 0.5 is passed to Backoffs unchanged.
     */
    public static final ExponentialBackoff RETRY_POLICY =
            Backoffs.exponentialBackoff(TimeUnit.MINUTES.toMillis(1), 2, 0.5);

    public final MessageRelay<FcmPayload> messages;
    public final FirebaseFunctions functionsClient;
    public final AuthManager preferences;
    public final Provider<IidAndToken> tokenSubject;
    public final Pref tokenHashes;
    public final CompositeDisposable disposables;
    public final Context context;

    public FcmManager(Context context,
                      AuthManager preferences,
                      Lazy<PreferencesProvider> tokenHashesProvider) {

        this.context = context;
        // FcmService.onMessageReceived publishes every incoming message into this relay.
        this.messages = new MessageRelay<>(new MessageRelay.Buffer<>());
        this.functionsClient = FirebaseFunctions.getInstance();
        this.preferences = preferences;
        // Holds every subscription made by start and fetchIidToken, so clearing it stops both the
        // token pipeline and any fetch in progress.
        this.disposables = new CompositeDisposable(0);
        this.tokenSubject = new Provider<>();

        // onDeletedMessages deletes this stored hash before restarting.
        this.tokenHashes = tokenHashesProvider.get().pref("fcm.token.hash");
    }

    /**
     * Keeps only the last 8 characters after "...". A 20-character value prints as "..." plus its
     * final 8, and anything shorter than 8 prints as just "...". A null argument throws
     * NullPointerException.
     */
    public static String maskToken(String iid) {
        return String.format(Locale.US, "...%s", iid.length() < 8 ? "" : iid.substring(iid.length() - 8));
    }

    public static abstract class TokenStatus {

        public abstract boolean obtained();

        public abstract boolean registered();
    }

    /**
     * The token pipeline is subscribed before fetchIidToken runs, so a pair that the fetch
     * publishes finds the pipeline already in place.
     */
    public final void start() {
        LOG.trace("Start");

        // react to every iid/token pair published to tokenSubject
        SourceView tokens = tokenSubject.observe();
        TransformStage transformed = new TransformStage<>(tokens, new StreamFunctions(23));
        Disposable subscription = new ActionStage<>(transformed, new TokenSteps(this, 5))
                .flatMap(new TokenSteps(this, 2))
                .observeOn(Schedulers2.computation)
                .subscribe(new StatusCallbacks(this, 10), new FcmHandlers(17), Schedulers.EMPTY_ACTION);
        disposables.add(subscription);

        fetchIidToken();
    }

    /**
     * Fetches iid and token separately, each retried under RETRY_POLICY. They are zipped, so
     * tokenSubject gets a pair only once both have arrived. Each call adds another subscription to
     * disposables.
     */
    public final void fetchIidToken() {
        LoggingEventHandler eventLogger = RxLogging.logEvents(LOG);

        // fetch iid and FCM token, retrying each with backoff, and publish the combined result
        ChannelListProvider iidSingle = new CallableSingle<>(new FcmHandlers(25))
                .compose(Traces.tracedSingle(R.string.fb_perf_iid_fetch, new FcmHandlers(26)));
        RetryFunction iidRetry = Backoffs.retryFunction(null, RETRY_POLICY, LOG, "iid fetch");
        DataStream iidStream = iidSingle.toStream();
        SingleOrErrorSource iid = new SingleOrErrorSource<>(new RetryWhenStream<>(iidStream, iidRetry));

        ChannelListProvider tokenSingle = new CallableSingle<>(new FcmHandlers(24))
                .compose(Traces.tracedSingle(R.string.fb_perf_fcm_token_fetch, new FcmHandlers(27)));
        RetryFunction tokenRetry = Backoffs.retryFunction(null, RETRY_POLICY, LOG, "fcm token fetch");
        DataStream tokenStream = tokenSingle.toStream();
        RetryWhenStream tokenRetrying = new RetryWhenStream<>(tokenStream, tokenRetry);

        ChannelListProvider iidAndToken = ChannelListProvider.zip(
                iid, new SingleOrErrorSource<>(tokenRetrying), new FcmHandlers(23));
        // subscribeOn io keeps both callables off the calling thread, which may be the service
        // callback thread.
        ChannelListProvider observed = new EventSingle<>(iidAndToken, eventLogger).subscribeOn(Schedulers2.io);
        LoggingErrorConsumer onError = LoggingErrorConsumerFactory.create(LOG, "iid/token fetch", null);
        ConsumerObserver subscription = observed.subscribe(tokenSubject, onError);
        disposables.add(subscription);
    }

    /**
     * toString prints the iid in full but masks the token.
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
     * fcmManager is set in onCreate and cleared in onDestroy. The callbacks below dereference it
     * without a null check, so they rely on running between those two.
     */
    public static final class FcmService extends FirebaseMessagingService {

        public FcmManager fcmManager;

        @Override
        public void onCreate() {
            super.onCreate();
            LOG.trace("{} created", FcmService.class.getSimpleName());
            fcmManager = Analytics.instance.component.fcmManager();
        }

        @Override
        public void onDestroy() {
            fcmManager = null;
            super.onDestroy();
        }

        @Override
        public void onMessageSent() {
            LOG.trace("onMessageSent");
        }

        @Override
        public void onNewToken(String token) {
            final FcmManager manager = fcmManager;
            token = Objects.requireNonNull(token);

            // A fetch is skipped only when the last published pair already carries this exact
            // token. If nothing has been published yet, or the token differs, both iid and token
            // are fetched again.
            IidAndToken tokenSeen = manager.tokenSubject.getValue();
            if (tokenSeen != null && tokenSeen.token().equals(token)) {
                LOG.debug("Got new token: [{}]. No changes. Ignore.", maskToken(token));

            } else {
                LOG.debug("Got new token: [{}]. Force fetch.", maskToken(token));
                manager.fetchIidToken();
            }
        }

        @Override
        public void onSendError(String msgId, SendException e) {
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
            // Without this, the old pipeline and fetches would keep running alongside the ones
            // start creates next.
            manager.disposables.clear();
            manager.start();
        }

        @Override
        public void onMessageReceived(PushMessage message) {
            final FcmManager manager = fcmManager;
            final BaseBundle bundle = message.bundle;
            final String from = bundle.getString("from");

            // collect the data payload once, skipping reserved keys
            if (message.data == null) {
                CompactMap<String, String> data = new CompactMap<>();
                for (String key : bundle.keySet()) {
                    Object value = bundle.get(key);
                    if (value instanceof String) {
                        String stringValue = (String) value;
                        if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from")
                                && !key.equals("message_type") && !key.equals("collapse_key")) {
                            data.put(key, stringValue);
                        }
                    }
                }
                message.data = data;
            }

            final FcmMessage fcmMessage = new FcmMessage(from, MapFactory.copyOf(message.data));

            LOG.debug("Got FCM message: {}", fcmMessage);

            manager.messages.accept(fcmMessage);
        }
    }
}
