package billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import app.analytics.Analytics;
import app.analytics3.MultiActionConsumer;
import app.appcheck.DispatchAdapter;
import app.appcheck.DispatchingCallbacks;
import app.auth.AuthManager;
import app.calls.ClientCall;
import app.core.CallbackRouter;
import app.dispatch.CallbackDispatcher;
import app.events.CustomProperty;
import app.fcm.BillingConfigHandler;
import app.functions.ResultMapper;
import app.prefs.PreferencesProvider;
import app.rx.Backoffs;
import app.rx.CappedBackoff;
import app.rx.ExponentialBackoff;
import app.rx.RetryFunction;
import app.tracing.Traces;
import app.tvinput.tasks.DispatchingCallback;

import bi.m_2;

import by.rennelor.fcm.FcmManager;
import by.rennelor.soltedor.R;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;

import java.util.AbstractList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mh.y;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sb.o0_2;
import sb.z_2;

import zh.a0_2;
import zh.e2_2;
import zh.f0_2;
import zh.g0_2;
import zh.i1_2;
import zh.p0_2;
import zh.p_2;
import zh.r1_2;
import zh.r_2;
import zh.t1_2;
import zh.u_2;
import zh.v_2;
import zh.w0_2;
import zh.x0_2;

/**
 * Tracks the billing connection, purchases and subscription SKU details.
 */
public final class BillingManager {

    public static final Logger LOG = LoggerFactory.getLogger("Billing");

    /**
     * Used as the timer in querySubscriptionSkus.
     */
    public static final long ONE_HOUR_MILLIS = TimeUnit.HOURS.toMillis(1L);
    public static final ExponentialBackoff RECONNECT_BACKOFF;

    public static final CappedBackoff REGISTER_BACKOFF;

    public static final DispatchingCallback SKU_MAPPER;

    static {
        RECONNECT_BACKOFF = Backoffs.exponential(TimeUnit.SECONDS.toMillis(15L), 2.0, 0.5);
        // If 6.0 is the per-attempt multiplier, the delays run 30 s, 180 s, 1080 s, then stay at
        // the 30 min cap.
        long initialDelay = TimeUnit.SECONDS.toMillis(30L);
        long maxDelay = TimeUnit.MINUTES.toMillis(30L);
        // The cap is validated before the backoff is built.
        Backoffs.checkDelay(maxDelay);
        REGISTER_BACKOFF = new CappedBackoff(initialDelay, 6.0, maxDelay);
        SKU_MAPPER = new DispatchingCallback(0);
    }

    public final Context context;
    public final AuthManager settings;
    public final jl.f_2 billingClient;

    /**
     * Replaced whenever getSkuDetails finds it unset or holding a gi.g_2.b_2 state.
     */
    public ni.a_2<List<SkuDetails>> skuDetailsCache;
    public final ni.a_2<List<String>> subscribedSkus = new ni.a_2<>();
    public final ni.a_2<List<Purchase>> purchasesSubject;
    public final ni.a_2<PurchaseUpdate> purchaseUpdates;
    public final oh.b_2 disposables = new oh.b_2(0);
    public final ni.a_2<List<PurchaseHistoryRecord>> historySubject = new ni.a_2<>();

    /**
     * Volatile because observeConnected reads it outside the lock during double-checked
     * initialisation.
     */
    public volatile ni.a_2<Boolean> connectionState = null;

    public BillingManager(Context context,
                          AuthManager settings,
                          FcmManager fcm,
                          w0_2 onPurchasedCallback) {

        this.context = context;
        this.settings = settings;

        this.billingClient = new jl.f_2(context);

        // Subjects:
        purchasesSubject = new ni.a_2<>();
        purchaseUpdates = new ni.a_2<>();

        // Every purchase update pushes its purchase list into purchasesSubject.
        new w0_2<>(purchaseUpdates,
                new ResultMapper(14)).n()
                .f(purchasesSubject);

        sh.a_2.i_2 emptyConsumer = sh.a_2.d_3;
        sh.a_2.h_2 emptyAction = sh.a_2.c;

        // SKUs from purchasesSubject feed registration. The preferences passed alongside are also
        // given to the consumer that runs after each registration.
        w0_2 purchasedSkus = new w0_2<>(
                new u_2<>(
                        new g0_2<>(purchasesSubject, new ResultMapper(16)),
                        new CallbackRouter(11),
                        emptyConsumer,
                        emptyAction,
                        emptyAction),
                new ResultMapper(17));
        ResultMapper registrationMapper = new ResultMapper(18);
        PreferencesProvider preferences = Analytics.instance.component.preferences();

        f0_2 registrations = new a0_2<>(
                purchasedSkus,
                new DispatchAdapter(11, registrationMapper, preferences))
                .r(new BillingFunction(this, 3));

        mh.u_2 registered = mh.u_2.Q(new u_2<>(
                registrations,
                new MultiActionConsumer(16, registrationMapper, preferences),
                emptyConsumer,
                emptyAction,
                emptyAction));
        mh.a_2 registeredCompletable = new p0_2<>(registered);
        registeredCompletable.a(new uh.e_2(
                new BillingActions(4),
                new CallbackRouter(12)));

        new u_2<>(
                onPurchasedCallback,
                new CallbackRouter(10),
                emptyConsumer,
                emptyAction,
                emptyAction)
                .F(
                        new BillingConsumer(subscribedSkus, 0),
                        new BillingCallbackTask(this, 4),
                        emptyAction);

        // FCM messages handled by BillingConfigHandler with "register_purchase" are passed to
        // BillingCallbackTask kind 3.
        new a0_2<>(
                fcm.messages,
                new BillingConfigHandler("register_purchase", 0))
                .F(
                        new BillingCallbackTask(this, 3),
                        new CallbackRouter(9),
                        emptyAction);

        // Purchased and history lists are reported as analytics properties.
        Analytics.hub()
                .trackProperties(new w0_2<>(
                        purchasesSubject,
                        new BillingFunction(this, 0)));

        Analytics.hub()
                .trackProperties(new w0_2<>(
                        historySubject,
                        new BillingFunction(this, 1)));

        // Purchase updates from the billing client feed purchaseUpdates, which drives everything
        // above.
        billingClient.a
                .k(
                        new CallbackDispatcher(this, 1))
                .f(purchaseUpdates);
    }

    /**
     * The joined value is cut to 36 characters. An empty list gives a null value rather than an
     * empty string.
     */
    public final CustomProperty createProperty(int name, AbstractList list) {
        String str = TextUtils.join(",",
                o0_2.a(list, new DispatchingCallback(5)));
        if (str.length() > 36) {
            str = str.substring(0, 36);
        }
        return new CustomProperty(context.getString(name),
                list.isEmpty() ? null : str);
    }

    public abstract static class PurchaseUpdate {

        public abstract z_2<Purchase> purchases();

        public abstract long timestamp();
    }

    /**
     * Callers share one cached subject. A new query starts only when none exists or the cached one
     * holds a gi.g_2.b_2 state.
     */
    public final ni.a_2<List<SkuDetails>> getSkuDetails() {
        synchronized (this) {

            if (skuDetailsCache != null && !(skuDetailsCache.a.get() instanceof gi.g_2.b_2)) {
                return skuDetailsCache;
            }
            // Disposes the previous query before the new subject replaces the cache.
            disposables.f();
            skuDetailsCache = new ni.a_2<>();
            disposables.b(querySubscriptionSkus().F(
                    new BillingCallbackTask(this, 0),
                    new BillingCallbackTask(this, 1),
                    new BillingResetTask(this, 1)));

            return skuDetailsCache;
        }
    }

    /**
     * Connection status, retried up to 3 times with RECONNECT_BACKOFF.
     */
    public final mh.u_2<Boolean> observeConnectionStatus() {
        t1_2 status = new t1_2<>(
                new w0_2<>(
                        new v_2<>(
                                new r_2<>(
                                        new p_2(new ClientCall(this.billingClient, 3), 0),
                                        mh.u_2.M(0L, TimeUnit.MILLISECONDS, nh.b_2.a())),
                                new CallbackRouter(6),
                                sh.a_2.c)
                                .n(),
                        new ResultMapper(15)),
                new CallbackRouter(11));
        CallbackRouter retryFilter = new CallbackRouter(12);
        // Checks the retry count passed to RetryFunction below.
        Backoffs.checkRetries(3);
        mh.u_2 retried = new i1_2<>(
                status,
                new RetryFunction(
                        retryFilter,
                        LOG,
                        "billing connection",
                        3,
                        RECONNECT_BACKOFF,
                        1));
        return retried
                .k(
                        new BillingConfigHandler(this.context.getString(R.string.fb_property_billing_status),
                                1));
    }

    /**
     * Observes purchases on the device, reusing the cached ones when present.
     *
     * @param forceUpdate queries the billing client even when purchases are already cached.
     **/
    public final mh.u_2<List<Purchase>> getPurchases(boolean forceUpdate) {
        // Despite its name, enoughTimePassed only checks that the subject holds a value that is
        // neither COMPLETE nor a gi.g_2.b_2 state.
        final ni.a_2<List<Purchase>> observable = purchasesSubject;

        if (!forceUpdate) {
            Object state = observable.a.get();
            boolean enoughTimePassed = state != null && (!(state == gi.g_2.COMPLETE) && !(state instanceof gi.g_2.b_2));

            if (enoughTimePassed) {
                return observable;
            }
        }

        // Otherwise the cached subject is combined with a fresh query.
        mh.u_2 query = new vh.l_2<>(
                new m_2<>(
                        queryPurchases(),
                        new BillingCallbackTask(this, 2)))
                .s();

        if (observable == null) {
            throw new NullPointerException("source1 is null");
        }
        if (query == null) {
            throw new NullPointerException("source2 is null");
        }

        return mh.u_2.s(new y[]{observable, query})
                .q(sh.a_2.a, true, 2)
                .n();
    }

    /**
     * Combines the subscribed SKUs with the connection state, so details are requested only once
     * connected.
     */
    public final r1_2 querySubscriptionSkus() {
        yh.a_2 connected = new yh.a_2<>(
                observeConnected(),
                mh.u_2.x(Boolean.TRUE));
        sh.a_2.a_3 combiner = new sh.a_2.a_3<>(
                new CallbackRouter(13));
        int bufferSize = mh.h_2.a;
        y[] sources = {subscribedSkus, connected};
        sh.b_2.c(bufferSize, "bufferSize");
        mh.u_2 skuDetails = new e2_2<>(sources, combiner, bufferSize)
                .r(new BillingFunction(this, 2))
                .n()
                .k(
                        new DispatchingCallbacks(3));
        // Joined with a source that never completes, so the result ends only through K with its
        // one-hour timer, or on error.
        x0_2 never = x0_2.a;
        if (never == null) {
            throw new NullPointerException("other is null");
        }
        return mh.u_2.l(skuDetails, never)
                .K(mh.u_2.M(ONE_HOUR_MILLIS, TimeUnit.MILLISECONDS, mi.a_2.b));
    }

    /**
     * The purchases query is subscribed after observeConnected and is traced under its own
     * performance name.
     */
    public final bi.d queryPurchases() {
        vh.l_2 isConnected = observeConnected();

        mh.c0_2 purchases = new m_2<>(
                new bi.l_2<>(
                        new bi.b_2<>(
                                new jl.a_2(
                                        this.billingClient,
                                        1)),
                        new CallbackRouter(7)),
                new CallbackRouter(8))
                .g(
                        Traces.tracedSingle(
                                R.string.fb_perf_billing_purchases_query,
                                new CallbackRouter(14)));
        return new bi.d<>(purchases, isConnected);
    }

    /**
     * @noinspection deprecation
     */
    public final bi.k_2 queryPurchaseHistory() {
        // Passes through BillingActions kind 2 once connected.
        vh.p_2 connected = observeConnected()
                .h(
                        new BillingActions(2));
        return new m_2<>(
                new bi.d<>(
                        new bi.b_2<>(
                                new jl.a_2(
                                        this.billingClient,
                                        0)),
                        connected),
                new CallbackRouter(5))
                .h(new CallbackDispatcher(this, 4));
    }

    /**
     * Registers a purchase once authData yields a value. Failures that pass CallbackRouter kind 9
     * are retried with REGISTER_BACKOFF.
     */
    public final vh.b_2 registerPurchase(PurchaseRegistration purchaseRegistration) {

        return new vh.b_2(
                new vh.l_2<>(
                        new zh.y<>(
                                new a0_2<>(
                                        new w0_2<>(
                                                this.settings.authData.n(),
                                                new ResultMapper(13)),
                                        new CallbackRouter(5)))),
                new vh.e_2(
                        new DispatchAdapter(
                                3,
                                this,
                                purchaseRegistration))

                        .b(new DispatchingCallbacks(1))
                        .m(
                                Backoffs.retryFunction(
                                        new CallbackRouter(9),
                                        REGISTER_BACKOFF, LOG, "token registration")));
    }

    /**
     * Waits for a connection, then launches the flow on the nh.b_2.a() scheduler.
     */
    public final vh.b_2 startPurchaseFlow(Activity activity) {
        vh.p_2 connected = observeConnected()
                .h(
                        new BillingActions(0));
        sh.a_2.i_2 emptyConsumer = sh.a_2.d_3;

        return new vh.b_2(
                connected,
                new xh.r_2<>(
                        new xh.a0_2<>(
                                new xh.d<>(
                                        new DispatchAdapter(
                                                27,
                                                this.billingClient,
                                                activity))
                                        .n(nh.b_2.a()),
                                emptyConsumer,
                                emptyConsumer,
                                emptyConsumer,
                                new BillingActions(1))
                                .i(
                                        new CallbackRouter(4)))
                        .b(
                                new DispatchingCallbacks(0)));
    }

    /**
     * Created once under the lock with a FALSE seed. Every caller then shares the same connection
     * subject.
     */
    public final vh.l_2 observeConnected() {
        if (connectionState == null) {
            synchronized (this) {
                if (connectionState == null) {
                    connectionState = ni.a_2.R(Boolean.FALSE);

                    // BillingResetTask kind 0 runs when the status stream terminates.
                    new u_2<>(
                            observeConnectionStatus(),
                            sh.a_2.d_3,
                            sh.a_2.d_3,
                            sh.a_2.c,
                            new BillingResetTask(this, 0))
                            .f(connectionState);
                }
            }
        }

        ni.a_2<Boolean> state = connectionState;
        return new vh.l_2<>(
                new zh.y<>(
                        new a0_2<>(
                                state,
                                new CallbackRouter(8))));
    }
}
