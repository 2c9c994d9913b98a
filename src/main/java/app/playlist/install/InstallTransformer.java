/*
 * Builds the per-item flow used by InstallStep. The upstream is buffered, mapped by the logo
 * result mapper either inline or on the computation scheduler, and then shared between two
 * subscribers. One copy becomes the output. The other feeds a second flow, chosen by
 * BuildFlags.USE_CONTENT_RESOLVER, whose completion is merged into the output and whose errors are
 * suppressed.
 */
package app.playlist.install;

import android.content.ContentResolver;

import app.appcheck.DispatchAdapter;
import device.BuildFlags;
import app.dispatch.CallbackDispatcher;
import app.logo.LogoResultMapper;
import app.functions2.SwitchFunction;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableConverter;
import io.reactivex.rxjava3.core.FlowableTransformer;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.internal.functions.ObjectHelper;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.reactivestreams.Publisher;

public final class InstallTransformer implements FlowableTransformer {
    public final InstallContext installContext;
    public final boolean async;
    public final LogoResultMapper logoResultMapper;

    public InstallTransformer(InstallContext installContext, boolean async, LogoResultMapper logoResultMapper) {
        this.installContext = installContext;
        this.async = async;
        this.logoResultMapper = logoResultMapper;
    }

    @Override
    public Publisher apply(Flowable flowable) {
        InstallContext context = this.installContext;
        int bufferSize = Flowable.bufferSize();
        // Throws IllegalArgumentException if the configured RxJava buffer size is not positive,
        // before any buffer is created.
        ObjectHelper.verifyPositive(bufferSize, "capacity");
        // A bounded buffer: if the upstream outruns the downstream by more than bufferSize items,
        // RxJava signals MissingBackpressureException and cancels the flow.
        Flowable buffered = flowable.onBackpressureBuffer(bufferSize);
        boolean async = this.async;
        LogoResultMapper mapper = this.logoResultMapper;

        FlowableTransformer transformer;
        // Without async the mapper is applied inline. With async it runs through DispatchAdapter
        // on the computation scheduler.
        if (!async) {
            transformer = new CallbackDispatcher(mapper, 0);
        } else {
            Scheduler scheduler = Schedulers.computation();
            transformer = new DispatchAdapter(1, scheduler, mapper);
        }

        // autoConnect(2) subscribes to the buffered source only after two subscribers arrive: the
        // merge below and the second flow built from step. If the second flow never subscribes to
        // step, no item is processed.
        Flowable step = buffered.compose(transformer).publish().autoConnect(2);

        FlowableConverter replyStream;
        // BuildFlags.USE_CONTENT_RESOLVER decides the second flow. It either goes through
        // SwitchFunction kind 9 with this context's ContentResolver and logo logger, or uses the plain
        // type 11 wrapper.
        if (!BuildFlags.USE_CONTENT_RESOLVER) {
            replyStream = new ProcessingFunction(11);
        } else {
            ContentResolver contentResolver = context.context.getContentResolver();
            replyStream = new SwitchFunction(9, contentResolver, context.logoLogger);
        }

        // onErrorComplete turns a failure of the second flow into completion, so it cannot fail
        // the merge; toFlowable yields a Flowable that emits no items and only completes.
        Flowable step2 = ((Completable) step.to(replyStream)).onErrorComplete().toFlowable();
        if (step2 == null) {
            throw new NullPointerException("source2 is null");
        }

        // The output carries only step's items, and it completes when both step and the second
        // flow have completed.
        return Flowable.merge(step, step2);
    }
}
