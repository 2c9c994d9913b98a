/*
 * Drives the leanback setup landing step: it lists actions for the stored playlist installation,
 * if there is one, and for creating a new playlist, and it handles clicks on them.
 * installationHolder is set from the setup prefs in onCreate, and the action list, the guidance
 * texts, the click handler and onResume all read it. A click can push a further guided step
 * (playlist edit, catalogue, custom or test URL) onto the parent fragment manager, start a reload
 * installation flow, cancel queued update work, or run three cleanup tasks and a follow-up check
 * behind a non-cancelable progress dialog. onResume refreshes the reload entry's description and
 * starts polling update work status every 500 ms.
 */
package by.rennelor.iptv4atv.ui.setup;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;

import billing.CacheCleanupTask;

import app.events.UserActionBase;

import analytics.Analytics;

import com.google.common.base.Optional;
import com.google.common.base.Strings;

import by.rennelor.iptv4atv.tvinput.tvcontract.logo.LogosSettings;
import by.rennelor.iptv4atv.tvinput.work.PlaylistUpdateWorker;
import by.rennelor.iptv4atv.ui.BaseFragment;
import by.rennelor.soltedor.R;
import by.rennelor.uri.UriUtils;

import app.playback2.InitTask;

import app.androidtv.DefaultConfigs;

import app.appcheck.DispatchingCallbacks;

import checks.Assertions;

import epg.EpgResource;

import app.rx.LoggingErrorConsumerFactory;

import app.install.DialogDismisser;
import app.install.InstallationProgressFlow;

import functions.RxFunctions;

import app.playlist.install.InstallationInfo;
import app.playlist.install.InstallMode;

import app.setup.SetupLandingCallback;
import app.setup.SetupLandingErrorCallback;

import app.dispatch.CallbackDispatcher;

import mapping.RxMappers;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.joda.time.Duration;
import org.joda.time.Period;
import org.joda.time.format.PeriodFormat;

import app.dispatch3.SwitchingCallback;

import app.playlist.PlaylistSettingsBase;

import prefs.store.CachedPreference;

import results.ResultMappers;

import com.google.common.collect.ImmutableList;

import sources.FragmentCallables;

import tasks.ActionUpdaters;
import app.tvinput.SwitchCallable;

import text.LogFormat;

import androidx.work.WorkManager;

import com.trello.rxlifecycle4.android.RxLifecycleAndroid;

import org.apache.commons.io.FilenameUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SetupLandingFragment extends BaseFragment {

    public static final Logger LOG = LoggerFactory.getLogger("SetupLandingFragment");

    /** The same logger as LOG, under the name the cache cleanup tasks read. */
    public static final Logger LOG17 = LOG;

    /**
     * Both block titles use this id, so two actions in the list can share it. SetupLandingStylist
     * gives actions with this id their own view type.
     */
    public static final long HEADER_ID = 101L;

    /**
     * onGuidedActionClicked dispatches clicks on these ids and asserts on any other.
     * CANCEL_UPDATE_ID is handled by onSubGuidedActionClicked as a sub-action instead.
     */
    public static final long EDIT_PLAYLIST_ID = 102L;
    public static final long RELOAD_PLAYLIST_ID = 103L;
    public static final long NO_OP_ID = 104L;
    public static final long CANCEL_UPDATE_ID = 105L;
    public static final long DEBUG_UPDATE_ID = 106L;

    public static final long CATALOGUE_ID = 107L;
    public static final long CUSTOM_URL_ID = 108L;
    public static final long TEST_PLAYLIST_ID = 109L;
    public static final long CLEAN_ALL_ID = 110L;

    /**
     * Holds an Optional of InstallationInfo. Every reader of get() casts it to Optional and then
     * uses orNull(), isPresent() or get().
     */
    public CachedPreference installationHolder;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The action, guidance, click and resume callbacks all dereference installationHolder, so
        // it is set before the superclass gets a chance to call any of them.
        installationHolder = Analytics.instance.component.getSetupPrefs().installationInfo;
        super.onCreate(savedInstanceState);

        // Catalogue preparation starts only when the config holds a catalogue URL. onCreateActions repeats the
        // same check to decide whether the catalogue action exists.
        if (isCatalogueEnabled()) {
            Context appContext = requireContext().getApplicationContext();

            // The source is created on each subscription and runs on the io scheduler set below.
            Observable catalogueSource = Observable.create(new FragmentCallables(this, 10));
            // singleOrError makes the chain fail when the source completes empty or emits more
            // than one item, so the flatMap step gets exactly one value or never runs.
            Single catalogue = catalogueSource.singleOrError().flatMap(new RxMappers(20)).subscribeOn(Schedulers.io());
            // Delivery moves to the main thread before bindToLifecycle, so both callbacks below
            // run on the UI thread.
            Single boundCatalogue = catalogue.observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle());
            // Success goes to SetupLandingCallback with the application context. Failures go to
            // the consumer that LoggingErrorConsumerFactory builds from LOG, the "Catalogue
            // preparation" label and a SetupLandingErrorCallback.
            boundCatalogue.subscribe(
                    new SetupLandingCallback(this, appContext, 1),
                    LoggingErrorConsumerFactory.create(LOG, "Catalogue preparation",
                            new SetupLandingErrorCallback(this, 0)));
        }
    }

    /**
     * Reads the config on every call, so onCreate and onCreateActions can disagree if the value changes between them.
     */
    public static boolean isCatalogueEnabled() {
        // A null or empty cfg_catalogue_url counts as disabled, because TextUtils.isEmpty is true
        // for both.
        return !TextUtils.isEmpty(Analytics.remoteConfig().getString("cfg_catalogue_url"));
    }

    /**
     * Fills the list top to bottom in display order: the installed-playlist block (only with a
     * stored installation), the new-playlist block, the optional test entry, the
     * createCommonAction entry and clean-all last.
     */
    @Override
    public final void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        Context context = requireContext();

        // if installation exists in config provide it's playlist update option.
        InstallationInfo info = (InstallationInfo) ((Optional) installationHolder.get()).orNull();
        // An empty Optional skips the whole installed block, so no reload action exists and later
        // findActionById(RELOAD_PLAYLIST_ID) calls get null.
        if (info != null) {
            ImmutableList.Builder installedPlaylistActions = ImmutableList.builderWithExpectedSize(4);

            // block title
            GuidedAction.Builder titleBuilder = new GuidedAction.Builder(context);
            titleBuilder.id(HEADER_ID);
            titleBuilder.title(R.string.iptv_setup_landing_installed_playlist_block_title);
            // Disabled and not focusable, so the title only labels the block and cannot be
            // selected or clicked.
            titleBuilder.enabled(false);
            titleBuilder.focusable(false);
            installedPlaylistActions.add(titleBuilder.build());

            // Edit option
            GuidedAction.Builder editBuilder = new GuidedAction.Builder(context);
            editBuilder.id(EDIT_PLAYLIST_ID);
            editBuilder.title(R.string.iptv_settings_channels_edit_playlist_title);
            editBuilder.description(R.string.iptv_settings_channels_edit_playlist_desc);
            editBuilder.multilineDescription(true);
            // hasNext marks the action as leading to another guided step.
            editBuilder.hasNext(true);
            editBuilder.icon(R.drawable.ic_setup_action_edit_playlist);
            installedPlaylistActions.add(editBuilder.build());

            GuidedAction.Builder reloadBuilder = new GuidedAction.Builder(context);
            reloadBuilder.id(RELOAD_PLAYLIST_ID);
            reloadBuilder.title(R.string.iptv_settings_channels_reload_playlist_title);
            reloadBuilder.multilineDescription(true);
            // No description is set on the builder; updatePlaylistDescription sets both the
            // description and the icon from the installation.
            GuidedAction storedPlaylistReloadAction = reloadBuilder.build();

            // onResume calls the same method again later, so this description is refreshed rather than
            // fixed at creation.
            updatePlaylistDescription(storedPlaylistReloadAction, info);

            installedPlaylistActions.add(storedPlaylistReloadAction);

            actions.addAll(installedPlaylistActions.build());
        }

        // create new playlist sub-block
        {
            ImmutableList.Builder newPlaylistActions = ImmutableList.builderWithExpectedSize(3);

            // create new playlist
            GuidedAction.Builder titleBuilder = new GuidedAction.Builder(context);
            titleBuilder.id(HEADER_ID);
            titleBuilder.title(R.string.iptv_setup_landing_new_playlist_block_title);
            titleBuilder.enabled(false);
            titleBuilder.focusable(false);
            newPlaylistActions.add(titleBuilder.build());

            // Added disabled, with a loading title and description; nothing in this method enables
            // it.
            if (isCatalogueEnabled()) {
                // create new playlist using catalogue
                GuidedAction.Builder catalogueBuilder = new GuidedAction.Builder(context);
                catalogueBuilder.id(CATALOGUE_ID);
                catalogueBuilder.title(getString(R.string.iptv_setup_landing_catalogue_loading_title));
                catalogueBuilder.description(R.string.iptv_setup_landing_catalogue_loading_desc);
                catalogueBuilder.enabled(false);
                catalogueBuilder.hasNext(true);
                catalogueBuilder.icon(R.drawable.ic_setup_action_catalogue);
                newPlaylistActions.add(catalogueBuilder.build());
            } else {
                LOG.debug("Skip catalogue section - disabled by shared config");
            }

            // Enter playlist manually
            GuidedAction.Builder customUrlBuilder = new GuidedAction.Builder(context);
            customUrlBuilder.id(CUSTOM_URL_ID);
            customUrlBuilder.title(getString(R.string.iptv_setup_landing_action_custom_url_title));
            customUrlBuilder.description(R.string.iptv_setup_landing_action_custom_url_description);
            customUrlBuilder.hasNext(true);
            customUrlBuilder.icon(R.drawable.ic_setup_action_custom_playlist_url);
            newPlaylistActions.add(customUrlBuilder.build());

            actions.addAll(newPlaylistActions.build());
        }

        // Shown only for a non-empty test URL. onGuidedActionClicked reads the setting again when the entry is
        // clicked.
        final String testPlaylistUrl =
                Analytics.remoteConfig().getString("cfg_test_playlist_url");
        if (!TextUtils.isEmpty(testPlaylistUrl)) {
            GuidedAction.Builder testBuilder = new GuidedAction.Builder(context);
            testBuilder.id(TEST_PLAYLIST_ID);
            testBuilder.title("Test Playlist");
            testBuilder.icon(R.drawable.ic_action_dev);
            testBuilder.hasNext(true);
            actions.add(testBuilder.build());
        }

        actions.add(createCommonAction());

        // Clicking this starts the cleanup at once, with no confirmation step.
        GuidedAction.Builder cleanAllBuilder = new GuidedAction.Builder(context);
        cleanAllBuilder.id(CLEAN_ALL_ID);
        cleanAllBuilder.title(R.string.iptv_settings_channels_clean_all_title);
        cleanAllBuilder.description(R.string.iptv_settings_channels_clean_all_desc);
        cleanAllBuilder.multilineDescription(true);
        cleanAllBuilder.icon(R.drawable.ic_main_action_clean_all);
        actions.add(cleanAllBuilder.build());
    }

    @Override
    public final GuidedActionsStylist onCreateActionsStylist() {
        // A new stylist is returned on each call; it is what renders HEADER_ID titles differently
        // from regular entries.
        return new SetupLandingStylist();
    }

    @Override
    public final GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        int titleRes;
        int descRes;

        // The choice rests on the preference's hasValue(), not on whether the stored Optional is
        // present, which is what onCreateActions tests with orNull().
        if (!installationHolder.hasValue()) {
            titleRes = R.string.iptv_setup_landing_add_title;
            descRes = R.string.iptv_setup_landing_add_desc;
        } else {
            titleRes = R.string.iptv_setup_landing_conf_title;
            descRes = R.string.iptv_setup_landing_conf_desc;
        }
        // The third argument is the breadcrumb, which is left empty.
        return new GuidanceStylist.Guidance(
                getString(titleRes),
                getString(descRes),
                "",
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_setup_landing)
        );
    }

    /**
     * Branches on the clicked action's id in a single if-chain; an id with no branch reaches
     * Assertions.assertFail.
     */
    @Override
    public final void onGuidedActionClicked(GuidedAction action) {

        final long action_id = action.getId();

        if (action_id == EDIT_PLAYLIST_ID) {
            // The edit action is only added when onCreateActions found an installation, so orNull() is
            // expected to be non-null here.
            InstallationInfo installation = (InstallationInfo) ((Optional) installationHolder.get()).orNull();

            //noinspection ConstantConditions
            FragmentManager fm = getParentFragmentManager();

            Uri uri = installation.uri();
            PlaylistSettingsBase settings = installation.settings();
            ImmutableList<EpgResource<Uri>> epgs = installation.epgs();
            LogosSettings logos = installation.logos();

            EditPlaylistUrlFragment frg = new EditPlaylistUrlFragment();
            Bundle args = new Bundle(4);
            EditPlaylistUrlFragment.fillArguments(args, uri, settings, epgs, logos);
            frg.setArguments(args);
            // GuidedStepSupportFragment.add puts the edit step on top of this one in the parent
            // manager, so backing out returns to this landing step.
            GuidedStepSupportFragment.add(fm, frg);
            logUserAction(UserActionBase.create(
                    getString(R.string.a_setup_landing_category),
                    getString(R.string.a_setup_edit_playlist)
            ));

        } else if (action_id == RELOAD_PLAYLIST_ID) {

            // isPresent() is checked before get() is read. Without an installation a reload has no source,
            // so this fails instead of starting the flow.
            if (!installationHolder.hasValue() || !((Optional) installationHolder.get()).isPresent()) {
                throw new IllegalStateException("Installation info is missing");
            }
            InstallationInfo installation = (InstallationInfo) ((Optional) installationHolder.get()).get();

            //noinspection ConstantConditions
            FragmentManager fm = getParentFragmentManager();

            // The same lifecycle stream is passed to the installation flow and to bindFragment, so
            // both follow the same fragment events.
            Observable lifecycle = lifecycleEvents();

            // Rebuilds the installation in InstallMode.RELOAD from the stored settings, uri, epgs
            // and logos.
            Single reloadFlow = InstallationProgressFlow.createInstallationFlow(
                            this,
                            lifecycle,
                            InstallMode.RELOAD,
                            new DefaultConfigs().getInstallationConfig(true),
                            installation.settings(),
                            installation.uri(),
                            installation.epgs(),
                            installation.logos())
                    .compose(RxLifecycleAndroid.bindFragment(lifecycle));

            // Success goes to SwitchingCallback with the parent fragment manager. Errors reaching
            // this subscriber are dropped by Functions.emptyConsumer() and are not logged here.
            reloadFlow.observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SwitchingCallback(fm, 4), Functions.emptyConsumer());
            logUserAction(UserActionBase.create(
                    getString(R.string.a_setup_landing_category),
                    getString(R.string.a_setup_update_playlist)
            ));

        } else if (action_id == NO_OP_ID) {
            LOG.debug("No-op");
        } else if (action_id == DEBUG_UPDATE_ID) {
            Assertions.assertTrue(false);
            PlaylistUpdateWorker.enqueueUpdate(
                    new DefaultConfigs().getInstallationConfig(true), null, "debug"
            );
        } else if (action_id == CATALOGUE_ID) {

            // start category steps with empty path
            FragmentManager fm = getParentFragmentManager();

            CatalogueFragment frg = new CatalogueFragment();
            Bundle args = new Bundle();
            // putStringArrayList takes an ArrayList, hence the copy of ImmutableList.of().
            args.putStringArrayList("arg.catalogue.entry.path", new ArrayList<>(ImmutableList.of()));
            frg.setArguments(args);
            GuidedStepSupportFragment.add(fm, frg);

        } else if (action_id == CUSTOM_URL_ID) {

            // start setup with default edit playlist url fragment
            FragmentManager fm = getParentFragmentManager();
            // Passing null gives the edit step no preset URI, while the test entry passes its
            // parsed URL.
            GuidedStepSupportFragment.add(fm, EditPlaylistUrlFragment.newInstance(null));

            logUserAction(UserActionBase.create(
                    getString(R.string.a_setup_landing_category),
                    getString(R.string.a_setup_new_playlist)
            ));

        } else if (action_id == TEST_PLAYLIST_ID) {

            // start setup with the test playlist url
            FragmentManager fm = getParentFragmentManager();
            final String testPlaylistUrl =
                    Analytics.remoteConfig().getString("cfg_test_playlist_url");
            // onCreateActions showed this entry only for a non-empty value, but the config is read again here
            // and may have changed.
            Assertions.assertNotNull(testPlaylistUrl);
            GuidedStepSupportFragment.add(
                    fm, EditPlaylistUrlFragment.newInstance(Uri.parse(testPlaylistUrl))
            );
        } else if (action_id == CLEAN_ALL_ID) {
            LOG.debug("Cleaning all channels/epg info");
            final Context context = requireContext();
            // Indeterminate and not cancelable, so the user cannot close it; only dismissAction in
            // doFinally below closes it.
            final ProgressDialog progressDialog = ProgressDialog.show(
                    context,
                    context.getString(R.string.iptv_clean_all_task_title),
                    context.getString(R.string.iptv_clean_all_task_message),
                    true,
                    false
            );
            DialogDismisser dismissAction = new DialogDismisser(progressDialog, 2);

            final Scheduler io = Schedulers.io();

            Observable firstSource = Observable.fromCallable(new InitTask(11));
            Observable firstMapped = firstSource.filter(new RxFunctions(13));
            Observable firstObserved = firstMapped.doOnNext(new DispatchingCallbacks(14));
            // onErrorComplete turns a failure into completion after the error callback has run, so
            // a failing first cleanup does not stop the later ones.
            Completable firstCleanup = firstObserved.ignoreElements().doOnError(new DispatchingCallbacks(15)).onErrorComplete();
            Completable firstTask = firstCleanup.subscribeOn(io);

            // The second and third cleanups are wrapped the same way: each error is reported to a
            // DispatchingCallbacks and then treated as completion.
            Completable secondTask = Completable.fromAction(new CacheCleanupTask(11)).doOnError(new DispatchingCallbacks(12)).onErrorComplete().subscribeOn(io);
            Completable thirdTask = Completable.fromAction(new CacheCleanupTask(12)).doOnError(new DispatchingCallbacks(13)).onErrorComplete().subscribeOn(io);

            // Single.defer postpones calling SwitchCallable until subscription, which
            // delaySubscription below holds back until all three cleanups are done.
            Single lockCheck = Single.defer(new SwitchCallable(4, context, LOG)).doOnSuccess(new ResultMappers(28));
            AtomicReference reference = new AtomicReference<>();
            Single lockTask = lockCheck
                    .compose(new CallbackDispatcher(reference, 0))
                    .compose(new CallbackDispatcher(this, 3))
                    .subscribeOn(io);
            // cache() makes the lock check run at most once and replays its result to any further
            // subscriber.
            Single cachedLockTask = lockTask.cache();

            // concatArray subscribes to each task only after the previous one completes, so the
            // order is first, second, third.
            Completable allTasks = Completable.concatArray(firstTask, secondTask, thirdTask);
            // The full order is first, second, third cleanup, then the lock check; an error from
            // allTasks would reach the subscriber without the check being run.
            Single afterTasks = cachedLockTask.delaySubscription(allTasks);
            // doFinally runs on success, error or disposal, so the dialog is dismissed on each of
            // these paths.
            Single withDismiss = afterTasks.doFinally(dismissAction);

            // Success goes to SetupLandingCallback; failures are logged under the "Cleanup" label
            // with no further callback.
            withDismiss.observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(new SetupLandingCallback(this, context, 0),
                            LoggingErrorConsumerFactory.create(LOG, "Cleanup", null));
        } else {
            Assertions.assertFail("Unknown action: %d", action_id);
            throw null;
        }
    }

    /**
     * Rewrites the reload action's description and icon in place from the installation. The
     * success flag picks the string and the icon, and the string gets two format arguments: the
     * time since the last update and a short form of the source URI. It calls requireContext, so
     * the fragment must be attached.
     */
    public final void updatePlaylistDescription(
            GuidedAction playlistUpdateAction,
            InstallationInfo installation) {

        final Context ctx = requireContext();

        final int descRes = installation.isSucceeded()
                ? R.string.iptv_settings_channels_reload_playlist_success_desc
                : R.string.iptv_settings_channels_reload_playlist_fail_desc;
        final int drawbleRes = installation.isSucceeded()
                ? R.drawable.ic_setup_action_update_playlist
                : R.drawable.ic_action_warning;

        // Index 0 holds the relative time text and index 1 the shortened source.
        final Object[] descArgs = new Object[2];

        final long lastUpdate = installation.lastUpdateMs();
        long diffMs;
        String timeAgo;
        // A lastUpdateMs of 0 or a time in the future gives an empty time text instead of a
        // negative or zero age.
        if (lastUpdate != 0L && (diffMs = System.currentTimeMillis() - lastUpdate) > 0L) {
            Duration diff;
            if (diffMs == 0L) {
                diff = Duration.ZERO;
            } else {
                diff = new Duration(diffMs);
            }

            // Only the largest whole unit is kept, with each unit truncated. For example,
            // 9,000,000 ms gives 0 days and 2 hours, so it shows as 2 hours, not 2.5. Under one
            // second it gives Period.seconds(0).
            final long daysInMillis = diff.getMillis() / 86400000L;
            final long hoursInMillis = diff.getMillis() / 3600000L;
            final long minutesInMillis = diff.getMillis() / 60000L;
            final long secondsInMillis = diff.getMillis() / 1000L;

            Period p;
            if (daysInMillis > 0L) {
                p = Period.days((int) daysInMillis);
            } else if (hoursInMillis > 0L) {
                p = Period.hours((int) hoursInMillis);
            } else if (minutesInMillis > 0L) {
                p = Period.minutes((int) minutesInMillis);
            } else {
                p = Period.seconds((int) secondsInMillis);
            }

            // The period is printed in words for the default locale and then wrapped in the
            // iptv_time_ago string.
            timeAgo = ctx.getString(R.string.iptv_time_ago, PeriodFormat.wordBased(Locale.getDefault()).print(p));
        } else {
            timeAgo = "";
        }
        descArgs[0] = timeAgo;

        final Uri uriRead = installation.uri();
        String uriString = uriRead.toString();
        // Local, ftp and smb sources are shown by a form of their path, and http ones by host
        // only. Anything else, or a null or empty path or host, keeps the full URI string.
        if (UriUtils.isLocalUri(uriRead) || UriUtils.startsWithIgnoreCase(0, uriString, "ftp:") || UriUtils.startsWithIgnoreCase(0, uriString, "smb:")) {
            final String path = uriRead.getPath();
            if (!Strings.isNullOrEmpty(path)) {
                // FilenameUtils.getName keeps only the part after the last separator, so a path
                // /a/b/list.m3u shows as list.m3u.
                uriString = FilenameUtils.getName(path);
            }
        } else if (UriUtils.isHttpUrl(uriRead.toString())) {
            final String host = uriRead.getHost();
            if (!Strings.isNullOrEmpty(host)) {
                uriString = host;
            }
        }
        descArgs[1] = uriString;

        // getString formats descArgs into the chosen resource, so where the two values appear is
        // set by the string resource.
        playlistUpdateAction.setDescription(getString(descRes, descArgs));
        playlistUpdateAction.setIcon(ContextCompat.getDrawable(ctx, drawbleRes));
    }

    @Override
    public final boolean onSubGuidedActionClicked(GuidedAction action) {

        final long action_id = action.getId();

        if (action_id != CANCEL_UPDATE_ID) {
            Assertions.assertFail("Unknown sub-action: %d", action_id);
            throw null;
        }

        // The formatted tag is used only for the log line; the cancel call below gets the raw tag
        // string.
        final String tagText = LogFormat.format("tag.work.playlist.update");
        PlaylistUpdateWorker.LOG.debug("Cancelling work: {}", tagText);
        WorkManager workManager = WorkManager.getInstance(Analytics.context());
        // Cancels every unfinished WorkManager job that carries this tag, whether it is queued or
        // running.
        workManager.cancelAllWorkByTag("tag.work.playlist.update");

        // Returning true tells leanback to collapse the sub-action list after the click.
        return true;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Recomputes the relative time on each call so the "ago" text does not stay at the value
        // computed in onCreateActions.
        final InstallationInfo installation = (InstallationInfo) ((Optional) installationHolder.get()).orNull();
        if (installation != null) {
            // findActionById returns null when the reload action was never added, which the check
            // below allows for.
            final GuidedAction reloadAction = findActionById(RELOAD_PLAYLIST_ID);
            if (reloadAction != null) {
                updatePlaylistDescription(reloadAction, installation);
            }
        }

        // This is null when no installation is stored, because onCreateActions adds the reload
        // action only then. ActionUpdaters receives it as is.
        final GuidedAction playlistReloadAction = findActionById(RELOAD_PLAYLIST_ID);
        // This is the same getSetupPrefs().installationInfo expression that onCreate stores in
        // installationHolder.
        final CachedPreference installationPref = Analytics.instance.component.getSetupPrefs().installationInfo;
        final Scheduler io = Schedulers.io();

        // poll auto-update work status every 500 ms
        Observable statusPolling = Observable.interval(0L, 500L, TimeUnit.MILLISECONDS, io)
                .flatMap(new RxMappers(10))
                .distinctUntilChanged();
        // interval emits its first tick at once. distinctUntilChanged passes a status only when it
        // differs from the one before, so a steady state produces no further items.
        Observable observedStatus = statusPolling.doOnNext(new DispatchingCallbacks(4));
        // skipWhile drops statuses only until its predicate first returns false; after that, every
        // change reaches ActionUpdaters on the main thread. Each onResume call starts a new
        // polling chain.
        observedStatus.skipWhile(new RxFunctions(12))
                .subscribeOn(io)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new ActionUpdaters(5, this, playlistReloadAction, installationPref),
                        LoggingErrorConsumerFactory.create(LOG, "AutoUpdate work status listener", null),
                        Functions.EMPTY_ACTION);
    }
}
