package app.dispatch2;

import android.content.BroadcastReceiver;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.analytics3.UserActionLogger;
import app.analytics3.WatchingTvLogger;
import app.analytics3.YoutubeOpenedLogger;
import app.events.Heading;
import app.events.UserActionBase;
import app.events.WatchingTvBase;
import app.util.Stopwatch;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * Turns the events of three loggers into analytics events. The kind picks the logger: 0 user
 * action, 1 watching TV, 2 YouTube opened. Kind 13 unregisters a message response receiver from
 * its local broadcast manager (the disposer of Messages.newResponder); kind 8 cancels a log archive
 * packer once an entry was cut at the size limit; kind 21 starts the stopwatch of a playlist sync.
 */
public final class CallbackDispatcher implements Consumer {

    public final Object target;
    public final int kind;

    public CallbackDispatcher(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void accept(Object obj) {
        switch (kind) {
            case 29: {
                // SendBugReportFragment: the report could not be sent; the user is told why.
                android.content.Context context =
                        ((by.rennelor.iptv4atv.ui.main.SendBugReportFragment) target).requireContext();
                app.toast.ToastUtils.showError(context, app.error.ErrorMessage.from((Throwable) obj).format(context));
                return;
            }
            case 0: {
                UserActionLogger logger = (UserActionLogger) target;
                UserActionBase action = (UserActionBase) obj;
                Bundle bundle = new Bundle(3);
                bundle.putString(logger.categoryParam, action.getCategory());
                bundle.putString(logger.actionParam, action.getAction());
                // The label is optional; it is left out when absent.
                if (action.getLabel() != null) {
                    bundle.putString(logger.labelParam, action.getLabel());
                }
                logger.analytics.logEvent(logger.userActionEvent, bundle);
                return;
            }
            case 1: {
                WatchingTvLogger logger = (WatchingTvLogger) target;
                WatchingTvBase watching = (WatchingTvBase) obj;
                Bundle bundle = new Bundle(4);
                bundle.putString(logger.urlParam, watching.getUrl());
                bundle.putString(logger.channelTitleParam, watching.getChannelTitle());
                bundle.putLong(logger.watchingMsParam, watching.getWatchingMs());
                bundle.putLong(logger.bufferingMsParam, watching.getBufferingMs());
                logger.analytics.logEvent(logger.watchingTvEvent, bundle);
                return;
            }
            case 13: {
                ((LocalBroadcastManager) target).unregisterReceiver((BroadcastReceiver) obj);
                return;
            }
            case 8:
                // ArchiveStep: an entry cut at the size limit cancels the packer, so no further
                // entry is written.
                if ((Boolean) obj) {
                    ((java.util.concurrent.atomic.AtomicBoolean) target).set(true);
                }
                return;
            case 21:
                // A playlist sync is subscribed: its stopwatch starts (SyncStarter).
                ((Stopwatch) target).start(false);
                return;
            default: {
                YoutubeOpenedLogger logger = (YoutubeOpenedLogger) target;
                Heading opened = (Heading) obj;
                Bundle bundle = new Bundle(2);
                // subtitle() is the URL and title() the package id, which may be null.
                bundle.putString(logger.youtubeUrlParam, opened.subtitle());
                bundle.putString(logger.youtubePackageIdParam, opened.title());
                logger.analytics.logEvent(logger.youtubeOpenedEvent, bundle);
                return;
            }
        }
    }
}
