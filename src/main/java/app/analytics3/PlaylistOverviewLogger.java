/*
 * Reports an overview of a playlist during setup. The constructor resolves the event name and the
 * parameter keys from fb_setup_playlist_overview_* resources, and subscribe sends root events
 * passing the MediaItem filter to a CallbackDispatcher with code 20.
 */
package app.analytics3;

import android.content.Context;

import app.dispatch.CallbackDispatcher;
import app.events.MediaItem;

import analytics.EventSubscriber;
import analytics.EventsHelper;

import by.rennelor.soltedor.R;

import com.google.firebase.analytics.FirebaseAnalytics;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.internal.functions.Functions;

public final class PlaylistOverviewLogger implements EventSubscriber {

    public final FirebaseAnalytics analytics;
    public final String setupOverviewEvent;
    public final String overviewUrlParam;
    public final String channelsParam;
    /**
     * The epgs key and the EPG prefix key sit side by side; the prefix, like the catchup prefix,
     * is stored as given rather than as a complete key.
     */
    public final String epgsParam;
    public final String epgPrefixParam;

    /**
     * Keys from the logo, has_udp and has_rtp resources.
     */
    public final String logoParam;
    public final String hasUdpParam;
    public final String hasRtpParam;
    public final String catchupPrefixParam;
    /**
     * Key from the catchup_days_max resource, fixed once the constructor returns.
     */
    public final String catchupDaysMaxParam;

    public PlaylistOverviewLogger(Context context, FirebaseAnalytics analytics) {
        this.analytics = analytics;
        setupOverviewEvent = context.getString(R.string.fb_setup_playlist_overview_event);
        overviewUrlParam = context.getString(R.string.fb_setup_playlist_overview_url_param);
        channelsParam = context.getString(R.string.fb_setup_playlist_overview_channels_param);
        epgsParam = context.getString(R.string.fb_setup_playlist_overview_epgs_param);
        epgPrefixParam = context.getString(R.string.fb_setup_playlist_overview_epg_prefix_param);
        logoParam = context.getString(R.string.fb_setup_playlist_overview_logo_param);
        hasUdpParam = context.getString(R.string.fb_setup_playlist_overview_has_udp_param);
        hasRtpParam = context.getString(R.string.fb_setup_playlist_overview_has_rtp_param);
        catchupPrefixParam = context.getString(R.string.fb_setup_playlist_overview_catchup_prefix);
        catchupDaysMaxParam = context.getString(R.string.fb_setup_playlist_overview_catchup_days_max);
    }

    @Override
    public final <T> void subscribe(Observable<T> root) {
        Observable<T> sources =
                root.filter(EventsHelper.isInstance(MediaItem.class));
        // The filter passes events on unchanged; errors go to EventsHelper.ERROR_HANDLER and
        // completion is ignored.
        sources.subscribe(new CallbackDispatcher(this, 20), EventsHelper.ERROR_HANDLER, Functions.EMPTY_ACTION);
    }
}
