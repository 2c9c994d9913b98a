/*
 * Maps an incoming value to an Rx stream for the context menu, with kind choosing the mapping.
 * Kinds 0 and 1 take a lifecycle event: kind 0 asks the session for its current channel, and kind
 * 1 checks the service status at once and then every 15 seconds on the io scheduler. Both streams
 * end at ON_STOP. Any other kind turns a session channel id into an observed channel row, which
 * ContextMenuActions uses on its external player path.
 */
package app.contextmenu.actions;

import static by.rennelor.iptv4atv.ui.context.ContextMenuFragmentContainer.LOG;

import app.appcheck.DispatchingCallbacks;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;
import app.rx.LoggingErrorConsumer;
import app.rx.LoggingErrorConsumerFactory;
import app.analytics3.SwitchFunction;
import app.tvcontent.ChannelPlaybackView;
import app.tvinput.ContextMapper;

import android.content.Context;
import android.media.tv.TvContract;

import androidx.lifecycle.Lifecycle;

import by.rennelor.iptv4atv.tvinput.service.messages.ChannelRequest;
import by.rennelor.iptv4atv.tvinput.service.messages.Messages;
import by.rennelor.iptv4atv.tvinput.tvcontract.db.TvDao;
import by.rennelor.iptv4atv.ui.context.ContextMenuFragmentContainer.ContextMenuFragment;

import java.util.concurrent.TimeUnit;

/**
 * One instance serves one kind; the fragment supplies the context and lifecycle bindings.
 */
public final class ContextMenuMapper implements Function {

    public final int kind;
    public final ContextMenuFragment fragment;

    public ContextMenuMapper(ContextMenuFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final Object apply(Object o) {
        switch (kind) {
            case 0:
                {
                    Lifecycle.Event event = (Lifecycle.Event) o;
                    // Asks the running session for its current channel until the fragment stops
                    final ChannelRequest request = new ChannelRequest(null);
                    final Single response = Messages.request(fragment.requireContext(), request);
                    final SwitchFunction toChannelId = new SwitchFunction(request, 27);
                    // Binding until ON_STOP ends the pending request if the fragment stops before
                    // the session answers.
                    return response.map(toChannelId).compose(fragment.lifecycle.bindUntilEvent(Lifecycle.Event.ON_STOP));
                }
            case 1:
                {
                    Lifecycle.Event event = (Lifecycle.Event) o;
                    final Context context = fragment.requireContext();
                    final TimeUnit unit = TimeUnit.SECONDS;
                    // The io scheduler keeps both the timer ticks and the status checks off the
                    // main thread.
                    final Scheduler scheduler = Schedulers.io();
                    final Context applicationContext = context.getApplicationContext();
                    // Checks the service status right away and then every 15 seconds until the fragment stops
                    final Observable statusTicks = Observable.interval(0L, 15L, unit, scheduler)
                        .switchMapSingle(new ContextMapper(applicationContext, 0));
                    final DispatchingCallbacks onStatus = new DispatchingCallbacks(10);
                    final Observable withStatus = statusTicks.doOnNext(onStatus);
                    final LoggingErrorConsumer errorLogger = LoggingErrorConsumerFactory.create(LOG, "Service status listener", null);
                    // doOnError only logs the error; it still reaches the subscriber, which can
                    // show the failed status.
                    return withStatus.doOnError(errorLogger)
                        .compose(fragment.lifecycle.bindUntilEvent(Lifecycle.Event.ON_STOP));
                }
            default:
                {
                    Long sessionChannelId = (Long) o;
                    // The row is looked up by the incoming session channel id and emitted as
                    // ChannelPlaybackView; anything but a Long throws ClassCastException.
                    return TvDao.observeRow(TvContract.buildChannelUri(sessionChannelId), ChannelPlaybackView.descriptor);
                }
        }
    }
}
