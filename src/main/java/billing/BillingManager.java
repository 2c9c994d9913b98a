/*
 * Wraps a reactive Play Billing client in RxJava subjects that hold the connection state,
 * purchases, purchase history, subscribed SKU names and cached SKU details. The constructor wires
 * the streams. Purchase updates pushed by the client feed purchaseUpdates and, mapped and
 * deduplicated, purchasesSubject. Purchased SKUs from that subject are filtered and registered
 * with the server through registerPurchase, and purchases and history are also reported as
 * analytics properties. Each query first waits on observeConnected, which lazily starts one shared
 * connection stream on first use.
 */
package billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import analytics.Analytics;
import app.analytics3.MultiActionConsumer;
import app.appcheck.DispatchAdapter;
import app.appcheck.DispatchingCallbacks;
import app.auth.AuthManager;
import org.buffer.android.reactiveplaybilling.ReactivePlayBilling;
import app.core.CallbackRouter;
import app.dispatch.CallbackDispatcher;
import app.events.CustomProperty;
import app.fcm.BillingConfigHandler;
import app.functions.ResultMapper;
import com.f2prateek.rx.preferences2.RxSharedPreferences;
import app.rx.Backoffs;
import app.rx.CappedBackoff;
import app.rx.ExponentialBackoff;
import app.rx.RetryFunction;
import app.tracing.Traces;
import app.tvinput.tasks.DispatchingCallback;


import by.rennelor.fcm.FcmManager;
import by.rennelor.soltedor.R;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.util.List;
import java.util.concurrent.TimeUnit;


import org.slf4j.Logger;
import org.slf4j.LoggerFactory;



/**
 * Tracks the billing connection, purchases and subscription SKU details.
 */
public final class BillingManager {

    public static final Logger LOG = LoggerFactory.getLogger("Billing");
    /** Same logger as LOG. */
    public static final Logger LOGGER = LOG;

    /**
     * Lifetime cap for querySubscriptionSkus, whose stream is cut off one hour after subscription.
     */
    public static final long ONE_HOUR_MILLIS = TimeUnit.HOURS.toMillis(1L);
    public static final ExponentialBackoff RECONNECT_BACKOFF;

    public static final CappedBackoff REGISTER_BACKOFF;

    public static final DispatchingCallback SKU_MAPPER;

    /**
     * Describes one product for the log.
     */
    public static final app.tvinput.tasks.DescribeFunction PRODUCT_FORMATTER = new app.tvinput.tasks.DescribeFunction(3);

    static {
        // The initial delay is 15000 ms with factor 2.0. observeConnectionStatus allows three
        // retries with this backoff.
        RECONNECT_BACKOFF = Backoffs.exponential(TimeUnit.SECONDS.toMillis(15L), 2.0, 0.5);
        long initialDelay = TimeUnit.SECONDS.toMillis(30L);
        long maxDelay = TimeUnit.MINUTES.toMillis(30L);
        Backoffs.checkDelay(maxDelay);
        // Token registration retries use this backoff: 30000 ms initial delay, factor 6.0, and a
        // cap of 1800000 ms (30 minutes).
        REGISTER_BACKOFF = new CappedBackoff(initialDelay, 6.0, maxDelay);
        SKU_MAPPER = new DispatchingCallback(0);
    }

    public final Context context;
    public final AuthManager settings;
    public final ReactivePlayBilling billingClient;

    /**
     * Replaced whenever getSkuDetails finds it unset or holding an error.
     */
    public BehaviorSubject<List<SkuDetails>> skuDetailsCache;
    /**
     * Latest SKU names from onPurchasedCallback. querySubscriptionSkus queries details again each
     * time this changes, once connected.
     */
    public final BehaviorSubject<List<String>> subscribedSkus = BehaviorSubject.create();
    /**
     * getPurchases returns this subject directly once it holds a value and forceUpdate is false.
     */
    public final BehaviorSubject<List<Purchase>> purchasesSubject;
    public final BehaviorSubject<PurchaseUpdate> purchaseUpdates;
    /**
     * Holds only the current SKU details query. getSkuDetails clears it before starting a new one,
     * which disposes the previous query.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    public final BehaviorSubject<List<PurchaseHistoryRecord>> historySubject = BehaviorSubject.create();

    /**
     * observeConnected creates this lazily. It is volatile so that a thread reading it outside the
     * lock sees the fully built subject.
     */
    public volatile BehaviorSubject<Boolean> connectionState = null;

    public BillingManager(Context context,
                          AuthManager settings,
                          FcmManager fcm,
                          Observable onPurchasedCallback) {

        this.context = context;
        this.settings = settings;

        this.billingClient = new ReactivePlayBilling(context);

        // Subjects:
        purchasesSubject = BehaviorSubject.create();
        purchaseUpdates = BehaviorSubject.create();

        // distinctUntilChanged drops a mapped update equal to the previous one, so
        // purchasesSubject subscribers don't see repeats.
        purchaseUpdates.map(
                new ResultMapper(14)).distinctUntilChanged()
                .subscribe(purchasesSubject);

        Consumer<Object> emptyConsumer = Functions.emptyConsumer();
        Action emptyAction = Functions.EMPTY_ACTION;

        // ResultMapper(17) must yield a PurchaseRegistration, because BillingFunction kind 3 casts
        // each item that passes the filter below.
        Observable purchasedSkus = purchasesSubject
                .flatMapIterable(new ResultMapper(16))
                .doOnNext(new CallbackRouter(11))
                .map(new ResultMapper(17));
        ResultMapper registrationMapper = new ResultMapper(18);
        RxSharedPreferences preferences = Analytics.instance.component.getPreferencesProvider();

        // Only items passing the DispatchAdapter filter, which is given the mapper and the shared
        // preferences, are registered. flatMapSingle runs these registrations concurrently and
        // emits each one once it completes.
        Observable registrations = purchasedSkus.filter(
                new DispatchAdapter(11, registrationMapper, preferences))
                .flatMapSingle(new BillingFunction(this, 3));

        // After each successful registration, the same mapper and preferences are handed to
        // MultiActionConsumer, pairing with the filter above.
        Observable registered = Observable.wrap(registrations.doOnNext(
                new MultiActionConsumer(16, registrationMapper, preferences)));
        Completable registeredCompletable = registered.ignoreElements();
        // Subscribing here starts the whole purchase, filter and registration chain. Without it,
        // nothing would be registered.
        registeredCompletable.subscribe(
                new CacheCleanupTask(4),
                new CallbackRouter(12));

        // Each list from onPurchasedCallback becomes the new subscribedSkus value through
        // BillingConsumer kind 0. Errors go to BillingCallbackTask kind 3's sibling, kind 4.
        onPurchasedCallback
                .doOnNext(new CallbackRouter(10))
                .subscribe(
                        new BillingConsumer(subscribedSkus, 0),
                        new BillingCallbackTask(this, 4),
                        emptyAction);

        // FCM messages that pass the "register_purchase" filter are handed to BillingCallbackTask
        // kind 3.
        fcm.messages.filter(
                new BillingConfigHandler("register_purchase", 0))
                .subscribe(
                        new BillingCallbackTask(this, 3),
                        new CallbackRouter(9),
                        emptyAction);

        Analytics.hub()
                .trackProperties(purchasesSubject.map(
                        new BillingFunction(this, 0)));

        Analytics.hub()
                .trackProperties(historySubject.map(
                        new BillingFunction(this, 1)));

        billingClient.observePurchaseUpdates()
                .compose(
                        new CallbackDispatcher(this, 1))
                .subscribe(purchaseUpdates);
    }

    /**
     * Joins the mapped elements with commas and cuts the text to at most 36 characters. For
     * example, three 15-character names join to 47 characters and keep the first 36. An empty list
     * gives a null value.
     */
    public final CustomProperty createProperty(int name, List list) {
        String str = TextUtils.join(",",
                Lists.transform(list, new DispatchingCallback(5)));
        if (str.length() > 36) {
            str = str.substring(0, 36);
        }
        return new CustomProperty(context.getString(name),
                list.isEmpty() ? null : str);
    }

    /**
     * One push of purchases from the billing client with its timestamp. purchaseUpdates holds the
     * latest one.
     */
    public abstract static class PurchaseUpdate {

        public abstract ImmutableList<Purchase> getPurchases();

        public abstract long getTimestamp();
    }

    /**
     * Callers share one cached subject. A new query starts only when none exists or the cached one
     * holds an error.
     */
    public final BehaviorSubject<List<SkuDetails>> getSkuDetails() {
        // The lock makes the cache check, the subject swap and the subscription one step, so
        // concurrent callers cannot start two queries.
        synchronized (this) {

            if (skuDetailsCache != null && !skuDetailsCache.hasThrowable()) {
                return skuDetailsCache;
            }
            // Disposing the previous query stops it from emitting, so it cannot push anything
            // after the cache is replaced.
            disposables.clear();
            skuDetailsCache = BehaviorSubject.create();
            // The three callbacks receive this manager for success, error and completion. The
            // query ends itself after one hour through the takeUntil in querySubscriptionSkus.
            disposables.add(querySubscriptionSkus().subscribe(
                    new BillingCallbackTask(this, 0),
                    new BillingCallbackTask(this, 1),
                    new BillingResetTask(this, 1)));

            return skuDetailsCache;
        }
    }

    public final Observable<Boolean> observeConnectionStatus() {
        // The zero-length timer runs on the Android main thread, so the client's connect is
        // subscribed there. takeWhile ends the stream the first time CallbackRouter(11) returns
        // false.
        Observable status = this.billingClient.connect()
                .delaySubscription(
                        Observable.timer(0L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()))
                .doOnSubscribe(
                        new CallbackRouter(6))
                .distinctUntilChanged()
                .map(
                        new ResultMapper(15))
                .takeWhile(
                        new CallbackRouter(11));
        CallbackRouter retryFilter = new CallbackRouter(12);
        Backoffs.checkRetries(3);
        // retryFilter decides which errors are retried, up to three times with RECONNECT_BACKOFF.
        // checkRetries is called on that count first.
        Observable retried = status.retryWhen(
                new RetryFunction(
                        retryFilter,
                        LOG,
                        "billing connection",
                        3,
                        RECONNECT_BACKOFF,
                        1));
        // The final compose is given the billing status property name.
        return retried
                .compose(
                        new BillingConfigHandler(this.context.getString(R.string.fb_property_billing_status),
                                1));
    }

    /**
     * Observes purchases on the device, reusing the cached ones when present.
     *
     * @param forceUpdate queries the billing client even when purchases are already cached.
     **/
    public final Observable<List<Purchase>> getPurchases(boolean forceUpdate) {
        // Despite its name, enoughTimePassed only checks that the subject holds a value and has
        // neither completed nor failed.
        final BehaviorSubject<List<Purchase>> observable = purchasesSubject;

        if (!forceUpdate) {
            boolean enoughTimePassed = observable.hasValue();

            if (enoughTimePassed) {
                return observable;
            }
        }

        // This runs with forceUpdate or when nothing is cached. The query result goes to
        // BillingCallbackTask kind 2 and is dropped here, so this branch adds only completion or
        // an error.
        Observable query = queryPurchases()
                .doOnSuccess(
                        new BillingCallbackTask(this, 2))
                .ignoreElement()
                .toObservable();

        if (observable == null) {
            throw new NullPointerException("source1 is null");
        }
        if (query == null) {
            throw new NullPointerException("source2 is null");
        }

        // mergeDelayError holds a query error until purchasesSubject terminates too.
        // distinctUntilChanged drops a repeat of the same list.
        return Observable.mergeDelayError(observable, query)
                .distinctUntilChanged();
    }

    public final Observable querySubscriptionSkus() {
        // connected emits one TRUE only after observeConnected completes, so combineLatest emits
        // nothing before a connection. After that, it emits on each subscribedSkus change.
        Observable connected = observeConnected().andThen(
                Observable.just(Boolean.TRUE));
        CallbackRouter combiner =
                new CallbackRouter(13);
        Observable skuDetails = Observable.combineLatest(subscribedSkus, connected, combiner)
                .flatMapSingle(new BillingFunction(this, 2))
                .distinctUntilChanged()
                .compose(
                        new DispatchingCallbacks(3));
        // Joined with a source that never completes, so the result ends only through takeUntil
        // with its one-hour timer, or on error.
        Observable never = Observable.never();
        if (never == null) {
            throw new NullPointerException("other is null");
        }
        return Observable.concat(skuDetails, never)
                .takeUntil(Observable.timer(ONE_HOUR_MILLIS, TimeUnit.MILLISECONDS, Schedulers.computation()));
    }

    public final Single queryPurchases() {
        Completable isConnected = observeConnected();

        Single purchases = Single.create(
                                new BillingQuery(
                                        this.billingClient,
                                        1))
                .doOnSubscribe(
                        new CallbackRouter(7))
                .doOnSuccess(
                new CallbackRouter(8))
                .compose(
                        Traces.tracedSingle(
                                R.string.fb_perf_billing_purchases_query,
                                new CallbackRouter(14)));
        // The query is subscribed only after observeConnected completes. A connection error fails
        // this Single instead.
        return purchases.delaySubscription(isConnected);
    }

    /**
     * @noinspection deprecation
     */
    public final Single queryPurchaseHistory() {
        Completable connected = observeConnected()
                .doOnComplete(
                        new CacheCleanupTask(2));
        // CacheCleanupTask kind 2 runs when the connection completes, before the history query is
        // subscribed. doOnEvent hands both success and error to CallbackDispatcher kind 4.
        return Single.create(
                                new BillingQuery(
                                        this.billingClient,
                                        0))
                .delaySubscription(
                        connected)
                .doOnSuccess(
                new CallbackRouter(5))
                .doOnEvent(new CallbackDispatcher(this, 4));
    }

    public final Completable registerPurchase(PurchaseRegistration purchaseRegistration) {

        // Waits for the first user state passing CallbackRouter(5), then sends the registration.
        // If userState completes first, firstOrError fails with NoSuchElementException and nothing
        // is sent. A failed send is retried with REGISTER_BACKOFF when CallbackRouter(9) allows
        // it.
        return this.settings.userState.distinctUntilChanged()
                .map(
                        new ResultMapper(13))
                .filter(
                        new CallbackRouter(5))
                .firstOrError()
                .ignoreElement()
                .andThen(Completable.create(
                        new DispatchAdapter(
                                3,
                                this,
                                purchaseRegistration))

                        .compose(new DispatchingCallbacks(1))
                        .retryWhen(
                                Backoffs.retryFunction(
                                        new CallbackRouter(9),
                                        REGISTER_BACKOFF, LOG, "token registration")));
    }

    /**
     * Waits for a connection, then launches the flow on the main thread scheduler.
     */
    public final Completable startPurchaseFlow(Activity activity) {
        Completable connected = observeConnected()
                .doOnComplete(
                        new CacheCleanupTask(0));

        // An empty Maybe triggers CacheCleanupTask kind 1, and a value goes to CallbackRouter(4).
        // Either way, the result is reduced to completion or an error.
        return connected.andThen(
                        Maybe.create(
                                        new DispatchAdapter(
                                                27,
                                                this.billingClient,
                                                activity))
                                        .subscribeOn(AndroidSchedulers.mainThread())
                                .doOnComplete(
                                new CacheCleanupTask(1))
                                .doOnSuccess(
                                        new CallbackRouter(4))
                        .ignoreElement()
                        .compose(
                                new DispatchingCallbacks(0)));
    }

    /**
     * The purchase history that decides which offers the user can take, as MainMenuFragment
     * combines it with the SKU details and the purchases.
     */
    public final Offers getOffers() {
        // Each call builds a new Offers; nothing is cached.
        return new Offers(this);
    }

    public static final class Offers {

        public final BillingManager manager;

        public Offers(BillingManager manager) {
            this.manager = manager;
        }

        /** Queries the purchase history once connected, on each subscription. */
        public final Observable<List<PurchaseHistoryRecord>> observe() {
            return manager.queryPurchaseHistory().toObservable();
        }
    }

    /**
     * Completes once the billing client is connected. The billing library in use (4.0.0) has no
     * in-app messages to show, so there is nothing more to do for the activity.
     */
    public final Completable showInAppMessages(Activity activity) {
        return observeConnected();
    }

    /**
     * The unlocked read skips the lock once the subject exists. The second read under the lock
     * stops two threads from each starting a connection.
     */
    public final Completable observeConnected() {
        if (connectionState == null) {
            synchronized (this) {
                if (connectionState == null) {
                    connectionState = BehaviorSubject.createDefault(Boolean.FALSE);

                    // The subject is assigned, holding FALSE, before the stream is subscribed, so
                    // a caller arriving meanwhile waits on it. Terminal events of the stream also
                    // reach the subject.
                    observeConnectionStatus()
                            .doAfterTerminate(
                            new BillingResetTask(this, 0))
                            .subscribe(connectionState);
                }
            }
        }

        BehaviorSubject<Boolean> state = connectionState;
        // Each call builds a new Completable that completes on the first current or later value
        // passing CallbackRouter(8). It errors if the subject has failed.
        return state.filter(
                                new CallbackRouter(8))
                .firstOrError()
                .ignoreElement();
    }
}
