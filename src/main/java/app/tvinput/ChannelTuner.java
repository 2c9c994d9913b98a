package app.tvinput;

import android.content.ContentUris;
import android.content.Context;
import android.media.tv.TvContract;
import android.net.Uri;

import app.analytics3.SwitchFunction;
import app.appcheck.DispatchingCallbacks;
import app.core.CallbackRouter;
import app.files.FunctionDispatcher;
import app.functions.BoundFunction;
import app.rx.LoggingErrorConsumer;
import app.rx.LoggingErrorConsumerFactory;
import app.session.SessionError;
import app.tvcontent.ChannelPlaybackView;
import app.tvcontent.ChannelQueries;
import app.tvplayer.UriFilter;
import by.rennelor.iptv4atv.tvinput.service.DispatchingConsumer;
import by.rennelor.iptv4atv.tvinput.service.configs.TuneConfig;
import by.rennelor.iptv4atv.tvinput.service.exceptions.InvalidChannelException;
import by.rennelor.iptv4atv.tvinput.tvcontract.db.TvDao;
import tuning.TuningInfo;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

/**
 * Tunes channels by URI. Each startTune replaces the previous tune's subscriptions, and
 * currentChannel starts empty.
 */
public final class ChannelTuner implements UriFilter {

    public final Logger logger;
    public final Context context;

    public final gg.b_2<TuneConfig> configs;
    public final TuneTable channelCache;
    public final oh.b_2 disposables = new oh.b_2(0);
    public final gg.c_2<Object> eventSubject = new gg.c_2<>();
    public final gg.b_2<rb.i_2<TuningInfo>> currentChannel = gg.b_2.T(rb.a_2.a);
    public final gg.c_2 tuneEvents;

    public ChannelTuner(
            Context context,
            gg.b_2<TuneConfig> tuneConfig,
            TuneTable channelCache,
            gg.c_2<SessionError> tuneEvents,
            Logger logger) {

        this.context = context;
        this.configs = tuneConfig;
        this.channelCache = channelCache;
        this.tuneEvents = tuneEvents;
        this.logger = logger;
    }

    @Override
    public final boolean accept(Uri uri) {
        final TuningInfo currentChannel = getCurrentChannel();
        // Re-tuning to the current channel is only logged, and the tune still runs.
        if (currentChannel != null && TvContract.buildChannelUri(currentChannel.getChannelId()).equals(uri)) {
            logger.warn("Already tuned to {}.", currentChannel);
        }
        bi.r_2 channelUri = mh.c0_2.j(uri);
        BoundFunction loader = new BoundFunction(this, 15);
        bi.n_2 tuneTask = new bi.n_2<>(channelUri, loader);
        startTune(uri, new bi.a_2<>(tuneTask));
        return true;
    }

    public final TuningInfo getCurrentChannel() {
        return this.currentChannel.U().d();
    }

    public final void startTune(
            Uri uri,
            bi.a_2 provider) {

        oh.b_2 disposables = this.disposables;
        // Runs before this tune's subscriptions are added, so work from a previous tune is dropped
        // first.
        disposables.f();

        // The kind 0 consumer logs the start and clears currentChannel. Kinds 1 and 2 below handle
        // the result and the error for the same uri.
        bi.l_2 notifying = new bi.l_2<>(provider, new TuneResultConsumer(this, uri, 0));
        bi.a_2 cached = new bi.a_2<>(notifying);
        zh.z1_2 delay = mh.u_2.M(0L, TimeUnit.MILLISECONDS, nh.b_2.a());
        // And now time out a tune task if it takes longer than expected
        bi.y timed = new bi.e_2<>(cached, delay)
                .o(configs.U().getTimeoutSeconds(), TimeUnit.SECONDS, nh.b_2.a());
        // The timeout is read from the current config on every call, so a config change applies
        // from the next tune.
        mh.b0_2 mainScheduler = nh.b_2.a();
        mh.c0_2 pipeline = new bi.t_2<>(timed, mainScheduler);

        disposables.b(pipeline.l(
                new TuneResultConsumer(this, uri, 1),
                new TuneResultConsumer(this, uri, 2)));

        mh.n_2 result = pipeline.r();
        xh.y completion = new xh.y<>(result);
        SwitchFunction converter = new SwitchFunction(6, this, uri);
        // convert the tune result into the timeout warning completable
        Object converted;
        // Any error from building the warning is rethrown from startTune rather than delivered to
        // a subscriber.
        try {
            converted = converter.apply(completion);
        } catch (Throwable e) {
            jc.b_2.b0(e);
            throw gi.e_2.d(e);
        }
        mh.a_2 warning = (mh.a_2) converted;
        sh.a_2.h_2 onComplete = sh.a_2.c;
        LoggingErrorConsumer onError =
                LoggingErrorConsumerFactory.create(logger, "tune timeout warning subscription", null);
        uh.e_2 observer = new uh.e_2(onComplete, onError);
        warning.a(observer);
        // The warning subscription joins disposables, so the next tune drops it too. Its errors
        // are only logged.
        disposables.b(observer);
    }

    public final mh.c0_2<TuningInfo> loadChannel(Uri uri) {

        // parseId returns -1 when the URI has no last path segment. A non-numeric segment throws
        // instead.
        final long channelId = ContentUris.parseId(uri);

        if (channelId == -1L) {
            return mh.c0_2.i(new InvalidChannelException(channelId));
        } else {

            final TuneTable tuneTable = channelCache;
            // Double-checked start of the channel table load. Only the first caller subscribes,
            // while holding the table's lock.
            if (tuneTable.disposable == null) {
                synchronized (tuneTable) {
                    if (tuneTable.disposable == null) {
                        mh.c0_2 query = ChannelQueries.queryChannels(ChannelPlaybackView.descriptor, false, TuneTable.log);
                        mh.b0_2 io = mi.a_2.b;
                        bi.w_2 subscribed = query.n(io);
                        TuneConfig config = tuneTable.configs.U();
                        Objects.requireNonNull(config);
                        zh.z1_2 delay = mh.u_2.M(config.getTimeoutMillis(), TimeUnit.MILLISECONDS, io);
                        tuneTable.disposable = new bi.e_2<>(subscribed, delay)
                                .g(new DispatchingCallbacks(0))
                                .l(
                                        new CacheConsumer(tuneTable, 2),
                                        new CallbackRouter(19));
                    }
                }
            }

            // The channel is looked up both through the tune table and through the TV provider
            // database, and the two sources are merged.
            xh.b0_2 cachedChannel = new xh.e_2(new LogFilesCollectTask(tuneTable, channelId, 0), 0)
                    .n(mi.a_2.b);
            xh.v_2 channelProvider = new xh.v_2<>(cachedChannel, new FunctionDispatcher(29));

            bi.n_2 stored = TvDao.queryChannel(TvContract.buildChannelUri(channelId), ChannelPlaybackView.descriptor);
            bi.m_2 dispatched = new bi.m_2<>(stored, new DispatchingConsumer(tuneTable, channelId, 1));
            mh.n_2 storedProvider = new bi.s_2<>(dispatched, new TvDiagnosticsMapper(0)).r();
            // The message names this as the second of the two merged sources.
            if (storedProvider == null) {
                throw new NullPointerException("source2 is null");
            }

            mh.h_2 merged = mh.h_2.p(new mh.r_2[]{channelProvider, storedProvider})
                    .m(xh.j0_2.INSTANCE, true, 2, mh.h_2.a);
            wh.l_2 started = new wh.l_2<>(merged, new CallbackRouter(20), sh.a_2.d_3, sh.a_2.c);
            mh.c0_2 first = new wh.p_2<>(started).g(new DispatchingCallbacks(1));
            bi.s_2 mapped = new bi.s_2<>(first, new TvDiagnosticsMapper(1));
            return new bi.s_2<>(mapped, new ProgramsFunction(2, channelId));
        }
    }
}
