/*
 * Acts as an RxJava predicate, stream transformer and consumer whose branch is picked by kind,
 * with event naming the data key, the custom property and the log label. With kind 0 it passes FCM
 * payloads whose data holds the event key, flat-maps items through ArchiveFunction and records a
 * "connected" property. As a consumer, kind 1 records a billing response code and other kinds log
 * and report a config error. As a transformer, any kind but 0 builds a billing connect chain that
 * itself creates kind 0 and kind 1 handlers for items and errors.
 */
package app.fcm;

import app.archive.ArchiveFunction;
import app.sharedconfig.ConfigObserver;
import app.tracing.Traces;

import app.core.CallbackRouter;

import by.rennelor.soltedor.R;



import app.events.CustomProperty;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.ObservableTransformer;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Predicate;

import app.appcheck.DispatchAdapter;



import org.buffer.android.reactiveplaybilling.model.BillingOperationException;

import perf.PerfTracer;
import support.billing.BillingUtils;

import analytics.Analytics;



public final class BillingConfigHandler implements
        Predicate,
        ObservableTransformer, Consumer {
    public final String event;
    public final int kind;

    public BillingConfigHandler(String event, int kind) {
        this.kind = kind;
        this.event = event;
    }

    @Override
    public boolean test(Object payload) {
        switch (kind) {
            case 0:
                // Items that are not FcmPayload throw ClassCastException here.
                return ((FcmPayload) payload).getData().containsKey(event);

            default:
                // Any other kind rejects every item.
                return false;
        }
    }

    @Override
    public ObservableSource apply(Observable upstream) {
        switch (kind) {
            case 0:
                return upstream.flatMap(new ArchiveFunction(this.event, 0));
            default:
                // The kind 1 handler receives errors, while the kind 0 handler takes items.
                Observable withStatusLogged = upstream.doOnNext(new CallbackRouter(15));
                Observable withConnectReported = withStatusLogged.doOnNext(
                        new BillingConfigHandler(this.event, 0));
                Observable withErrorReported = withConnectReported.doOnError(
                        new BillingConfigHandler(this.event, 1));
                CallbackRouter resultMapper = new CallbackRouter(17);
                // A new trace is created on each apply call, and the same instance goes to both
                // the adapter and the finisher.
                PerfTracer.PerfTrace trace = Analytics.perfTracer().newTrace(R.string.fb_perf_billing_connect);
                Traces.TraceSingleObserver finisher = new Traces.TraceSingleObserver<>(trace, resultMapper);
                return withErrorReported.compose(new DispatchAdapter(0, trace, finisher));
        }
    }

    @Override
    public void accept(Object payload) {
        switch (kind) {
            case 0:
                Analytics.hub().dispatch(new CustomProperty(event, "connected"));
                break;

            case 1:
                Throwable throwable = (Throwable) payload;
                // Other throwables are passed over without recording a property.
                if (throwable instanceof BillingOperationException) {
                    Analytics.hub().dispatch(new CustomProperty(event,
                            BillingUtils.describeResponseCode(((BillingOperationException) throwable).getBillingResult().getResponseCode())));
                }
                break;

            default:
                throwable = (Throwable) payload;
                // SLF4J fills the one placeholder with event and logs the trailing throwable with
                // its stack trace.
                ConfigObserver.LOG.error("Error while observing config ({}) changes:\n", event, throwable);
                Analytics.hub().notifyError(throwable);
        }
    }
}
