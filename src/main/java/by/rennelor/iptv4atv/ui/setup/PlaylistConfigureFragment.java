/*
 * Leanback guided-step screen where a playlist's settings, EPG sources and logo options are edited
 * before an install or update starts. onCreate restores state from saved state or arguments, fills
 * defaults from the playlist overview and remote config, and registers result listeners for the
 * child screens it opens; onSaveInstanceState writes the same keys back through putArguments.
 * rebuildActions regenerates the whole list from playlistSettings, epgResources and the overview,
 * and click handlers replace those fields and call it again. EPG rows, their edit and remove
 * sub-actions and the channel-number options get ids of a base plus a list position or ordering
 * value. An install result held in pendingStats is shown as a summary when the fragment next
 * resumes.
 */
package by.rennelor.iptv4atv.ui.setup;

import static constants.Constants.CHNO_ORDERING_NAMES;

import app.androidtv.DefaultConfigs;
import app.channel.ChannelOrdering;
import app.events.UserAction;
import app.install.InstallationProgressFlow;
import app.iptv.playlist.Channel;
import app.iptv.playlist.Headers;
import app.playlist.PlaylistOverviewBase;
import app.playlist.PlaylistSettings;
import app.playlist.PlaylistSettingsBase;
import app.playlist.install.ChannelStats;
import app.playlist.install.InstallMode;
import app.rx.LoggingErrorConsumerFactory;
import app.setup.EpgAddCallback;
import app.setup.EpgSettingsCallback;
import app.setup.InstallationStatsCallback;
import app.setup.LogosSettingsCallback;
import app.setup.PlaylistConfigureCallback;
import app.setup.PlaylistEncodingCallback;
import app.setup.PlaylistSettingsCallback;
import app.setup.TypesRetrieveCallback;
import app.setup.TypesRetrieveErrorCallback;
import app.sharedconfig.CallbackRunnable;
import app.sharedconfig.SharedConfig;
import app.tvcontent.ChannelTypeView;
import app.tvcontent.ChannelUris;
import app.tvinput.SwitchCallable;
import analytics.Analytics;
import epg.EpgResource;
import epg.EpgUriResource;
import fileaccess.UriMasker;
import genres.GenreMapping;
import genres.GroupExclusionChange;
import genres.GroupIndex;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist.Guidance;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.schedulers.Schedulers;

import by.rennelor.iptv4atv.tvinput.service.DispatchingConsumer;
import by.rennelor.iptv4atv.tvinput.tvcontract.logo.LogosSettings;
import by.rennelor.iptv4atv.ui.BaseFragment;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;


import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableList;

public class PlaylistConfigureFragment extends BaseFragment {

    public static final Logger LOG = LoggerFactory.getLogger("PlaylistConfigureFragment");
    /**
     * Caps how many sample channel numbers describeChannelNumbers joins into one description; it
     * evaluates to 5.
     */
    private static final int PREVIEW_LIMIT = Math.min(5, 5);

    /**
     * Overview of the playlist to be installed.
     */
    private PlaylistOverviewBase playlistOverview;

    /**
     * Remote config handle, read in onCreate for the default Live TV home integration flag.
     */
    private SharedConfig remoteConfig;
    /**
     * Supplies the installation config handed to the install flow, always requested with false
     * here.
     */
    private DefaultConfigs dataCache;

    /**
     * True for a first install and false for an update; it picks the button title and, when not
     * saved, is true exactly when no settings were passed in.
     */
    private boolean installMode;
    private Uri playlistUri;
    /**
     * Immutable settings object: edits go through toBuilder and replace this reference, and every
     * rebuild of the list reads from it.
     */
    public PlaylistSettingsBase playlistSettings;
    /**
     * EPG sources in display order; a source's index is the offset in its configure, edit and
     * remove action ids and the suffix of its result request key.
     */
    public final ArrayList<EpgResource<Uri>> epgResources = new ArrayList<>(4);
    public LogosSettings logosSettings;

    // Installation result waiting to be shown on resume.
    public ChannelStats pendingStats;

    // dynamic actions.
    public static final long ACTION_INSTALL = 101;
    /**
     * Shared by all three section header rows; the action stylist maps this id to its own title
     * view type.
     */
    public static final long ACTION_SETTINGS_TITLE = 102;
    public static final long ACTION_ENCODING = 103;
    private static final long ACTION_GROUPS = 104;
    private static final long ACTION_LOGO_PLAYLIST = 105;
    private static final long ACTION_EPG_ADD = 106;
    private static final long ACTION_LOGOS = 107;

    /**
     * Channel-number option ids are this base plus the ordering value, so ordering 8 becomes id
     * 1108 and back again in onSubGuidedActionClicked.
     */
    private static final long CHNO_ACTION_BASE = 1100;
    /**
     * Maps ordering value to label resource. Insertion order is kept, so the submenu lists 0 to 3,
     * then 8 and 9, then 4 to 7; the keys run 0 to 9 without gaps, which the id range check relies
     * on.
     */
    private static final ImmutableMap<Integer, Integer> CHNO_OPTIONS =
        ImmutableMap
            .<Integer, Integer>builderWithExpectedSize(10)
            .put(0, by.rennelor.soltedor.R.string.iptv_setup_playlist_cfg_playlist_action_chno_auto_1)
            .put(1, by.rennelor.soltedor.R.string.iptv_setup_playlist_cfg_playlist_action_chno_auto_x1)
            .put(2, by.rennelor.soltedor.R.string.iptv_setup_playlist_cfg_playlist_action_chno_auto_xx1)
            .put(3, by.rennelor.soltedor.R.string.iptv_setup_playlist_cfg_playlist_action_chno_auto_xxx1)
            .put(8, by.rennelor.soltedor.R.string.iptv_setup_playlist_cfg_playlist_action_chno_tvg_chno)
            .put(9, by.rennelor.soltedor.R.string.iptv_setup_playlist_cfg_playlist_action_chno_duration)
            .put(4, by.rennelor.soltedor.R.string.iptv_setup_playlist_cfg_playlist_action_chno_auto_0)
            .put(5, by.rennelor.soltedor.R.string.iptv_setup_playlist_cfg_playlist_action_chno_auto_x0)
            .put(6, by.rennelor.soltedor.R.string.iptv_setup_playlist_cfg_playlist_action_chno_auto_xx0)
            .put(7, by.rennelor.soltedor.R.string.iptv_setup_playlist_cfg_playlist_action_chno_auto_xxx0)
            .build();

    /**
     * EPG row ids are base plus index: with sources at positions 0 and 1, rows get 2100 and 2101,
     * edit items 3100 and 3101, remove items 4100 and 4101. The ranges stay apart while fewer than
     * 1000 sources exist.
     */
    private static final long EPG_CONFIGURE_BASE = 2100;
    private static final long EPG_EDIT_BASE = 3100;
    private static final long EPG_REMOVE_BASE = 4100;

    /**
     * Writes the keys that onCreate reads back; the URI is stored as its string form and parsed
     * again there.
     */
    public static void putArguments(
            @NonNull Bundle args,
            @NonNull Uri playlistUri,
            @NonNull PlaylistSettingsBase settings,
            @NonNull PlaylistOverviewBase overview,
            @NonNull List<EpgResource<Uri>> epgResources,
            @NonNull LogosSettings logosSettings) {
        args.putString("arg.playlist.configure.pl.uri", playlistUri.toString());
        args.putParcelable("arg.playlist.configure.pl.overview", overview);
        args.putParcelable("arg.playlist.configure.pl.settings", settings);
        EpgUriResource.writeToBundle(args, "arg.playlist.configure.epgs", epgResources);
        args.putParcelable("arg.playlist.configure.logos", logosSettings);
    }

    /** Same as putArguments; the catalogue passes its EPG list untyped. */
    public static void fillArguments(Bundle args, Uri playlistUri, PlaylistSettingsBase settings,
                                     PlaylistOverviewBase overview, List epgResources, LogosSettings logosSettings) {
        putArguments(args, playlistUri, settings, overview, epgResources, logosSettings);
    }

    @Override
    public void onCreateActions(@NonNull final List<GuidedAction> actions, final Bundle savedInstanceState) {

        final Context context = requireContext();

        // A disabled, info-only, unfocusable placeholder row fills the list until the channel
        // types query answers.
        GuidedAction.Builder builder = new GuidedAction.Builder(context);
        builder.title(by.rennelor.soltedor.R.string.iptv_setup_playlist_cfg_loading);
        builder.enabled(false);
        builder.infoOnly(true);
        builder.focusable(false);
        actions.add(builder.build());

        // Channel types are queried on the IO scheduler and delivered on the main thread, and the
        // subscription is disposed with the fragment lifecycle; success and failure each go to a
        // callback holding this fragment.
        ChannelUris
                .queryChannels(ChannelTypeView.descriptor, false, LOG)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(
                        new TypesRetrieveCallback(this),
                        LoggingErrorConsumerFactory.create(LOG, "channels types", new TypesRetrieveErrorCallback(this))
                );
    }

    @NonNull
    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        return new PlaylistConfigureActionStylist();
    }

    @Override
    public void onCreateButtonActions(@NonNull final List<GuidedAction> outActions, final Bundle savedInstanceState) {
        GuidedAction.Builder builder = new GuidedAction.Builder(requireContext());
        builder.id(ACTION_INSTALL);

        // Install wording when installMode is set, update wording otherwise.
        builder.title(installMode
                ? by.rennelor.soltedor.R.string.iptv_setup_playlist_configuration_install_title
                : by.rennelor.soltedor.R.string.iptv_setup_playlist_configuration_update_title);

        // The install button starts disabled and unfocusable.
        builder.enabled(false);
        builder.focusable(false);

        outActions.add(builder.build());
    }

    @NonNull
    @Override
    public Guidance onCreateGuidance(final Bundle savedInstanceState) {
        String title = getString(by.rennelor.soltedor.R.string.iptv_setup_playlist_configure_title);
        // The description is formatted with the overview's channel count; the breadcrumb is left
        // empty.
        String description = getString(
                by.rennelor.soltedor.R.string.iptv_setup_playlist_configure_description,
                playlistOverview.getChannelsCount());
        String breadcrumb = "";
        Drawable icon = ContextCompat.getDrawable
                (requireContext(), by.rennelor.soltedor.R.drawable.ic_setup_playlist_settings);

        return new Guidance(title, description, breadcrumb, icon);
    }

    @Override
    public void onGuidedActionClicked(final GuidedAction action) {

        if (action.getId() == ACTION_INSTALL) {

            // The flow gets an immutable copy of the EPG list, so later edits to epgResources do
            // not reach a running install.
            Single<ChannelStats> installation = InstallationProgressFlow
                    .createInstallationFlow(this,
                            lifecycleEvents(),
                            InstallMode.INSTALL,
                            dataCache.getInstallationConfig(false),
                            playlistSettings, playlistUri,
                            ImmutableList.copyOf(epgResources), logosSettings);

            // This subscription passes the resulting stats to InstallationStatsCallback and drops
            // errors.
            installation.subscribe(new InstallationStatsCallback(this), Functions.emptyConsumer());

            // This subscription observes on the main thread, runs a CallbackRunnable after success
            // or error, ends with the lifecycle and passes the stats to PlaylistConfigureCallback;
            // errors again reach an empty consumer.
            installation.observeOn(AndroidSchedulers.mainThread()).doAfterTerminate(new CallbackRunnable(this, 15))
                    .compose(bindToLifecycle())
                    .subscribe(
                            new PlaylistConfigureCallback(this),
                            Functions.emptyConsumer()
                    );

        } else {
            if (action.getId() == ACTION_ENCODING) {

                // Opens the encoding picker with the current encoding and UTF-8 as default; its
                // choice returns under the playlist encoding request key registered in onCreate.
                EncodingFragment encodingFragment = EncodingFragment.newInstance(
                        by.rennelor.soltedor.R.string.iptv_setup_playlist_cfg_playlist_action_encoding_title,
                        "result.request.key.encoding.playlist",
                        playlistSettings.getPlaylistEncoding(),
                        /* default value */ "UTF-8");

                GuidedStepSupportFragment.add(getParentFragmentManager(), encodingFragment);

            } else {
                if (action.getId() == ACTION_GROUPS) {

                    // The groups screen also learns whether any EPG source is configured.
                    PlaylistGroupsFragment fragment = PlaylistGroupsFragment.newInstance(
                            playlistOverview,
                            playlistSettings,
                            !epgResources.isEmpty());
                    GuidedStepSupportFragment.add(getParentFragmentManager(), fragment);

                } else if (action.getId() == ACTION_LOGO_PLAYLIST) {

                    // Copies the checkbox state into a rebuilt settings object, then reports the
                    // change as on or off.
                    final boolean value = action.isChecked();
                    PlaylistSettings.Builder builder = playlistSettings.toBuilder();
                    builder.setLoadLogo(action.isChecked());
                    playlistSettings = builder.build();

                    final String action_category =
                            getString(by.rennelor.soltedor.R.string.a_setup_playlist_update_settings_category);

                    final String action_title =
                            getString(by.rennelor.soltedor.R.string.a_setup_playlist_update_settings_load_logo);

                    final String action_value = getString(value ?
                            by.rennelor.soltedor.R.string.a_label_on : by.rennelor.soltedor.R.string.a_label_off);

                    reportUserAction(new UserAction(action_category, action_title, action_value));

                } else if (action.getId() == ACTION_LOGOS) {
                    LogosFragment fragment = LogosFragment.newInstance(logosSettings);
                    GuidedStepSupportFragment.add(getParentFragmentManager(), fragment);

                } else if (action.getId() == ACTION_EPG_ADD) {

                    // A new EPG source starts from null settings and returns under the add request
                    // key that rebuildActions registers.
                    EpgSettingsFragment fragment = EpgSettingsFragment.newInstance("result.request.key.epg.add", null);
                    GuidedStepSupportFragment.add(getParentFragmentManager(), fragment);
                }
            }
        }
    }

    @Override
    public boolean onSubGuidedActionClicked(final GuidedAction action) {
        // Channel-number options: id 1108 gives ordering 8. The range covers only the ten
        // contiguous keys of CHNO_OPTIONS, 1100 to 1109.
        if (action.getId() >= CHNO_ACTION_BASE && action.getId() < CHNO_ACTION_BASE + CHNO_OPTIONS.size()) {

            final int newValue = (int) (action.getId() - CHNO_ACTION_BASE);

            PlaylistSettings.Builder builder = playlistSettings.toBuilder();
            builder.setChannelsNumbersOrdering(newValue);
            playlistSettings = builder.build();

            // CHNO_ORDERING_NAMES is indexed by the same ordering value, so it needs an entry for
            // each key from 0 to 9.
            LOG.debug("Channels numbers ordering switched to: {}", CHNO_ORDERING_NAMES[newValue]);

            final String action_category =
                    getString(by.rennelor.soltedor.R.string.a_setup_playlist_update_settings_category);

            final String action_title =
                    getString(by.rennelor.soltedor.R.string.a_setup_playlist_update_settings_chno_ordering_switched);

            final String action_value = CHNO_ORDERING_NAMES[newValue];

            reportUserAction(new UserAction(action_category, action_title, action_value));

            // update values in existing actions
            rebuildActions();
        } else if (action.getId() >= EPG_REMOVE_BASE && action.getId() < EPG_REMOVE_BASE + epgResources.size()) {
            // Remove ids map to list positions: with three sources, 4101 removes index 1 and later
            // entries shift down, so the rebuild below renumbers every EPG id to match.
            EpgResource<Uri> toRemove = epgResources.remove((int) (action.getId() - EPG_REMOVE_BASE));
            LOG.debug("Removing EPG resource: {}", toRemove);

            final String action_category = getString(by.rennelor.soltedor.R.string.a_setup_epg_update_settings_category);
            final String action_title = getString(by.rennelor.soltedor.R.string.a_setup_epg_update_settings_remove_epg);
            // The reported value is the masked form of the removed URI, and a null mask result
            // throws here.
            final String action_value = Objects.requireNonNull(UriMasker.maskUri(toRemove.getResource())).toString();

            reportUserAction(new UserAction(action_category, action_title, action_value));

            rebuildActions();
        } else if (action.getId() >= EPG_EDIT_BASE && action.getId() < EPG_EDIT_BASE + epgResources.size()) {
            // The edit screen answers under a request key ending in this position, matching the
            // listener registered for that row in rebuildActions.
            int position = (int) (action.getId() - EPG_EDIT_BASE);
            EpgSettingsFragment editEpgFragment = EpgSettingsFragment.newInstance(
                    "result.request.key.epg.configure." + position,
                    epgResources.get(position));

            GuidedStepSupportFragment.add(getParentFragmentManager(), editEpgFragment);
        }
        // Returning true closes the sub-action list after any choice, including ids that match no
        // range.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        remoteConfig = Analytics.remoteConfig();
        dataCache = new DefaultConfigs();

        // Saved state wins over arguments; both carry the same keys because onSaveInstanceState
        // writes them through putArguments.
        final Bundle args = savedInstanceState != null ? savedInstanceState : requireArguments();

        playlistUri = Uri.parse(args.getString("arg.playlist.configure.pl.uri"));
        // The overview is required; a missing one throws here.
        playlistOverview = Objects.requireNonNull(args.getParcelable("arg.playlist.configure.pl.overview"));
        playlistSettings = args.getParcelable("arg.playlist.configure.pl.settings");
        logosSettings = args.getParcelable("arg.playlist.configure.logos");

        // Without a saved flag, the mode is install exactly when no settings were supplied.
        installMode = args.getBoolean("arg.playlist.configure.install.mode", playlistSettings == null);

        if (playlistSettings == null) {
            PlaylistSettings.Builder builder = PlaylistSettingsBase.newBuilder();
            // A new setup defaults to ordering 8, the tag-number option, when the overview
            // previews numbers from tags.
            if (!playlistOverview.getDisplayNumbersFromTagPreview().isEmpty()) {
                builder.setChannelsNumbersOrdering(8);
                LOG.debug("Playlist has channels numbers specified in tags. Pre-select it");
            }

            // Live TV home integration is only set when remote config turns it on; false leaves
            // the builder default untouched.
            final boolean isLiveTvHomeIntegration = remoteConfig.getBoolean("def_playlist_livetv_home_integration");
            if (isLiveTvHomeIntegration) {
                builder.setLiveTvHomeScreenIntegration(isLiveTvHomeIntegration);
                LOG.debug("Forcing LiveTV HOME integration to: {} (remote config)", isLiveTvHomeIntegration);
            }

            final GroupExclusionChange genreMappings;
            // Each group whose name GenreMapping knows maps to a one-genre set and unknown groups
            // are left out; with no groups the empty index is used.
            if (playlistOverview.getGroups().isEmpty()) {
                genreMappings = GroupIndex.EMPTY;
            } else {
                // map each group which has a known genre to that genre
                ImmutableMap.Builder<String, ImmutableSet<String>> mappings = ImmutableMap.builderWithExpectedSize(4);
                for (String group : playlistOverview.getGroups().elementSet()) {
                    String genre = GenreMapping.genreFor(group);
                    if (genre != null) {
                        mappings.put(group, ImmutableSet.of(genre));
                    }
                }
                genreMappings = new GroupExclusionChange(mappings.build());
            }

            if (!genreMappings.getGroupGenres().isEmpty()) {
                // non-empty means at least has a genre for name..
                builder.setGroupsToGenres(genreMappings);

                LOG.debug("Playlist has groups. Automatic genres mapping is pre-populated");
            }

            playlistSettings = builder.build();
            LOG.debug("Starting with default playlist settings built from the playlist overview: {}", playlistSettings);
        }

        // prefer previously selected EPG resources
        List<EpgResource<Uri>> restored = EpgUriResource.readFromBundle(args, "arg.playlist.configure.epgs");
        // A list from state or arguments wins; otherwise each EPG URI found by the overview
        // becomes a resource with null settings.
        if (restored != null) {
            epgResources.addAll(restored);
        } else {
            // otherwise get the default resources...
            ImmutableList.Builder<EpgResource<Uri>> defaults = ImmutableList.builderWithExpectedSize(playlistOverview.getEpgUris().size());
            for (Uri uri : playlistOverview.getEpgUris()) {
                defaults.add((EpgResource<Uri>) EpgResource.create(uri, null));
            }
            epgResources.addAll(defaults.build());

            LOG.debug("Starting with default EPG built from the playlist overview: {}", epgResources);
        }

        // prefer previously created settings
        if (logosSettings == null) {
            // Default logos settings are parsed from the remote config entry with a Moshi adapter,
            // passing the builder-defaults constant.
            logosSettings = (LogosSettings) Analytics.remoteConfig().readConfig(
                    Analytics.moshi().adapter(LogosSettings.class),
                    LogosSettings.DEFAULTS_FROM_BUILDER, "def_logos_settings"
            );

            LOG.debug("Starting with default logos settings: {}", logosSettings);
        }

        // createActions call from superclass would use some properties, so call it at the end
        super.onCreate(savedInstanceState);

        // These listeners are tied to this fragment's lifecycle; the EPG add and per-position
        // configure listeners are set in rebuildActions instead, since their keys follow the list.
        final FragmentManager manager = getParentFragmentManager();
        manager.setFragmentResultListener(
                "result.request.key.encoding.playlist",
                this,
                new PlaylistEncodingCallback(this));

        manager.setFragmentResultListener(
                "result.request.key.logos.settings",
                this,
                new LogosSettingsCallback(this));

        manager.setFragmentResultListener(
                "result.request.key.playlist.settings",
                this,
                new PlaylistSettingsCallback(this)
        );
    }

    private void showInstallationSummary(@NonNull ChannelStats stats) {
        // When the fragment is not added, the summary is dropped and only a warning is logged.
        if (isAdded()) {
            GuidedStepSupportFragment.add(getParentFragmentManager(),
                    // -1: no stack id to return to when done
                    PlaylistInstallationSummaryFragment.newInstance(playlistOverview, stats, -1)
            );
        } else {
            LOG.warn("Fragment manager is dead. Ignore callback");
        }
    }

    /**
     * Replaces the whole list with three sections built from the current fields: playlist
     * settings, EPG sources and general settings. Call it after any change to those fields so
     * descriptions, checked states and position-based ids match.
     */
    public void rebuildActions() {

        final ImmutableList.Builder<GuidedAction> allActionsBuilder = ImmutableList.builderWithExpectedSize(16);
        {
            // settings actions
            final Context context = requireContext();
            final ImmutableList.Builder<GuidedAction> actions = ImmutableList.builderWithExpectedSize(8);

            GuidedAction.Builder builder = new GuidedAction.Builder(context);
            builder.id(ACTION_SETTINGS_TITLE);
            builder.title(by.rennelor.soltedor.R.string.iptv_setup_playlist_cfg_playlist_settings_title);
            builder.enabled(false);
            builder.focusable(false);
            actions.add(builder.build());

            // encoding
            builder = new GuidedAction.Builder(context);
            builder.id(ACTION_ENCODING);
            builder.title(by.rennelor.soltedor.R.string.iptv_setup_playlist_cfg_playlist_action_encoding_title);
            final String encoding = playlistSettings.getPlaylistEncoding();
            Charset encodingCharset;
            try {
                // An illegal or unsupported encoding name falls back to the platform default
                // charset, for display only; the stored setting is not changed.
                encodingCharset = Charset.forName(Objects.requireNonNull(encoding));
            } catch (IllegalCharsetNameException | UnsupportedCharsetException ignore) {
                encodingCharset = Charset.defaultCharset();
            }
            builder.description(encodingCharset.displayName());
            builder.multilineDescription(true);
            builder.icon(by.rennelor.soltedor.R.drawable.ic_setup_settings_action_encoding);
            builder.hasNext(true);
            actions.add(builder.build());

            // groups
            if (!playlistOverview.getGroups().isEmpty()) {
                builder = new GuidedAction.Builder(context);
                builder.id(ACTION_GROUPS);
                builder.title(by.rennelor.soltedor.R.string.iptv_setup_playlist_groups_title);
                builder.description(by.rennelor.soltedor.R.string.iptv_setup_playlist_groups_desc);
                builder.multilineDescription(true);
                builder.icon(by.rennelor.soltedor.R.drawable.ic_setup_settings_action_groups);
                builder.hasNext(true);
                actions.add(builder.build());
            }

            // logos
            if (playlistOverview.getLogoCount() > 0) {
                builder = new GuidedAction.Builder(context);
                builder.id(ACTION_LOGO_PLAYLIST);
                builder.title(getString(by.rennelor.soltedor.R.string.iptv_setup_playlist_cfg_playlist_action_logo_title,
                        playlistOverview.getLogoCount()));
                builder.description(by.rennelor.soltedor.R.string.iptv_setup_playlist_cfg_playlist_action_logo_desc);
                builder.multilineDescription(true);
                builder.checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID);
                builder.checked(playlistSettings.isLoadLogo());
                actions.add(builder.build());
            }

            allActionsBuilder.addAll(actions.build());
        }

        {
            // EPG actions
            final Context context = requireContext();
            // Capacity covers the header, one row per source and the add row.
            final ImmutableList.Builder<GuidedAction> actions = ImmutableList.builderWithExpectedSize(epgResources.size() + 2);

            GuidedAction.Builder builder = new GuidedAction.Builder(context);
            builder.id(ACTION_SETTINGS_TITLE);
            builder.title(by.rennelor.soltedor.R.string.iptv_setup_playlist_configuration_epg_title);
            builder.enabled(false);
            builder.focusable(false);
            actions.add(builder.build());

            FragmentManager fgrManager = getParentFragmentManager();

            // One builder serves every EPG row; id, title, description, sub-actions and icon are
            // set again for each row before build.
            builder = new GuidedAction.Builder(context);
            for (int i = 0, size = epgResources.size(); i < size; i++) {
                EpgResource<Uri> resource = epgResources.get(i);

                final long configureId = EPG_CONFIGURE_BASE + i;
                builder.id(configureId);
                builder.title(context.getString(
                        by.rennelor.soltedor.R.string.iptv_setup_playlist_configuration_epg_action_configure_title, i + 1)
                );
                builder.multilineDescription(true);
                builder.description(resource.getResource().toString());

                GuidedAction.Builder subActionBuilder = new GuidedAction.Builder(context);
                subActionBuilder.id(EPG_EDIT_BASE + i);
                subActionBuilder.title(by.rennelor.soltedor.R.string.iptv_setup_playlist_configuration_epg_action_edit_title);
                subActionBuilder.hasNext(true);
                GuidedAction editEpgAction = subActionBuilder.build();

                subActionBuilder = new GuidedAction.Builder(context);
                subActionBuilder.id(EPG_REMOVE_BASE + i);
                subActionBuilder.title(by.rennelor.soltedor.R.string.iptv_setup_playlist_configuration_epg_action_remove_title);
                GuidedAction removeEpgAction = subActionBuilder.build();

                builder.subActions(ImmutableList.of(editEpgAction, removeEpgAction));

                builder.icon(by.rennelor.soltedor.R.drawable.ic_setup_action_epg);

                // load the EPG title in background
                Single.fromCallable(new SwitchCallable(context, resource)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .compose(bindToLifecycle())
                        .subscribe(
                                new DispatchingConsumer(this, configureId, 3),
                                LoggingErrorConsumerFactory.create(LOG, "epg edit title", null)
                        );

                actions.add(builder.build());

                // Registering the same key on each rebuild replaces the earlier listener for that
                // position.
                fgrManager.setFragmentResultListener(
                        "result.request.key.epg.configure." + i,
                        this,
                        new EpgSettingsCallback(this));
            }

            builder = new GuidedAction.Builder(context);
            builder.id(ACTION_EPG_ADD);
            builder.title(by.rennelor.soltedor.R.string.iptv_setup_playlist_configuration_epg_action_add_title);
            builder.description(by.rennelor.soltedor.R.string.iptv_setup_playlist_configuration_epg_action_add_desc);
            builder.icon(by.rennelor.soltedor.R.drawable.ic_setup_action_epg_add);
            builder.hasNext(true);
            actions.add(builder.build());

            fgrManager.setFragmentResultListener(
                    "result.request.key.epg.add",
                    this,
                    new EpgAddCallback(this)
            );

            allActionsBuilder.addAll(actions.build());
        }

        {
            // general settings
            final Context context = requireContext();
            final ImmutableList.Builder<GuidedAction> actions = ImmutableList.builderWithExpectedSize(8);
            GuidedAction.Builder builder = new GuidedAction.Builder(context);

            builder.id(ACTION_SETTINGS_TITLE);
            builder.title(by.rennelor.soltedor.R.string.iptv_setup_playlist_cfg_general_settings_title);
            builder.enabled(false);
            builder.focusable(false);
            actions.add(builder.build());

            // Sub-actions follow CHNO_OPTIONS order; check set 100 makes them one radio group,
            // checked where the value equals the current ordering.
            ImmutableList.Builder<GuidedAction> subActions = ImmutableList.builderWithExpectedSize(CHNO_OPTIONS.size());

            for (Map.Entry<Integer, Integer> option : CHNO_OPTIONS.entrySet()) {
                int ordinal = option.getKey();

                builder = new GuidedAction.Builder(context);
                builder.id(CHNO_ACTION_BASE + ordinal);
                builder.title(getString(option.getValue()));
                builder.checkSetId(100);
                builder.checked(playlistSettings.getChannelsNumbersOrdering() == ordinal);

                // Options 8 and 9 stay disabled and info-only when their preview is empty, and get
                // a sample description otherwise.
                if (ordinal == 8 || ordinal == 9) {
                    // numbers taken from the playlist are available only if the playlist has them
                    boolean hasTvgChno = ordinal == 8
                            ? !playlistOverview.getDisplayNumbersFromTagPreview().isEmpty()
                            : !playlistOverview.getDisplayNumbersFromDurationPreview().isEmpty();

                    builder.enabled(hasTvgChno);
                    builder.infoOnly(!hasTvgChno);
                    if (hasTvgChno) {
                        builder.description(describeChannelNumbers(ordinal, playlistOverview));
                    }
                }

                subActions.add(builder.build());
            }

            // The parent row has no id of its own; its description previews the currently chosen
            // ordering.
            builder = new GuidedAction.Builder(context);
            builder.title(by.rennelor.soltedor.R.string.iptv_setup_playlist_cfg_playlist_action_chno_title);
            builder.description(
                    describeChannelNumbers(playlistSettings.getChannelsNumbersOrdering(), playlistOverview)
            );
            builder.icon(by.rennelor.soltedor.R.drawable.ic_setup_settings_action_channel_numbers);
            builder.subActions(subActions.build());

            actions.add(builder.build());

            builder = new GuidedAction.Builder(context);
            builder.id(ACTION_LOGOS);
            builder.title(by.rennelor.soltedor.R.string.iptv_setup_playlist_cfg_general_logo_title);
            builder.description(by.rennelor.soltedor.R.string.iptv_setup_playlist_cfg_general_logo_desc);
            builder.multilineDescription(true);
            builder.icon(by.rennelor.soltedor.R.drawable.ic_setup_action_logos);
            builder.hasNext(true);
            actions.add(builder.build());

            allActionsBuilder.addAll(actions.build());
        }

        // Replaces every earlier action, including the loading placeholder.
        setActions(allActionsBuilder.build());
    }

    /**
     * Builds a comma-separated sample of channel numbers for an ordering value. For 8 or 9 it
     * takes the first entries of the tag or duration preview, at most five; a preview of 7 values
     * yields 5.
     */
    public static String describeChannelNumbers(int tvgChnoModeOrAlphabet, PlaylistOverviewBase playlistOverview) {

        List<String> values;
        if (tvgChnoModeOrAlphabet == 8 || tvgChnoModeOrAlphabet == 9) {
            List<String> preview = tvgChnoModeOrAlphabet == 9
                    ? playlistOverview.getDisplayNumbersFromDurationPreview()
                    : playlistOverview.getDisplayNumbersFromTagPreview();

            values = preview.subList(0, Math.min(preview.size(), PREVIEW_LIMIT));
        } else {

            // Any other value uses that ordering's sort key provider, one key per channel up to
            // five; an overview with 3 channels yields 3 keys.
            ChannelOrdering.SortKeyProvider sortKeyProvider = ChannelOrdering.forKind(tvgChnoModeOrAlphabet);

            int min = Math.min(PREVIEW_LIMIT, playlistOverview.getChannelsCount());
            ImmutableList.Builder<String> valuesBuilder = ImmutableList.builderWithExpectedSize(min);
            for (int i = 0; i < min; i++) {
                // Each key comes from an identical placeholder channel numbered -1, and a null key
                // throws.
                final Channel dummyChannel =
                        new Channel(-1.0F, null,
                                "dummy", "http://dummy.com",
                                null,
                                ImmutableList.of(), null, null,
                                Headers.EMPTY, Headers.EMPTY);

                valuesBuilder.add(Objects.requireNonNull(sortKeyProvider.sortKey(dummyChannel)));
            }
            values = valuesBuilder.build();
        }

        return TextUtils.join(", ", values);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The field is cleared before showing, so a pending result is shown once.
        final ChannelStats stats = pendingStats;
        if (stats != null) {
            LOG.debug("There is pending result: [{}]. Process it", stats);
            pendingStats = null;
            showInstallationSummary(stats);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // The keys match the arguments, so onCreate restores from either source the same way.
        putArguments(outState, playlistUri, playlistSettings, playlistOverview, epgResources, logosSettings);
        outState.putBoolean("arg.playlist.configure.install.mode", installMode);
    }

    /** Shows the summary of a finished installation at once. */
    public void applyChannelStats(@NonNull ChannelStats stats) {
        showInstallationSummary(stats);
    }
}
