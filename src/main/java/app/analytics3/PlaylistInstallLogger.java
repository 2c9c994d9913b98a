/*
 * Logs playlist installation and the statistics that follow it. The constructor resolves event
 * names, parameter keys and user property names from string resources, plus one literal, and
 * subscribe sends each root event passing the ProgramDetails filter to a CallbackDispatcher with
 * code 19. It is the only logger here that stores the Context itself as a field, so the Context
 * stays reachable after construction. The keys fall into groups for the install event, the
 * automatic update event, the EPG statistics event and two user properties.
 */
package app.analytics3;

import android.content.Context;

import app.dispatch.CallbackDispatcher;
import app.events.ProgramDetails;

import analytics.EventSubscriber;
import analytics.EventsHelper;

import by.rennelor.soltedor.R;

import com.google.firebase.analytics.FirebaseAnalytics;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.internal.functions.Functions;

public final class PlaylistInstallLogger implements EventSubscriber {
    /**
     * Kept for the logger's lifetime: whatever Context is passed in stays referenced as long as
     * this object does.
     */
    public final Context context;
    public final FirebaseAnalytics analytics;
    public final String playlistUrlParam;
    public final String isAutoParam;
    /**
     * A fixed literal rather than a resource string, so translations or resource overrides never
     * change it.
     */
    public final String successValue;
    /**
     * Name of the install event; the keys declared with it are read from the fb_playlist_install_*
     * resources.
     */
    public final String playlistInstallEvent;
    public final String installDurationParam;
    public final String epgResourcesParam;
    /**
     * A prefix, not a full key: it is stored as given, and the constructor does not combine it
     * with anything.
     */
    public final String epgUrlParamPrefix;
    public final String sinceLastParam;
    public final String plEncodingParam;
    public final String plLoadLogoParam;
    public final String plChannelsNumberingParam;
    public final String plLivetvHomeParam;
    /**
     * Name of the automatic update event; its id and reason keys follow, all from
     * fb_playlist_update_auto_* resources.
     */
    public final String autoUpdateEvent;

    public final String autoUpdateIdParam;
    public final String autoUpdateReasonParam;

    /**
     * Name of the EPG install statistics event; the keys that follow come in groups for channels,
     * logos, programs and recordings, and coverage.
     */
    public final String epgInstallStatsEvent;

    /**
     * Channel counter keys, one per outcome, each from its own fb_epg_install_stats_channels_*
     * resource.
     */
    public final String statsChannelsAddedParam;
    public final String statsChannelsUpdatedParam;
    public final String statsChannelsUnchangedParam;
    public final String statsChannelsRemovedParam;
    public final String statsChannelsInvalidParam;
    public final String statsChannelsUnsupportedParam;
    public final String statsChannelsInstalledParam;
    public final String statsChannelsWithCatchupParam;

    /**
     * Logo counter keys, resolved the same way.
     */
    public final String statsLogoAddedParam;
    public final String statsLogoUpdatedParam;
    public final String statsLogoUnchangedParam;
    public final String statsLogoIgnoredParam;
    public final String statsLogoRemovedParam;
    public final String statsLogoFailedParam;

    /**
     * Program counter keys, plus the key for removed recordings.
     */
    public final String statsProgramsAddedParam;
    public final String statsProgramsUpdatedParam;
    public final String statsProgramsUnchangedParam;
    public final String statsProgramsRemovedParam;
    public final String statsProgramsInstalledParam;
    public final String statsRecordingsRemovedParam;

    /**
     * A count key and two percentage keys, going by their resource names.
     */
    public final String statsChannelsGotProgramsParam;
    public final String statsChannelsGotProgramsPctParam;
    public final String statsChannelsGotLogoPctParam;

    /**
     * User property names read from the same resources that UserPropertiesLogger reads, so the two
     * loggers hold identical names for these properties.
     */
    public final String channelsInstalledProperty;
    public final String playlistInstalledOriginProperty;

    /**
     * Every public final field is set here and cannot change later, so a locale change after
     * construction does not update any of these names.
     */
    public PlaylistInstallLogger(Context context, FirebaseAnalytics analytics) {
        this.context = context;
        this.analytics = analytics;
        playlistUrlParam = context.getString(R.string.fb_playlist_install_playlist_url_param);
        isAutoParam = context.getString(R.string.fb_playlist_install_is_auto_param);
        successValue = "success";
        playlistInstallEvent = context.getString(R.string.fb_playlist_install_event);
        installDurationParam = context.getString(R.string.fb_playlist_install_duration_param);
        epgResourcesParam = context.getString(R.string.fb_playlist_install_epg_resources_param);
        epgUrlParamPrefix = context.getString(R.string.fb_playlist_install_epg_url_param_prefix);
        sinceLastParam = context.getString(R.string.fb_playlist_install_since_last_param);
        plEncodingParam = context.getString(R.string.fb_playlist_install_pl_encoding_param);
        plLoadLogoParam = context.getString(R.string.fb_playlist_install_pl_load_logo_param);
        plChannelsNumberingParam = context.getString(R.string.fb_playlist_install_pl_channels_numbering_param);
        plLivetvHomeParam = context.getString(R.string.fb_playlist_install_pl_livetv_home_param);
        autoUpdateEvent = context.getString(R.string.fb_playlist_update_auto_event);
        autoUpdateIdParam = context.getString(R.string.fb_playlist_update_auto_id_param);
        autoUpdateReasonParam = context.getString(R.string.fb_playlist_update_auto_reason_param);

        epgInstallStatsEvent = context.getString(R.string.fb_epg_install_stats);
        statsChannelsAddedParam = context.getString(R.string.fb_epg_install_stats_channels_added_param);
        statsChannelsUpdatedParam = context.getString(R.string.fb_epg_install_stats_channels_updated_param);
        statsChannelsUnchangedParam = context.getString(R.string.fb_epg_install_stats_channels_unchanged_param);
        statsChannelsRemovedParam = context.getString(R.string.fb_epg_install_stats_channels_removed_param);
        statsChannelsInvalidParam = context.getString(R.string.fb_epg_install_stats_channels_invalid_param);
        statsChannelsUnsupportedParam = context.getString(R.string.fb_epg_install_stats_channels_unsupported_param);
        statsChannelsInstalledParam = context.getString(R.string.fb_epg_install_stats_channels_installed_param);
        statsChannelsWithCatchupParam = context.getString(R.string.fb_epg_install_stats_channels_with_catchup_param);

        statsLogoAddedParam = context.getString(R.string.fb_epg_install_stats_logo_added_param);
        statsLogoUpdatedParam = context.getString(R.string.fb_epg_install_stats_logo_updated_param);
        statsLogoUnchangedParam = context.getString(R.string.fb_epg_install_stats_logo_unchanged_param);
        statsLogoIgnoredParam = context.getString(R.string.fb_epg_install_stats_logo_ignored_param);
        statsLogoRemovedParam = context.getString(R.string.fb_epg_install_stats_logo_removed_param);
        statsLogoFailedParam = context.getString(R.string.fb_epg_install_stats_logo_failed_param);

        statsProgramsAddedParam = context.getString(R.string.fb_epg_install_stats_programs_added_param);
        statsProgramsUpdatedParam = context.getString(R.string.fb_epg_install_stats_programs_updated_param);
        statsProgramsUnchangedParam = context.getString(R.string.fb_epg_install_stats_programs_unchanged_param);
        statsProgramsRemovedParam = context.getString(R.string.fb_epg_install_stats_programs_removed_param);
        statsProgramsInstalledParam = context.getString(R.string.fb_epg_install_stats_programs_installed_param);
        statsRecordingsRemovedParam = context.getString(R.string.fb_epg_install_stats_recordings_removed_param);

        statsChannelsGotProgramsParam = context.getString(R.string.fb_epg_install_stats_channels_got_programs_param);
        statsChannelsGotProgramsPctParam = context.getString(R.string.fb_epg_install_stats_channels_got_programs_pct_param);
        statsChannelsGotLogoPctParam = context.getString(R.string.fb_epg_install_stats_channels_got_logo_pct_param);

        channelsInstalledProperty = context.getString(R.string.fb_channels_installed_property);
        playlistInstalledOriginProperty = context.getString(R.string.fb_playlist_installed_origin_property);
    }

    @Override
    public final <T> void subscribe(Observable<T> root) {
        // Only events passing the ProgramDetails filter reach the dispatcher; this logger ignores
        // all other events on root.
        Observable<T> sessions =
                root.filter(EventsHelper.isInstance(ProgramDetails.class));
        // Code 19 goes to app.dispatch.CallbackDispatcher along with this logger; errors go to
        // EventsHelper.ERROR_HANDLER and the Disposable is not stored.
        sessions.subscribe(new CallbackDispatcher(this, 19), EventsHelper.ERROR_HANDLER, Functions.EMPTY_ACTION);
    }
}
