/*
 * Turns channel data into a Completable that runs one install pass. Type 0 takes an Observable,
 * converts it to a Flowable with MatchStage and runs it through a synchronous InstallTransformer.
 * Any other type takes a Flowable, passes it through CallbackDispatcher kind 3, then through an
 * asynchronous InstallTransformer. Both paths discard the emitted items and log errors with
 * ErrorLogger, using kind 2 or kind 3. The Function entry point and both converter entry points
 * all end in apply(Object).
 */
package app.playlist.install;

import app.channel.CachedChannelMatcher;
import app.channel.ChannelMatcher;
import app.dispatch.CallbackDispatcher;
import app.logo.LogoResultMapper;
import app.logo.LogoStreamFetcher;
import app.logo.tasks.MatchStage;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableConverter;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableConverter;
import io.reactivex.rxjava3.functions.Function;

public final class InstallStep implements Function, ObservableConverter, FlowableConverter {
    public final InstallContext installContext;
    public final ChannelMatcher channelMatcher;
    public final LogoResultMapper logoResultMapper;

    /**
     * Chooses the branch in apply: 0 expects an Observable, and every other value expects a
     * Flowable, so an upstream of the wrong kind fails with ClassCastException.
     */
    public final int type;

    public InstallStep(InstallContext installContext,
                CachedChannelMatcher cachedChannelMatcher,
                LogoStreamFetcher logoResultMapper, int i) {
        this.type = i;
        this.installContext = installContext;
        this.channelMatcher = cachedChannelMatcher;
        this.logoResultMapper = logoResultMapper;
    }

    @Override
    public Object apply(Object obj) {
        switch (this.type) {
            case 0: {
                Observable holder = (Observable) obj;
                InstallContext context = this.installContext;
                // MatchStage kind 0 converts the Observable into a Flowable, so the rest of the
                // path is shared with the other branch.
                Flowable matched = (Flowable) holder.to(
                        new MatchStage(this.channelMatcher, 0));
                InstallTransformer transformer = new InstallTransformer(context, false, this.logoResultMapper);
                Flowable transformed = Flowable.fromPublisher(transformer.apply(matched));
                // ignoreElements leaves the caller with only completion or error; doOnError logs
                // through ErrorLogger kind 2 and still passes the error downstream.
                return transformed.ignoreElements().doOnError(new ErrorLogger(context, 2));
            }
            default: {
                Flowable channels = (Flowable) obj;
                InstallContext context = this.installContext;

                CallbackDispatcher dispatcher = new CallbackDispatcher(this.channelMatcher, 3);
                Flowable dispatched = Flowable.fromPublisher(dispatcher.apply(channels));

                // Passing true selects the computation-scheduler path in InstallTransformer, while
                // type 0 passes false and maps inline.
                InstallTransformer transformer = new InstallTransformer(context, true, this.logoResultMapper);
                Flowable transformed = Flowable.fromPublisher(transformer.apply(dispatched));
                return transformed.ignoreElements().doOnError(new ErrorLogger(context, 3));
            }
        }
    }

    /** Type 0 as a converter ({@code observable.to(...)}): the observable goes to {@link #apply(Object)}. */
    @Override
    public Object apply(Observable upstream) {
        return apply((Object) upstream);
    }

    /** Other types as a converter ({@code flowable.to(...)}): the flowable goes to {@link #apply(Object)}. */
    @Override
    public Object apply(Flowable upstream) {
        return apply((Object) upstream);
    }
}
