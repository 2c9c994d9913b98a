/*
 * Collects the installation settings for a parsed IPTV playlist: text encoding, group handling,
 * channel numbering, logo loading, Live TV home integration and the list of EPG sources. The TV
 * input, playlist uri, overview and EPG list arrive through a Bundle, and the same keys are
 * written back on state saving. When actions are first requested, a loading row is shown while
 * saved or default settings and the broadcast types of installed channels are loaded
 * asynchronously, and then the full action list is built. Each click replaces the immutable
 * settings with an edited copy, and child screens report back through onActivityResult using
 * request codes. Install runs PlaylistInstaller.configure and opens a summary screen, or defers it
 * to onResume through pendingResult.
 */
package by.rennelor.iptv4atv.tvinput.ui.setup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.recyclerview.widget.RecyclerView;

import by.rennelor.iptv4atv.R;
import by.rennelor.iptv4atv.tvinput.ui.BaseFragment;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.completable.CompletableFromSingle;
import io.reactivex.schedulers.Schedulers;

import lib.core.analytics.Reporter;
import lib.core.analytics.events.AnalyticsEvent;
import lib.core.config.RemoteConfig;
import lib.core.errors.ErrorMessages;
import lib.core.iptv.playlist.PlaylistSettingsLoader;
import lib.core.iptv.playlist.install.PlaylistInstaller;
import lib.core.iptv.playlist.install.TvInputValue;
import lib.core.iptv.playlist.install.TvInputs;
import lib.core.iptv.playlist.model.ConfigureMode;
import lib.core.iptv.playlist.model.ConfigureResult;
import lib.core.iptv.playlist.model.SavedPlaylist;
import lib.core.iptv.playlist.model.SavedPlaylistValue;
import lib.core.iptv.playlist.model.channels.ChannelFilter;
import lib.core.iptv.playlist.model.channels.ChannelFilters;
import lib.core.iptv.playlist.model.channels.InstalledChannels;
import lib.core.iptv.playlist.model.epg.EpgResource;
import lib.core.iptv.playlist.model.epg.EpgResourceParcel;
import lib.core.iptv.playlist.model.epg.EpgResourceParcelImpl;
import lib.core.iptv.playlist.model.epg.EpgResourceParcelValue;
import lib.core.iptv.playlist.model.epg.EpgResourceValue;
import lib.core.iptv.playlist.model.genres.GenresMapping;
import lib.core.iptv.playlist.model.numbering.ChannelNumberingStrategy;
import lib.core.iptv.playlist.model.settings.PlaylistOverview;
import lib.core.iptv.playlist.model.settings.PlaylistOverviewValue;
import lib.core.iptv.playlist.model.settings.PlaylistSettings;
import lib.core.iptv.playlist.model.settings.PlaylistSettingsValue;
import lib.core.iptv.storage.PlaylistStorage;
import lib.core.iptv.tracking.labels.ChannelNumberingLabels;
import lib.core.media.model.Broadcast;
import lib.core.privacy.Anonymizer;
import lib.core.rx.errors.RxErrors;
import lib.core.services.Services;
import lib.core.text.Encodings;
import lib.core.ui.toast.Toasts;
import lib.core.utils.Assert;
import lib.core.utils.UriNames;

import support.playlist.PlaylistHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CancellationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This {@link PlaylistConfigureFragment} configures parsed IPTV playlist for installation.
 */
public class PlaylistConfigureFragment extends BaseFragment {

    public static final Logger LOG = LoggerFactory.getLogger("PlaylistConfigureFragment");

    /**
     * All bundle keys share this prefix, and writeArguments, onCreate and onSaveInstanceState must
     * agree on them, because the saved state reuses the argument layout.
     */
    private static final String ARG_PREFIX = "arg.playlist.configure";
    private static final String ARG_TV_INPUT_ID = ARG_PREFIX + ".tv_input_id";
    private static final String ARG_URI = ARG_PREFIX + ".uri";
    private static final String ARG_OVERVIEW = ARG_PREFIX + ".overview";
    private static final String ARG_EPGS = ARG_PREFIX + ".epgs";

    /**
     * Evaluates to 5 and caps how many sample numbers describeSelection puts in a preview string.
     */
    public static final int MAX_PREVIEW_ITEMS = Math.min(5, 5);

    /**
     * Read in loadPlaylistSettings for the Live TV home default, and shared with settingsLoader
     * along with the reporter.
     */
    public final RemoteConfig remoteConfig = Services.remoteConfig();
    public final Reporter reporter = Services.reporter();

    /**
     * Built at construction from the same remote config and reporter instances as the fields
     * above.
     */
    public final PlaylistSettingsLoader settingsLoader = new PlaylistSettingsLoader(
            remoteConfig,
            Services.storage(),
            reporter
    );

    // common actions
    private static final long ACTION_SETTINGS_INSTALL = 100L;
    /**
     * Top-level action ids; every value fits in an int, which the click switch relies on when it
     * casts the long id.
     */
    private static final long ACTION_SETTINGS_ENCODING = 1000L;
    private static final long ACTION_SETTINGS_GROUPS = 1001L;
    private static final long ACTION_SETTINGS_LOGO = 1002L;
    private static final long ACTION_SETTINGS_HOME_LIVETV = 1003L;
    /**
     * Id of the row that opens EpgSettingsFragment to add a new EPG source; its result returns
     * under CONFIGURE_REQUEST_BROADCAST.
     */
    private static final long ACTION_GROUP__SETTINGS_EPG = 1300L;

    // channel numbering options get ids ACTION_CHNO_BASE + numbering type
    private static final int ACTION_CHNO_BASE = 1100;

    // channel numbering types with special preview
    private static final int CHNO_TVG_CHNO = 8;
    /**
     * Types 8 and 9 preview values taken directly from the overview's tvgChannelNumbers and
     * durations lists instead of values produced by a numbering strategy.
     */
    private static final int CHNO_DURATION = 9;

    // check set id of channel numbering options
    private static final int ACTION_CHNO_DESCRIPTION = 1200;

    // EPG resource actions get ids base + resource index
    private static final int ACTION_EPG_EDIT_BASE = 1400;
    /**
     * Edit ids for indices 0 to 99 fall in 1400–1499, and the remove ids start at 1500, so each id
     * range is checked against the current list size before use.
     */
    private static final int ACTION_EPG_REMOVE_BASE = 1500;

    /**
     * Codes passed to setTargetFragment for the child screens; onActivityResult dispatches on
     * them, and EPG edits use CONFIGURE_REQUEST_EPG plus the resource index.
     */
    private static final int CONFIGURE_REQUEST_ENCODING = 2000;
    private static final int CONFIGURE_REQUEST_GROUPS = 2001;
    private static final int CONFIGURE_REQUEST_BROADCAST = 2002;
    // request codes for EPG resources edit are base + resource index
    private static final int CONFIGURE_REQUEST_EPG = 2100;

    /**
     * Restored in onCreate from the saved state or the arguments, and written back in
     * onSaveInstanceState.
     */
    public TvInputs.Input tvInputId;
    public Uri uri;
    public PlaylistOverview overview;
    /**
     * List position is the index baked into the EPG edit and remove action ids and into the edit
     * request codes, so any insertion or removal needs buildActions to renumber them.
     */
    public ArrayList<EpgResource<Uri>> epgResources = new ArrayList<>();

    /**
     * Stays null until loadPlaylistSettings runs; each later change replaces it with a rebuilt
     * copy, never an in-place edit.
     */
    public PlaylistSettings settings;
    /**
     * Filled from the installed channels query; empty means no installed channels reported a type,
     * and the home Live TV toggle then skips its replacement warning.
     */
    public ImmutableSet<String> channelTypes = ImmutableSet.of();

    // it is not null if cached configure result was consumed once, but UI is not ready yet to display it.
    public ConfigureResult pendingResult;

    /**
     * Maps a channel numbering type to its label string resource; ImmutableMap keeps insertion
     * order, so the numbering submenu lists keys as 0, 1, 2, 3, 8, 9, 4, 5, 6, 7.
     */
    public static final ImmutableMap<Integer, Integer> CHNO_OPTIONS;

    static {
        // The expected size of 10 matches the ten entries put below, which are also the ten ids
        // accepted by onSubGuidedActionClicked, 1100 to 1109.
        final ImmutableMap.Builder<Integer, Integer> options = ImmutableMap.builderWithExpectedSize(10);
        options.put(0, R.string.iptv_setup_playlist_cfg_playlist_action_chno_auto_1);
        options.put(1, R.string.iptv_setup_playlist_cfg_playlist_action_chno_auto_x1);
        options.put(2, R.string.iptv_setup_playlist_cfg_playlist_action_chno_auto_xx1);
        options.put(3, R.string.iptv_setup_playlist_cfg_playlist_action_chno_auto_xxx1);
        options.put(8, R.string.iptv_setup_playlist_cfg_playlist_action_chno_tvg_chno);
        options.put(9, R.string.iptv_setup_playlist_cfg_playlist_action_chno_duration);
        options.put(4, R.string.iptv_setup_playlist_cfg_playlist_action_chno_auto_0);
        options.put(5, R.string.iptv_setup_playlist_cfg_playlist_action_chno_auto_x0);
        options.put(6, R.string.iptv_setup_playlist_cfg_playlist_action_chno_auto_xx0);
        options.put(7, R.string.iptv_setup_playlist_cfg_playlist_action_chno_auto_xxx0);
        CHNO_OPTIONS = options.build();
    }

    /**
     * Serialises the screen inputs into args; each EPG resource must be an EpgResourceValue, or
     * the cast throws ClassCastException, and it is re-wrapped as a parcelable. A null epgs leaves
     * the key absent, which onCreate reads differently from an empty list.
     */
    public static void writeArguments(@NonNull Bundle args,
                                      @NonNull TvInputs.Input tvInputId,
                                      @NonNull Uri uri,
                                      @NonNull PlaylistOverview overview,
                                      @Nullable List<EpgResource<Uri>> epgs) {
        args.putParcelable(ARG_TV_INPUT_ID, tvInputId);
        args.putString(ARG_URI, uri.toString());
        args.putParcelable(ARG_OVERVIEW, overview);
        if (epgs != null) {
            // A non-null but empty list still produces an empty parcelable list under ARG_EPGS.
            ArrayList<EpgResourceParcel> args_epgs = new ArrayList<>(epgs.size());
            for (EpgResource<Uri> epg : epgs) {
                final EpgResourceValue value = (EpgResourceValue) epg;
                args_epgs.add(new EpgResourceParcelImpl((Uri) value.uri, value.settings));
            }
            args.putParcelableArrayList(ARG_EPGS, args_epgs);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        // Saved state wins over the arguments because onSaveInstanceState writes the current EPG
        // list, so the user's additions and removals survive recreation.
        final Bundle source = savedInstanceState != null ? savedInstanceState : getArguments();
        Assert.notNull(source);

        tvInputId = source.getParcelable(ARG_TV_INPUT_ID);
        Assert.notNull(tvInputId);

        // The uri travels as a string and is parsed back here; loadPlaylistSettings later compares
        // it with the saved playlist uri by equals.
        uri = Uri.parse(source.getString(ARG_URI));
        overview = source.getParcelable(ARG_OVERVIEW);
        Assert.notNull(overview);

        @Nullable final ArrayList<EpgResourceParcel> args_epgs = source.getParcelableArrayList(ARG_EPGS);
        @Nullable List<EpgResource<Uri>> resources = null;
        // Any stored list, even an empty one, is taken as is, so after the user removes every EPG
        // source a restored screen stays empty instead of falling back to the overview's uris.
        if (args_epgs != null) {
            ImmutableList.Builder<EpgResource<Uri>> temp = ImmutableList.builderWithExpectedSize(args_epgs.size());
            for (EpgResourceParcel args_epg : args_epgs) {
                final EpgResourceParcelValue value = (EpgResourceParcelValue) args_epg;
                temp.add(EpgResource.create(value.uri, value.settings));
            }
            resources = temp.build();
        }

        if (resources != null) {
            epgResources.ensureCapacity(resources.size());
            epgResources.addAll(resources);
        } else {
            // no fetched EPG uris. Try at least url from overview
            ImmutableList<Uri> epg = ((PlaylistOverviewValue) overview).epgUris;
            // Reached only when no list was stored at all; each overview EPG uri becomes a
            // resource with null settings.
            if (!epg.isEmpty()) {
                epgResources.ensureCapacity(epg.size());
                for (Uri uri : epg) {
                    epgResources.add(EpgResource.create(uri, null));
                }
            }
        }

        // The superclass is called only after the fields are filled, so anything it triggers
        // during creation already sees tvInputId, uri, overview and the EPG list.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A configure result that arrived while the screen could not show it is displayed here,
        // through the same summary screen that showSummary opens.
        if (pendingResult != null) {
            LOG.debug("There is pending result: [{}]. Process it", pendingResult);
            final ConfigureResult result = pendingResult;
            // The field is cleared before the summary is added, so a later onResume does not open
            // it a second time.
            pendingResult = null;

            // With no fragment manager the result is dropped after a warning, the same handling as
            // in showSummary.
            final FragmentManager wasLoadedFragmentManager = getFragmentManager();
            if (wasLoadedFragmentManager != null) {
                GuidedStepSupportFragment.add(wasLoadedFragmentManager, PlaylistInstallationSummaryFragment.newInstance(tvInputId, result, overview, false));
            } else {
                LOG.warn("Fragment manager is dead. Ignore callback");
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Runs after the superclass saves its own state and reuses the argument layout, so
        // onCreate can read either bundle the same way.
        writeArguments(bundle, tvInputId, uri, overview, epgResources);
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        // The guidance text is formatted with the overview's channel count; the breadcrumb is an
        // empty string.
        final String description = getString(R.string.iptv_setup_playlist_configure_description,
                ((PlaylistOverviewValue) overview).channelsCount
        );

        final Drawable icon = requireContext().getDrawable(R.drawable.ic_setup_playlist_settings);
        return new GuidanceStylist.Guidance(getString(R.string.iptv_setup_playlist_configure_title), description, "", icon);
    }

    /**
     * Shows a single loading row at once, then asynchronously loads the settings and the installed
     * channel types and rebuilds the action list when both finish; on failure it reports the
     * error, shows a toast and turns to the fragment manager.
     */
    @Override
    public void a(@NonNull List<GuidedAction> actions,
                  Bundle savedInstanceState) {

        // This row is the only action until loading finishes, and buildActions later replaces the
        // list with the full set.
        GuidedAction.Builder subtitle;
        final Context context = requireContext();
        {
            subtitle = new GuidedAction.Builder(context);
            subtitle.d(R.string.iptv_setup_playlist_cfg_loading);
            subtitle.c(false);
            subtitle.f(true);
            subtitle.d(false);
        }
        actions.add(subtitle.b());

        // Queries the broadcast types of all installed channels and caches them in channelTypes as
        // a side effect, for the warning shown by the home Live TV toggle.
        final Single<List<String>> getPreviousTypes =
                InstalledChannels.queryBroadcastTypes(InstalledChannels.DEFAULT, ChannelFilters.ALL, LOG)
                        .b(x -> {
                            channelTypes = ImmutableSet.copyOf(x);
                            LOG.debug("Got broadcast types for installed channels: {}", TextUtils.join(", ", channelTypes));
                        });

        // loadPlaylistSettings runs first and the broadcast-type query is chained after it, so
        // settings is assigned before the success handler builds actions from it.
        Completable.fromAction(this::loadPlaylistSettings)
            .a(new CompletableFromSingle<>(getPreviousTypes))
            .a(bindToLifecycle())
            .b(Schedulers.c)
            .a(AndroidSchedulers.mainThread()).subscribe(() -> {
                // Needs settings to be non-null, which loadPlaylistSettings guarantees on every
                // path that returns without an exception.
                buildActions();

                // loading is done: enable install button
                final int installPosition = c(ACTION_SETTINGS_INSTALL);
                // The install button is found by its id ACTION_SETTINGS_INSTALL among the button
                // actions added in the b(subActions) override, not among the rows built above.
                final GuidedAction install = installPosition >= 0 ? k.get(installPosition) : null;
                install.a(true);
                install.a(32, 32);

                // The same id is looked up again for the adapter notification, and only that one
                // position is redrawn, and only when the adapter exists.
                final int changedPosition = c(ACTION_SETTINGS_INSTALL);
                final RecyclerView.Adapter adapter = h;
                if (adapter != null) {
                    adapter.notifyItemRangeChanged(changedPosition, 1, null);
                }
            }, throwable -> {
                // A CancellationException is only logged at debug level, with no report, toast or
                // navigation.
                if (throwable instanceof CancellationException) {
                    LOG.debug("Playlist settings preparation was cancelled due lifecycle");
                } else {
                    LOG.error("Got error while preparing for playlist settings\n", throwable);

                    // Every other failure is reported, shown as a localized toast built by
                    // ErrorMessages, and followed by a call on the fragment manager.
                    reporter.report(throwable);

                    final Context context1 = requireContext();
                    Toasts.showMessage(context1,
                            ErrorMessages.from(throwable).message(context1)
                    );
                    // Throws NullPointerException instead if the fragment is no longer attached to
                    // a fragment manager.
                    Objects.requireNonNull(getFragmentManager()).e();
                }
            });
    }

    /**
     * Fills settings either from the saved playlist, when its uri equals this screen's uri, or
     * from defaults derived from the overview and remote config. Example: a saved playlist with
     * another uri is ignored and the default path runs.
     */
    public final void loadPlaylistSettings() {

        // first time here? collect saved settings then, if possible.

        final SavedPlaylist playlistSettings = PlaylistStorage.loadSaved(requireContext());
        // Saved settings are reused only for the same playlist uri; a missing saved playlist or a
        // different uri leads to fresh defaults.
        if (playlistSettings != null && ((SavedPlaylistValue) playlistSettings).uri.equals(uri)) {
            settings = ((SavedPlaylistValue) playlistSettings).settings;
            LOG.debug("Using saved playlist settings: {}", settings);

            // setup default auto-mapping in case when:
            // 1. There are no automapping explicitly selected
            // 2. The playlist has groups
            if (((PlaylistSettingsValue) settings).genresMapping.isEmpty()
                    && !((PlaylistOverviewValue) overview).groups.isEmpty()) {

                // The auto mapping is computed from the overview's groups and applied only when it
                // is non-empty, so a saved empty mapping is kept if nothing can be derived.
                final GenresMapping automapping = PlaylistHelpers.autoGenresMapping(overview);
                if (!automapping.isEmpty()) {

                    final PlaylistSettingsValue.Builder updated =
                            (PlaylistSettingsValue.Builder) settings.toBuilder();
                    updated.genresMapping(automapping);

                    settings = updated.build();
                    LOG.debug("Playlist has groups. Automatic genres mapping is pre-populated: {}", automapping);
                }
            }
            // Returning here keeps the remote config and tvg numbering defaults below from
            // overriding what the user saved earlier.
            return;
        }
        LOG.debug("No playlist settings found");

        // nothing has been found. Setup some defaults to show to user.

        final PlaylistSettings.Builder defaultSettings = PlaylistSettings.builder();

        // Pre-selects tvg channel numbering (type 8) only when the playlist carries any tvg
        // channel numbers; otherwise the builder's own default numbering stays.
        if (!((PlaylistOverviewValue) overview).tvgChannelNumbers.isEmpty()) {
            // use channel numbers if there are any tvg_channels
            ((PlaylistSettingsValue.Builder) defaultSettings).channelNumbering(CHNO_TVG_CHNO);
            LOG.debug("Playlist has channels numbers specified in tags. Pre-select it");
        }

        // The builder is touched only when the remote flag is false, so with true the homeLiveTv
        // value is whatever PlaylistSettings.builder() starts with.
        final boolean isHomeLiveTvEnabled = remoteConfig.getBoolean("def_playlist_livetv_home_integration");
        if (!isHomeLiveTvEnabled) {
            ((PlaylistSettingsValue.Builder) defaultSettings).homeLiveTv(isHomeLiveTvEnabled);
            LOG.debug("Forcing LiveTV HOME integration to: {} (remote config)", isHomeLiveTvEnabled);
        }

        // Unlike the saved path, no groups check is made here; an empty mapping result is simply
        // not set.
        final GenresMapping automapping = PlaylistHelpers.autoGenresMapping(overview);
        if (!automapping.isEmpty()) {
            ((PlaylistSettingsValue.Builder) defaultSettings).genresMapping(automapping);
            LOG.debug("Playlist has groups. Automatic genres mapping is pre-populated");
        }

        // Builds the immutable settings that every later edit copies through toBuilder.
        settings = ((PlaylistSettingsValue.Builder) defaultSettings).build();
        LOG.debug("Starting with default: {}", settings);
    }

    /**
     * Rebuilds the whole action list from settings, overview and epgResources in two sections,
     * playlist settings and then EPG sources. Ids depend on list positions, so it is called again
     * after every change that alters a description or an EPG index.
     */
    public final void buildActions() {
        // The expected size is only a capacity hint; the real count depends on groups, logos and
        // the number of EPG resources.
        final ImmutableList.Builder<GuidedAction> allActions = ImmutableList.builderWithExpectedSize(16);
        {
            final Context context = requireContext();
            final ImmutableList.Builder<GuidedAction> actions = ImmutableList.builderWithExpectedSize(8);
            {
                // header

                final GuidedAction.Builder header = new GuidedAction.Builder(context);

                header.d(R.string.iptv_setup_playlist_cfg_playlist_settings_title);
                header.c(false);
                header.d(false);
                actions.add(header.b());
            }
            {
                // encoding

                final GuidedAction.Builder encoding = new GuidedAction.Builder(context);

                // The description shows the charset display name derived from settings.encoding,
                // and onActivityResult updates it after the encoding screen returns.
                encoding.b = ACTION_SETTINGS_ENCODING;
                encoding.d(R.string.iptv_setup_playlist_cfg_playlist_action_encoding_title);
                encoding.e = Encodings.charsetOf(((PlaylistSettingsValue) settings).encoding).displayName();
                encoding.g(true);

                encoding.c(R.drawable.ic_setup_settings_action_encoding);
                encoding.e(true);

                actions.add(encoding.b());
            }
            // The groups row appears only when the overview lists groups, so
            // ACTION_SETTINGS_GROUPS can only be clicked for such playlists.
            if (!((PlaylistOverviewValue) overview).groups.isEmpty()) {
                // groups
                final GuidedAction.Builder groups = new GuidedAction.Builder(context);

                groups.b = ACTION_SETTINGS_GROUPS;
                groups.d(R.string.iptv_setup_playlist_groups_title);
                groups.b(R.string.iptv_setup_playlist_groups_desc);
                groups.g(true);

                groups.c(R.drawable.ic_setup_settings_action_groups);
                groups.e(true);

                actions.add(groups.b());
            }
            {
                // channel numbers configuration options

                final ImmutableList.Builder<GuidedAction> chno_options = ImmutableList.builderWithExpectedSize(CHNO_OPTIONS.size());
                // Iterates CHNO_OPTIONS in insertion order, so the submenu order is fixed by the
                // static block, not by type value.
                for (Map.Entry<Integer, Integer> ordering_option : CHNO_OPTIONS.entrySet()) {

                    final int ordering = ordering_option.getKey();
                    final GuidedAction.Builder action_ordering_option = new GuidedAction.Builder(context);

                    // Id is base plus type, for example type 9 gets 1109, and
                    // onSubGuidedActionClicked reverses this by subtraction.
                    action_ordering_option.b = ordering + ACTION_CHNO_BASE;
                    action_ordering_option.c_5 = getString(ordering_option.getValue());
                    action_ordering_option.a(ACTION_CHNO_DESCRIPTION);
                    // Marks as checked the option whose type equals the current
                    // settings.channelNumbering.
                    action_ordering_option.a(((PlaylistSettingsValue) settings).channelNumbering == ordering);

                    // unavailable channel ordering option?
                    if (ordering == CHNO_TVG_CHNO) {
                        // The tvg option is passed an availability flag from the overview, and it
                        // gets a preview of the first tags only when tags exist.
                        final boolean epgAvailable = !((PlaylistOverviewValue) overview).tvgChannelNumbers.isEmpty();
                        action_ordering_option.c(epgAvailable);
                        if (epgAvailable) {
                            action_ordering_option.e = describeSelection(ordering, overview);
                        }
                    } else if (ordering == CHNO_DURATION) {
                        // Same rule for the duration option, based on whether the overview
                        // collected any durations.
                        final boolean epgAvailable = !((PlaylistOverviewValue) overview).durations.isEmpty();
                        action_ordering_option.c(epgAvailable);
                        if (epgAvailable) {
                            action_ordering_option.e = describeSelection(ordering, overview);
                        }
                    }
                    chno_options.add(action_ordering_option.b());
                }

                final GuidedAction.Builder chno = new GuidedAction.Builder(context);

                chno.d(R.string.iptv_setup_playlist_cfg_playlist_action_chno_title);
                // The parent row previews the currently selected numbering, built by the same
                // describeSelection as the option rows.
                chno.e = describeSelection(((PlaylistSettingsValue) settings).channelNumbering, overview);

                chno.c(R.drawable.ic_setup_settings_action_channel_numbers);
                // The ten option actions become this row's sub-actions, so their clicks reach
                // onSubGuidedActionClicked, not the main click handler.
                chno.o = chno_options.build();

                actions.add(chno.b());
            }
            // The logo toggle appears only when at least one channel in the overview has a logo.
            if (((PlaylistOverviewValue) overview).logosCount > 0) {
                // logo
                final GuidedAction.Builder logo = new GuidedAction.Builder(context);

                logo.b = ACTION_SETTINGS_LOGO;
                // The title is formatted with the logo count from the overview.
                logo.c_5 = getString(R.string.iptv_setup_playlist_cfg_playlist_action_logo_title,
                        ((PlaylistOverviewValue) overview).logosCount);
                logo.b(R.string.iptv_setup_playlist_cfg_playlist_action_logo_desc);
                logo.g(true);

                logo.a(GuidedAction.CHECKBOX_CHECK_SET_ID);
                logo.a(((PlaylistSettingsValue) settings).loadLogos);

                actions.add(logo.b());
            }
            {
                // go livetv home integration

                final GuidedAction.Builder homeLiveTv = new GuidedAction.Builder(context);

                homeLiveTv.b = ACTION_SETTINGS_HOME_LIVETV;
                homeLiveTv.d(R.string.iptv_setup_playlist_cfg_playlist_action_home_livetv_title);
                homeLiveTv.g(true);
                homeLiveTv.b(R.string.iptv_setup_playlist_cfg_playlist_action_home_livetv_desc);

                homeLiveTv.a(GuidedAction.CHECKBOX_CHECK_SET_ID);
                // The checkbox starts from settings.homeLiveTv and is flipped into a new settings
                // copy by the click handler.
                homeLiveTv.a(((PlaylistSettingsValue) settings).homeLiveTv);

                actions.add(homeLiveTv.b());
            }
            allActions.addAll(actions.build());
        }
        {
            final Context context = requireContext();
            // Sized for one row per EPG resource plus the header and the add row.
            final ImmutableList.Builder<GuidedAction> actions = ImmutableList.builderWithExpectedSize(epgResources.size() + 2);
            {
                // header

                final GuidedAction.Builder header = new GuidedAction.Builder(context);

                header.d(R.string.iptv_setup_playlist_configuration_epg_title);
                header.c(false);
                header.d(false);
                actions.add(header.b());
            }
            {
                // epg resources

                final GuidedAction.Builder epg = new GuidedAction.Builder(context);

                // One builder is reused for every resource; each field it sets is overwritten on
                // every pass before the row is built, so rows do not leak values into each other.
                for (int i = 0, size = epgResources.size(); i < size; i++) {
                    final Uri epg_uri = (Uri) ((EpgResourceValue) epgResources.get(i)).uri;

                    // Uses UriNames for a readable name, with the uri's default name as fallback,
                    // and shows the full uri string as the description.
                    epg.c_5 = UriNames.displayName(context, epg_uri, null, UriNames.defaultName(epg_uri));
                    epg.g(true);
                    epg.e = ((Uri) ((EpgResourceValue) epgResources.get(i)).uri).toString();

                    final GuidedAction.Builder edit_epg = new GuidedAction.Builder(context);

                    // Edit and remove ids encode the index i, for example the third resource gets
                    // 1402 and 1502.
                    edit_epg.b = ACTION_EPG_EDIT_BASE + i;
                    edit_epg.d(R.string.iptv_setup_playlist_configuration_epg_action_edit_title);
                    edit_epg.e(true);

                    final GuidedAction editAction = edit_epg.b();

                    final GuidedAction.Builder remove_epg = new GuidedAction.Builder(context);

                    remove_epg.b = ACTION_EPG_REMOVE_BASE + i;
                    remove_epg.d(R.string.iptv_setup_playlist_configuration_epg_action_remove_title);

                    // Edit and remove are sub-actions of the resource row, so they go to
                    // onSubGuidedActionClicked.
                    epg.o = ImmutableList.of(
                            editAction,
                            remove_epg.b()
                    );
                    epg.c(R.drawable.ic_setup_action_epg);

                    actions.add(epg.b());
                }
            }
            {
                final GuidedAction.Builder epg_add = new GuidedAction.Builder(context);

                // The add row is always present, even with no EPG resources, so a source can be
                // added at any time.
                epg_add.b = ACTION_GROUP__SETTINGS_EPG;
                epg_add.d(R.string.iptv_setup_playlist_configuration_epg_action_add_title);
                epg_add.b(R.string.iptv_setup_playlist_configuration_epg_action_add_desc);

                epg_add.c(R.drawable.ic_setup_action_epg_add);
                epg_add.e(true);

                actions.add(epg_add.b());
            }
            allActions.addAll(actions.build());
        }
        b(allActions.build());
    }

    /**
     * Returns a comma-separated preview of the numbers a numbering type would give. Types 8 and 9
     * show up to 5 values taken from the overview; other types number min(5, channelsCount)
     * broadcasts through the strategy. Example: 7 durations give the first 5 joined by ", ".
     */
    public static String describeSelection(int chno, @NonNull PlaylistOverview playlist) {
        List<String> example;
        // Both special types read real playlist values, so the preview is empty when the overview
        // list is empty.
        if (chno == CHNO_DURATION || chno == CHNO_TVG_CHNO) {
            // example as is
            final List<String> original = chno == CHNO_DURATION
                    ? ((PlaylistOverviewValue) playlist).durations
                    : ((PlaylistOverviewValue) playlist).tvgChannelNumbers;
            // subList gives a view of at most MAX_PREVIEW_ITEMS leading entries; a list of 2
            // yields both of them.
            example = original.subList(0, Math.min(original.size(),
                    MAX_PREVIEW_ITEMS)
            );
        } else {
            // build example
            final ChannelNumberingStrategy numberingStrategy = PlaylistHelpers.numberingStrategy(chno);

            // Every broadcast built below has the same fixed fields, so any difference between the
            // preview numbers comes from the strategy object itself.
            final ImmutableList categories = ImmutableList.of();
            final ImmutableList descriptions = ImmutableList.of();
            String title = "dummy";
            Assert.notNull(title);
            Uri uri = Uri.parse("http://dummy.com");

            // With zero channels the loop never runs and the preview is an empty string; 3
            // channels give 3 numbers.
            final int end = Math.min(MAX_PREVIEW_ITEMS, ((PlaylistOverviewValue) playlist).channelsCount);
            final ImmutableList.Builder<String> builder = ImmutableList.builderWithExpectedSize(end);
            for (int i = 0; i < end; i++) {
                // A strategy that returns null for a number makes requireNonNull throw
                // NullPointerException here.
                builder.add(Objects.requireNonNull(
                        numberingStrategy.number(
                                new Broadcast(
                                        -1.0F, null, title, uri, null,
                                        categories, null, null, descriptions)
                        )
                ));
            }
            example = builder.build();
        }
        // Joins with ", ", for example three values become "a, b, c".
        return TextUtils.join(", ", example);
    }

    /**
     * Adds the single install button with id ACTION_SETTINGS_INSTALL; the loading handler in the
     * a(actions) override looks it up by that id once settings are ready.
     */
    @Override
    public void b(@NonNull List<GuidedAction> subActions,
                  Bundle savedInstanceState) {

        {
            final GuidedAction.Builder install = new GuidedAction.Builder(requireContext());

            install.b = ACTION_SETTINGS_INSTALL;
            install.d(R.string.iptv_setup_playlist_configuration_install_title);
            install.c(false);
            install.d(false);

            subActions.add(install.b());
        }
    }

    /**
     * Handles clicks on main rows and the install button by id: it starts installation, opens the
     * encoding, groups or add-EPG screens, or flips the logo and home Live TV toggles into a new
     * settings copy.
     */
    @Override
    public void b(@NonNull GuidedAction action) {

        // The long ids are cast to int for the switch, which holds because every case value is
        // below Integer.MAX_VALUE.
        switch ((int) action.a) {
            case (int) ACTION_SETTINGS_INSTALL: {

                // Passes the current settings, playlist uri and EPG list with
                // ConfigureMode.INSTALL for this TV input id.
                final Single<ConfigureResult> configurePlaylist = PlaylistInstaller.configure(
                        this,
                        lifecycle(),
                        ((TvInputValue) tvInputId).inputId,
                        ConfigureMode.INSTALL,
                        ChannelFilter.of(false),
                        settings,
                        uri,
                        epgResources
                );
                // This subscription stores the result in pendingResult, so onResume can open the
                // summary if the screen could not show it when the result came.
                configurePlaylist.subscribe(res -> pendingResult = res, RxErrors.ON_ERROR);
                // This subscription shows the summary on the main thread and clears pendingResult
                // after it terminates, so onResume does not show the same result again.
                configurePlaylist
                        .a(bindToLifecycle())
                        .a(AndroidSchedulers.mainThread())
                        .doAfterTerminate(() -> pendingResult = null)
                        .subscribe(this::showSummary, RxErrors.ON_ERROR);

            }
            break;
            case (int) ACTION_SETTINGS_ENCODING: {
                // Opens the encoding picker with the current encoding, and "UTF-8" is also passed;
                // the choice returns under CONFIGURE_REQUEST_ENCODING.
                final EncodingFragment encoding = EncodingFragment.newInstance(((PlaylistSettingsValue) settings).encoding, "UTF-8", R.string.iptv_setup_playlist_cfg_playlist_action_encoding_title);
                encoding.setTargetFragment(this, CONFIGURE_REQUEST_ENCODING);
                GuidedStepSupportFragment.add(requireFragmentManager(), encoding);
            }
            break;
            case (int) ACTION_SETTINGS_GROUPS: {
                final PlaylistGroupsFragment groups = new PlaylistGroupsFragment();
                // The groups screen gets the overview, the current settings and whether any EPG
                // source exists, and it returns a full settings object.
                final Bundle groupsArgs = new Bundle(3);
                groupsArgs.putParcelable("arg.playlist.groups.playlist_overview", Objects.requireNonNull(overview));
                groupsArgs.putParcelable("arg.playlist.groups.playlist_settings", Objects.requireNonNull(settings));
                // has_epg is based only on whether epgResources is empty at the moment of the
                // click.
                groupsArgs.putBoolean("arg.playlist.groups.has_epg", !epgResources.isEmpty());
                groups.setArguments(groupsArgs);
                groups.setTargetFragment(this, CONFIGURE_REQUEST_GROUPS);
                GuidedStepSupportFragment.add(requireFragmentManager(), groups);
            }
            break;
            case (int) ACTION_SETTINGS_LOGO: {
                // Reads the checkbox state after the click; loadLogos is set from the same state.
                final boolean checked = action.c();
                final PlaylistSettingsValue.Builder updated = (PlaylistSettingsValue.Builder) settings.toBuilder();
                updated.loadLogos(action.c());

                settings = updated.build();

                final AnalyticsEvent loggedAction = new AnalyticsEvent(
                        getString(R.string.a_setup_playlist_update_settings_category),
                        getString(R.string.a_setup_playlist_update_settings_load_logo),
                        getString(checked ? R.string.a_label_on : R.string.a_label_off)
                );
                // Analytics events are emitted only when lifecycleSubject exists; the label is on
                // or off to match the new state.
                if (lifecycleSubject != null) lifecycleSubject.a(loggedAction);
            }
            break;
            case (int) ACTION_SETTINGS_HOME_LIVETV: {
                final boolean checked = action.c();
                final PlaylistSettingsValue.Builder updated = (PlaylistSettingsValue.Builder) settings.toBuilder();
                updated.homeLiveTv(checked);

                settings = updated.build();

                final AnalyticsEvent loggedAction = new AnalyticsEvent(
                        getString(R.string.a_setup_playlist_update_settings_category),
                        getString(R.string.a_setup_playlist_update_settings_livetv_integration),
                        getString(checked ? R.string.a_label_on : R.string.a_label_off)
                );
                if (lifecycleSubject != null) lifecycleSubject.a(loggedAction);

                // Compares the channel type implied by the new settings with the types of channels
                // already installed.
                final String newPlaylistType = PlaylistHelpers.channelType(settings);
                // Warns when installed channels exist and either they have several types or none
                // matches the new type. Example: {A} with new type A gives no toast; {A, B} always
                // warns; an empty set never warns.
                if (!channelTypes.isEmpty() && (channelTypes.size() > 1 || !channelTypes.contains(newPlaylistType))) {
                    // installed channels are of another type and will be replaced
                    Toasts.show(requireContext(), R.string.iptv_setup_playlist_cfg_playlist_channels_replace_warn_toast);
                } else {
                    LOG.debug("No changes in channels types expected");
                }
            }
            break;
            case (int) ACTION_GROUP__SETTINGS_EPG: {
                // The null is cast to Object so SLF4J picks the single-argument overload and the
                // placeholder prints null.
                EpgSettingsFragment.LOG.debug("Starting EPG configuration with [{}]", (Object) null);
                final EpgSettingsFragment epg = new EpgSettingsFragment();
                // A new source returns under CONFIGURE_REQUEST_BROADCAST, which onActivityResult
                // appends to the end of the list.
                epg.setTargetFragment(this, CONFIGURE_REQUEST_BROADCAST);
                GuidedStepSupportFragment.add(requireFragmentManager(), epg);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Handles sub-action clicks: a numbering option switches channelNumbering, an EPG remove drops
     * that resource, and an EPG edit opens its settings screen. Ids are decoded by subtracting the
     * base, and it always returns true.
     */
    @Override
    public boolean onSubGuidedActionClicked(@NonNull GuidedAction action) {

        final int focused = (int) action.a;

        // Accepts 1100 to 1109; for example 1108 gives numbering type 8, the tvg option.
        if (focused >= ACTION_CHNO_BASE && focused < ACTION_CHNO_BASE + CHNO_OPTIONS.size()) {
            int chno_numbering_type = focused - ACTION_CHNO_BASE;
            final PlaylistSettingsValue.Builder updated = (PlaylistSettingsValue.Builder) settings.toBuilder();
            updated.channelNumbering(chno_numbering_type);

            settings = updated.build();

            // The numbering type doubles as an index into ChannelNumberingLabels.NAMES for the log
            // and the analytics label.
            LOG.debug("Channels numbers ordering switched to: {}", ChannelNumberingLabels.NAMES[chno_numbering_type]);

            final AnalyticsEvent loggedAction = new AnalyticsEvent(
                    getString(R.string.a_setup_playlist_update_settings_category),
                    getString(R.string.a_setup_playlist_update_settings_chno_ordering_switched),
                    ChannelNumberingLabels.NAMES[chno_numbering_type]
            );
            if (lifecycleSubject != null) lifecycleSubject.a(loggedAction);

            // Rebuilt so the check mark and the parent row's preview match the new numbering.
            buildActions();
        } else if (focused >= ACTION_EPG_REMOVE_BASE && focused < ACTION_EPG_REMOVE_BASE + epgResources.size()) {
            // Removing shifts later resources down by one, so the rebuild below is needed to
            // renumber their edit and remove ids.
            final EpgResource<Uri> removed_epg = epgResources.remove(focused - ACTION_EPG_REMOVE_BASE);

            LOG.debug("Removing EPG resource: {}", removed_epg);

            // Only the anonymized uri is sent with the analytics event.
            final Uri removed_uri = (Uri) ((EpgResourceValue) removed_epg).uri;
            final AnalyticsEvent loggedAction = new AnalyticsEvent(
                    getString(R.string.a_setup_epg_update_settings_category),
                    getString(R.string.a_setup_epg_update_settings_remove_epg),
                    Anonymizer.anonymize(removed_uri).toString());
            if (lifecycleSubject != null) lifecycleSubject.a(loggedAction);

            buildActions();

        } else if (focused >= ACTION_EPG_EDIT_BASE && focused < ACTION_EPG_EDIT_BASE + epgResources.size()) {
            // The index is recovered from the id, for example 1401 gives the second resource, and
            // it is reused in the request code so the result updates the same slot.
            final int epg_position = focused - ACTION_EPG_EDIT_BASE;
            final EpgResource<Uri> epg = epgResources.get(epg_position);

            EpgSettingsFragment.LOG.debug("Starting EPG configuration with [{}]", epg);
            final EpgSettingsFragment epgSettings = new EpgSettingsFragment();
            // Arguments are attached only for a non-null resource; otherwise the screen opens
            // without them.
            if (epg != null) {
                epgSettings.setArguments(EpgSettingsFragment.createArguments(epg));
            }
            // Encodes the index into the request code, for example index 1 gives 2101.
            epgSettings.setTargetFragment(this, CONFIGURE_REQUEST_EPG + epg_position);
            GuidedStepSupportFragment.add(requireFragmentManager(), epgSettings);
        }
        // Returning true for every id, including ones no branch handles, marks the click as
        // consumed.
        return true;
    }

    /**
     * Applies child screen results, only when resultCode is RESULT_OK, by request code: encoding,
     * groups settings, a new EPG source, or the edit or removal of an indexed source. Any other
     * code reaches Assert.fail.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CONFIGURE_REQUEST_ENCODING) {
                // A null data intent throws NullPointerException here; a missing extra keeps the
                // current encoding.
                final String encoding = Objects.requireNonNull(data).getStringExtra("extra.encoding");
                if (encoding != null) {
                    final PlaylistSettingsValue.Builder updated = (PlaylistSettingsValue.Builder) settings.toBuilder();
                    updated.encoding(encoding);

                    settings = updated.build();
                    LOG.debug("Playlist encoding set to: {}", ((PlaylistSettingsValue) settings).encoding);
                }

                // The display name is recomputed from settings in both cases, so without the extra
                // it shows the unchanged encoding again.
                a(ACTION_SETTINGS_ENCODING).d = Encodings.charsetOf(((PlaylistSettingsValue) settings).encoding).displayName();

                d(b(ACTION_SETTINGS_ENCODING));
            } else if (requestCode == CONFIGURE_REQUEST_GROUPS) {
                // Replaces settings wholesale with the object returned by the groups screen, so
                // every field it carries wins over the local copy.
                settings = Objects.requireNonNull(data).getParcelableExtra("extra.playlist_settings");
                LOG.debug("Playlist settings was updated with groups settings to: {}", settings);
            } else if (requestCode == CONFIGURE_REQUEST_BROADCAST) {

                // No bundle, or a bundle that parses to null, is treated as a cancelled add and
                // leaves the list unchanged.
                final Bundle args = Objects.requireNonNull(data).getBundleExtra("extra.epg.resource");
                final EpgResource<Uri> newly_configured =
                        args != null ?
                                EpgSettingsFragment.parseResource(args) :
                                null;

                if (newly_configured != null) {
                    epgResources.add(newly_configured);
                    LOG.debug("EPG resource settings added: {}", newly_configured);
                    buildActions();
                } else {
                    LOG.debug("Adding EPG resource cancelled.");
                }
            } else if (requestCode >= CONFIGURE_REQUEST_EPG && requestCode < CONFIGURE_REQUEST_EPG + epgResources.size()) {

                // Only codes inside the current list range are handled here; for example, with 2
                // resources 2100 and 2101 match, but 2102 falls through to Assert.fail.
                final int epg_position = requestCode - CONFIGURE_REQUEST_EPG;
                // A true remove flag drops the resource; otherwise a parsed resource replaces it
                // at the same index, and a missing bundle leaves it as is.
                boolean remove = data.getBooleanExtra("extra.epg.remove", false);
                if (remove) {
                    LOG.debug("Removing EPG resource [{}] (index: {})", epgResources.get(epg_position), epg_position);
                    epgResources.remove(epg_position);
                } else {
                    final Bundle args = data.getBundleExtra("extra.epg.resource");
                    final EpgResource<Uri> modified = args != null ?
                            EpgSettingsFragment.parseResource(args) :
                            null;
                    if (modified != null) {
                        epgResources.set(epg_position, modified);
                        LOG.debug("EPG resource [{}] settings updated: {}", epg_position, modified);
                    }
                }

                buildActions();
            } else {
                // Reached for any code not handled above, including an EPG edit index that is no
                // longer inside the list.
                Assert.fail("Unknown request code: %d", requestCode);
            }
        }
    }

    /**
     * Opens the installation summary with the same arguments as the pending path in onResume, and
     * drops the result with a warning when no fragment manager is available.
     */
    public final void showSummary(@NonNull ConfigureResult result) {
        final FragmentManager wasLoadedFragmentManager = getFragmentManager();
        if (wasLoadedFragmentManager != null) {
            GuidedStepSupportFragment.add(wasLoadedFragmentManager, PlaylistInstallationSummaryFragment.newInstance(tvInputId, result, overview, false));
        } else {
            LOG.warn("Fragment manager is dead. Ignore callback");
        }
    }
}
