/*
 * Turns channel URIs into TuningInfo and tracks which channel is currently tuned. accept hands a
 * lookup to startTune, which runs it once, times it out after the configured seconds and reports
 * each stage through TuneResultConsumer. The start stage clears currentChannel and emits a
 * TuningEvent, success stores the TuningInfo, and failure emits a PlaybackErrorEvent. Every new
 * tune first disposes the previous tune's subscriptions. loadChannel finds a channel id through
 * the TuneTable cache and through TvDao in parallel and keeps whichever answers first.
 */
package app.tvinput;

import android.content.ContentUris;
import android.content.Context;
import android.media.tv.TvContract;
import android.net.Uri;

import app.functions2.SwitchFunction;
import app.appcheck.DispatchingCallbacks;
import app.core.CallbackRouter;
import app.files.FunctionDispatcher;
import app.functions.BoundFunction;
import app.rx.LoggingErrorConsumer;
import app.rx.LoggingErrorConsumerFactory;
import app.session.SessionError;
import app.tvcontent.ChannelPlaybackView;
import app.tvcontent.ChannelUris;
import app.tvplayer.UriFilter;
import by.rennelor.iptv4atv.tvinput.service.DispatchingConsumer;
import by.rennelor.iptv4atv.tvinput.service.configs.TuneConfig;
import by.rennelor.iptv4atv.tvinput.service.exceptions.InvalidChannelException;
import by.rennelor.iptv4atv.tvinput.tvcontract.db.TvDao;
import tuning.TuningInfo;

import com.google.common.base.Optional;
import com.jakewharton.rxrelay3.BehaviorRelay;
import com.jakewharton.rxrelay3.PublishRelay;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.MaybeSource;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

public final class ChannelTuner implements UriFilter {

    public final Logger logger;
    public final Context context;

    public final BehaviorRelay<TuneConfig> configs;
    public final TuneTable channelCache;
    public final CompositeDisposable disposables = new CompositeDisposable();
    public final PublishRelay<Object> events = PublishRelay.create();
    /**
     * Starts absent, so getCurrentChannel returns null until a tune succeeds.
     */
    public final BehaviorRelay<Optional<TuningInfo>> currentChannel = BehaviorRelay.createDefault(Optional.absent());
    public final PublishRelay tuneEvents;

    public ChannelTuner(
            Context context,
            BehaviorRelay<TuneConfig> tuneConfig,
            TuneTable channelCache,
            PublishRelay<SessionError> tuneEvents,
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
        // An already-tuned URI is only logged: the tune still runs again, and the method returns
        // true for every URI.
        if (currentChannel != null && TvContract.buildChannelUri(currentChannel.getChannelId()).equals(uri)) {
            logger.warn("Already tuned to {}.", currentChannel);
        }
        Single channelUri = Single.just(uri);
        BoundFunction loader = new BoundFunction(this, 15);
        Single tuneTask = channelUri.flatMap(loader);
        // cache() lets the lookup run at most once, however many times startTune's chain
        // subscribes to it.
        startTune(uri, tuneTask.cache());
        return true;
    }

    public final TuningInfo getCurrentChannel() {
        return this.currentChannel.getValue().orNull();
    }

    public final void startTune(
            Uri uri,
            Single provider) {

        CompositeDisposable disposables = this.disposables;
        // Clearing disposes the previous tune's callbacks and timeout warning before the new ones
        // are added. The CompositeDisposable stays usable after clear.
        disposables.clear();

        // Because the result is cached just below, this start callback fires once even though the
        // chain is subscribed twice.
        Single notifying = provider.doOnSubscribe(new TuneResultConsumer(this, uri, 0));
        Single cached = notifying.cache();
        // The zero-millisecond main-thread timer defers the tune to the main looper's next turn.
        // The timeout length is read from configs now, so the relay must already hold a config,
        // and later changes do not affect this tune.
        Observable delay = Observable.timer(0L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread());
        // And now time out a tune task if it takes longer than expected
        Single timed = cached.delaySubscription(delay)
                .timeout(configs.getValue().getTimeoutSec(), TimeUnit.SECONDS, AndroidSchedulers.mainThread());
        Scheduler mainScheduler = AndroidSchedulers.mainThread();
        Single pipeline = timed.observeOn(mainScheduler);

        // Kind 1 handles success; kind 2 handles errors, including the TimeoutException that
        // timeout() raises.
        disposables.add(pipeline.subscribe(
                new TuneResultConsumer(this, uri, 1),
                new TuneResultConsumer(this, uri, 2)));

        // The second subscription feeds the warning path, where errors and timeouts become a plain
        // completion.
        Maybe result = pipeline.toMaybe();
        Maybe completion = result.onErrorComplete();
        SwitchFunction converter = new SwitchFunction(6, this, uri);
        // convert the tune result into the timeout warning completable
        Object converted;
        try {
            converted = converter.apply(completion);
        } catch (Throwable e) {
            // Fatal errors are rethrown unchanged, and others are wrapped as unchecked. startTune
            // then aborts with the main subscription already added.
            Exceptions.throwIfFatal(e);
            throw Exceptions.propagate(e);
        }
        Completable warning = (Completable) converted;
        Action onComplete = Functions.EMPTY_ACTION;
        LoggingErrorConsumer onError =
                LoggingErrorConsumerFactory.create(logger, "tune timeout warning subscription", null);
        Disposable observer =
                warning.subscribe(onComplete, onError);
        disposables.add(observer);
    }

    public final Single<TuningInfo> loadChannel(Uri uri) {

        // parseId returns -1 when the path has no segment and throws when the last segment is not
        // a number.
        final long channelId = ContentUris.parseId(uri);

        if (channelId == -1L) {
            return Single.error(new InvalidChannelException(channelId));
        } else {

            final TuneTable tuneTable = channelCache;
            // Double-checked lock: the channel query starts at most once per TuneTable, on the
            // first load that finds disposable unset.
            if (tuneTable.disposable == null) {
                synchronized (tuneTable) {
                    if (tuneTable.disposable == null) {
                        Single query = ChannelUris.queryChannels(ChannelPlaybackView.descriptor, false, TuneTable.log);
                        Scheduler io = Schedulers.io();
                        Single subscribed = query.subscribeOn(io);
                        TuneConfig config = tuneTable.configs.getValue();
                        Objects.requireNonNull(config);
                        // The query waits config.getTimeoutMillis() on the io scheduler;
                        // requireNonNull fails at once if the table's config relay is empty.
                        Observable delay = Observable.timer(config.getTimeoutMillis(), TimeUnit.MILLISECONDS, io);
                        tuneTable.disposable = subscribed.delaySubscription(delay)
                                .compose(new DispatchingCallbacks(0))
                                .subscribe(
                                        new CacheConsumer(tuneTable, 2),
                                        new CallbackRouter(19));
                    }
                }
            }

            // defer creates the cache lookup per subscription, so it reads the table when the load
            // runs, not when loadChannel is called.
            Maybe cachedChannel = Maybe.defer(new LogFilesCollectTask(tuneTable, channelId, 0))
                    .subscribeOn(Schedulers.computation());
            Maybe channelProvider = cachedChannel.map(new FunctionDispatcher(29));

            Single stored = TvDao.queryChannel(TvContract.buildChannelUri(channelId), ChannelPlaybackView.descriptor);
            Single dispatched = stored.doOnSuccess(new DispatchingConsumer(tuneTable, channelId, 1));
            Maybe storedProvider = dispatched.map(new TvDiagnosticsMapper(0)).toMaybe();
            if (storedProvider == null) {
                throw new NullPointerException("source2 is null");
            }

            // Both sources run concurrently and errors are delayed, so a failing source does not
            // cut off the other.
            Flowable merged = Flowable.fromArray(new MaybeSource[]{channelProvider, storedProvider})
                    .flatMapMaybe((Function) Functions.identity(), true, 2);
            Flowable started = merged.doOnNext(new CallbackRouter(20));
            // firstOrError keeps the first channel from either source. If both finish empty it
            // signals NoSuchElementException; if nothing is emitted and a source failed, it
            // signals that error.
            Single first = started.firstOrError().compose(new DispatchingCallbacks(1));
            Single mapped = first.map(new TvDiagnosticsMapper(1));
            return mapped.map(new ProgramsFunction(2, channelId));
        }
    }
}
