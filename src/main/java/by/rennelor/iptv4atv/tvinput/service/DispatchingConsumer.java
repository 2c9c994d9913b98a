/*
 * Routes one RxJava Consumer callback to one of four behaviours, chosen by kind. target is the
 * object acted on, and timestamp is a long carried into the chosen branch. Kind 0 reports a
 * Throwable from a SessionPlayerMixin wait, kind 1 records a ChannelPlaybackView in a TuneTable,
 * and kind 2 logs a purge cutoff for ProgramsPurgeOutdatedAction. Any other kind retitles a
 * PlaylistConfigureFragment action. All three fields are fixed at construction, so one instance
 * always takes the same branch.
 */
package by.rennelor.iptv4atv.tvinput.service;

import analytics.Analytics;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidedAction;

import by.rennelor.iptv4atv.ui.setup.PlaylistConfigureFragment;

import app.tvinput.actions.ProgramsPurgeOutdatedAction;

import java.util.concurrent.TimeoutException;

import app.tvinput.TuneTable;

import io.reactivex.rxjava3.functions.Consumer;
import com.google.common.base.Preconditions;
import org.joda.time.format.DateTimeFormat;

import app.tvcontent.ChannelPlaybackView;

/**
 * Consumer shared by several call sites; {@code kind} selects what is done with the value.
 */
public final class DispatchingConsumer implements Consumer {

    /**
     * Not always a time. Kind 1 and the default branch use it as an id (view id, action id), kind
     * 0 puts it into the timeout exception, and kind 2 prints it as epoch milliseconds.
     */
    public final long timestamp;
    /**
     * Must be of the type the chosen kind casts to; otherwise accept throws ClassCastException.
     */
    public final Object target;
    public final int kind;

    public DispatchingConsumer(Object target, long timestamp, int kind) {
        this.kind = kind;
        this.target = target;
        this.timestamp = timestamp;
    }

    @Override
    public final void accept(Object value) {
        switch (kind) {
            case 0: {
                SessionPlayerMixin mixin = (SessionPlayerMixin) target;
                Throwable e = (Throwable) value;
                mixin.logger.warn("Error while waiting for no opened connections\n", e);
                // Only a TimeoutException is wrapped, with timestamp attached; any other error is
                // reported unchanged.
                Throwable error = e instanceof TimeoutException
                        ? new SessionPlayerMixin.SingleConnectionTimeoutException(timestamp, e) : e;
                Analytics.hub().notifyError(error);
                return;
            }
            case 1: {
                TuneTable tuneTable = (TuneTable) target;
                ChannelPlaybackView view = (ChannelPlaybackView) value;
                // The view's id must equal the key it is stored under; a mismatch throws
                // IllegalStateException before the map is touched.
                Preconditions.checkState(view.getId() == timestamp);
                // The put happens while holding the map's own monitor.
                synchronized (tuneTable.levelState) {
                    tuneTable.levelState.put(timestamp, view);
                    return;
                }
            }
            case 2: {
                ProgramsPurgeOutdatedAction purger = (ProgramsPurgeOutdatedAction) target;
                // Joda's print(long) reads timestamp as milliseconds since the epoch and formats
                // it in the default time zone.
                purger.logger.force().debug(
                        "Purging programs older than {}",
                        DateTimeFormat.mediumDateTime().print(timestamp));
                return;
            }
            default: {
                GuidedStepSupportFragment self = (PlaylistConfigureFragment) target;
                String text = (String) value;
                GuidedAction action = self.findActionById(timestamp);
                // The action may no longer be in the fragment; in that case the text is dropped
                // without any change.
                if (action != null) {
                    action.setTitle(text);
                    // Notifies by position, so only that row of the list is rebound.
                    self.notifyActionChanged(self.findActionPositionById(timestamp));
                }
                return;
            }
        }
    }
}
