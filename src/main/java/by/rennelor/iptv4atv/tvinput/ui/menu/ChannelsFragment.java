/*
 * Settings screen for channels: it lists guided actions to run setup, browse channels and clean
 * all data, and runs the chosen one. The input id and channel cache are kept in fields. They are
 * filled from the arguments or saved state, reloaded after setup returns, and read when the action
 * list is built. Setup is launched with request code 2000, and a result with that code refreshes
 * the id, cache and actions. Clean-all deletes the EPG cache directory, the HTTP cache and stored
 * channel content behind a progress dialog, then shows the removed counts.
 */
package by.rennelor.iptv4atv.tvinput.ui.menu;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.tv.TvInputInfo;
import android.media.tv.TvInputManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import by.rennelor.iptv4atv.tvinput.tvcontract.ContentCleaner;
import by.rennelor.iptv4atv.tvinput.tvcontract.EpgCacheLocator;
import by.rennelor.iptv4atv.tvinput.tvcontract.UpdatePlaylistWorker;
import by.rennelor.iptv4atv.tvinput.tvcontract.data.ChannelCache;
import by.rennelor.iptv4atv.tvinput.tvcontract.data.PlaylistSchedules;
import by.rennelor.iptv4atv.tvinput.ui.BaseFragment;
import by.rennelor.iptv4atv.tvinput.ui.InputIds;
import by.rennelor.iptv4atv.tvinput.ui.SetupActions;
import by.rennelor.iptv4atv.tvinput.ui.setup.SetupActivity;
import by.rennelor.soltedor.R;
import by.rennelor.utils.Checks;
import by.rennelor.utils.ui.ErrorDialogs;
import by.rennelor.utils.ui.Toasts;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;

import lib.core.analytics.Analytics;
import lib.core.analytics.PerfTrace;
import lib.core.analytics.events.Events;
import lib.core.app.AppServices;
import lib.core.rx.LifecycleBindings;
import lib.core.tv.channels.ChannelCacheLoader;

import okhttp3.Cache;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChannelsFragment extends BaseFragment {

    private static final Logger logger = LoggerFactory.getLogger("ChannelsFragment");

    @Nullable
    private InputIds.TvInputId tvInputId = null;

    @Nullable
    private ChannelCache channelCache = null;

    private void cleanAllChannels() {
        logger.debug("Cleaning all channels/epg info");

        Context context = j0();

        // The last two arguments make the dialog indeterminate and not cancelable by the user, so
        // only dismissDialog closes it.
        ProgressDialog dialog = ProgressDialog.show(
                context,
                context.getString(R.string.iptv_clean_all_task_title),
                context.getString(R.string.iptv_clean_all_task_message),
                true,
                false);

        // The isShowing check skips dismissal when the dialog is already gone.
        Action dismissDialog = () -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        };

        Completable cleanEpgCache = deleteEpgCache(context);
        Completable cleanOkHttpCache = deleteOkHttpCache();

        // Reads tvInputId.getId(), so this needs a known id, which is why the clean-all action
        // depends on tvInputId.
        Single<ContentCleaner.CleanResult> cleanAll = ContentCleaner.cleanAll(context, tvInputId.getId())
                .b(Schedulers.b()).e();

        reportCleanAllAnalytics(context, cleanAll);

        Completable.b(cleanEpgCache, cleanOkHttpCache).a(cleanAll).b(dismissDialog)
                .a(bindToLifecycle())
                .a(AndroidSchedulers.a()).a((Consumer<ContentCleaner.CleanResult>) result ->
                        Toasts.show(context, a(R.string.iptv_settings_channels_clean_all_toast,
                                result.getChannelsRemoved(), result.getProgramsRemoved())),
                        e -> {
                            // A cancellation caused by the lifecycle binding is expected and only
                            // logged at debug level; any other error is a warning.
                            if (LifecycleBindings.Cancellation.matches(e)) {
                                logger.debug("Cleanup was cancelled due lifecycle");
                            } else {
                                logger.warn("Failed to clean all\n", e);
                            }
                        });
    }

    private Completable deleteOkHttpCache() {
        Cache cache = AppServices.instance().network().httpClient().cache();
        // With no HTTP cache configured there is nothing to delete, so no deletion task is built.
        if (cache == null) {
            return Completable.k();
        }

        return Completable.d(() -> {
            logger.debug("Deleting okhttp cache");
            cache.a();

            Iterator<String> it = cache.d();
            // Drains the iterator, removing every element it yields, and then flushes the cache.
            while (it.hasNext()) {
                it.next();
                it.remove();
            }
            cache.flush();
        }).a((Consumer<Throwable>) e -> {
            logger.error("Failed to delete okhttp cache. Ignore.");
            AppServices.errorReporter().report(e);
        }).f().b(Schedulers.b());
    }

    private void reloadChannelCache() {
        channelCache = ChannelCacheLoader.load(j0());
    }

    private void showChannelsDialog() {
        SetupActions.showChannels(this, lifecycleProvider(), channelCache, tvInputId);
    }

    private void refreshPlaylist() {
        Checks.checkState(false);
        // The schedule bounds are -7,200,000 ms (two hours back) and 172,800,000 ms (two days
        // ahead); the tag is "debug".
        UpdatePlaylistWorker.enqueue(
                PlaylistSchedules.create(-TimeUnit.HOURS.toMillis(2), TimeUnit.DAYS.toMillis(2)),
                null,
                "debug");
    }

    private void launchSetup() {
        Context context = j0();
        Intent intent = null;

        // Without an input id, setup is possible only through the system setup-inputs action,
        // which needs API 24 (N); isSetupAvailable applies the same rule.
        if (tvInputId == null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                Checks.fail("Can't start setup activity without proper input id");
                return;
            }

            logger.debug("Starting setup activity with {}", TvInputManager.ACTION_SETUP_INPUTS);

            try {
                a(new Intent(TvInputManager.ACTION_SETUP_INPUTS), 2_000);
                return;
            } catch (ActivityNotFoundException e) {
                logger.error("Failed to launch setup activity. Will fallback to own setup UI\n", e);
                // After the error dialog, control falls through; tvInputId is still null, so
                // intent stays null and the app's own SetupActivity is started below.
                ErrorDialogs.show(context, R.string.err_cant_start_tv_input_setup, e);
            }
        }

        if (tvInputId != null) {
            TvInputManager manager = null;
            try {
                manager = (TvInputManager)context.getSystemService(Context.TV_INPUT_SERVICE);
            } catch (Exception e) {
                logger.error("Failed to retrieve TV_INPUT_SERVICE\n", e);
            }
            // The setup intent comes from the input's TvInputInfo; if the service or the info is
            // missing, intent stays null.
            if (manager != null) {
                TvInputInfo info = manager.getTvInputInfo(tvInputId.getId());
                if (info != null) {
                    logger.debug("Got setup activity from TvInputManager");
                    intent = info.createSetupIntent();
                }
            } else {
                logger.warn("Failed to retrieve TV_INPUT_SERVICE.");
            }
        }

        if (intent == null) {
            logger.debug("Starting setup activity directly");
            intent = new Intent(j0(), SetupActivity.class);
        }

        // Request code 2000 is the one onActivityResult checks before refreshing the actions.
        a(intent, 2_000);
    }

    /**
     * True when the id is known or the device runs N or later; for example, a null id on API 23
     * gives false, and newInstance rejects it.
     */
    static boolean isSetupAvailable(@Nullable InputIds.TvInputId inputId) {
        return inputId != null || Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static ChannelsFragment newInstance(@Nullable InputIds.TvInputId tvInputId) {
        Checks.checkArgument(isSetupAvailable(tvInputId));

        ChannelsFragment fragment = new ChannelsFragment();
        if (tvInputId != null) {
            // The id is put in the arguments only when it is known. The key matches the one read in
            // c and written in e.
            Bundle args = new Bundle(2);
            args.putParcelable("arg.tv_input_id", tvInputId);
            fragment.m(args);
        } else {
            fragment.m(new Bundle());
        }

        return fragment;
    }

    @Override
    public void W() {
        super.W();

        // The provider returns the current cache, which may be null, and reloads it first only
        // when force is true.
        SetupActions.setChannelCacheProvider(this, force -> {
            if (force) {
                reloadChannelCache();
            }
            return channelCache;
        });
    }

    @Override
    public void c(@Nullable Bundle savedInstanceState) {
        // Saved state takes priority over the arguments, so e must write the id back or a
        // recreated fragment would lose it.
        Bundle args = savedInstanceState != null ? savedInstanceState : l();
        Checks.checkNotNull(args);

        tvInputId = args.getParcelable("arg.tv_input_id");

        // The id and cache are set before the super call; addChannelActions reads both fields.
        reloadChannelCache();

        super.c(savedInstanceState);
    }

    @Override
    public void d(@NonNull GuidedAction action) {
        super.d(action);

        // The action id is a long narrowed to int; every id handled below fits in int.
        int id = (int) action.b();
        switch (id) {
            case -4080: {
                showChannelsDialog();
                break;
            }
            // -4079 is handled on purpose and does nothing, so it does not reach the failing
            // default branch.
            case -4079: {
                break;
            }
            case 1000: {
                launchSetup();
                break;
            }
            case 1001: {
                refreshPlaylist();
                break;
            }
            case 1002: {
                cleanAllChannels();
                break;
            }

            default: {
                Checks.failFormatted("Unknown action: %d", id);
                break;
            }
        }
    }

    @Override
    public void e(@NonNull Bundle outState) {
        // Written under the same key as the argument, so c restores the id whichever bundle it
        // reads.
        if (tvInputId != null) {
            outState.putParcelable("arg.tv_input_id", tvInputId);
        }

        super.e(outState);
    }

    @Override
    public boolean h(@NonNull GuidedAction action) {
        boolean done;
        int id = (int) action.b();
        switch (id) {
            // The only sub-action handled: it cancels queued playlist work and reports it as
            // handled.
            case -4078: {
                UpdatePlaylistWorker.cancelWork();
                done = true;
                break;
            }
            default: {
                // Unknown sub-actions are soft failures and return false, meaning not handled.
                Checks.softFail("Unknown sub-action: %d", id);
                done = false;
                break;
            }
        }
        return done;
    }

    @Override
    public GuidanceStylist.Guidance n(Bundle savedInstanceState) {
        // The description is empty; the title and breadcrumb come from string resources.
        return new GuidanceStylist.Guidance(
                a(R.string.iptv_settings_channels_title),
                "",
                a(R.string.iptv_settings_landing_title),
                j0().getDrawable(R.drawable.ic_settings_channels));
    }

    private void addChannelActions(List<GuidedAction> actions) {
        Context context = j0();
        // Id 1000 routes to launchSetup in d.
        actions.add(new GuidedAction.Builder(context)
                .b(1000L)
                .g(R.string.iptv_settings_channels_setup_channels_title)
                .b(R.string.iptv_settings_channels_setup_channels_desc)
                .i(true)
                .g(true)
                .b());

        actions.add(SetupActions.createChannelsAction(context, tvInputId, channelCache));

        // Clean-all always stays in the list; showCleanAll and its negation go to two builder
        // flags, both tied to whether an input id is known.
        boolean showCleanAll = tvInputId != null;
        actions.add(new GuidedAction.Builder(context)
                .b(1002L)
                .g(R.string.iptv_settings_channels_clean_all_title)
                .b(R.string.iptv_settings_channels_clean_all_desc)
                .i(true)
                .d(showCleanAll)
                .h(!showCleanAll)
                .b());
    }

    @Override
    public void a(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        addChannelActions(actions);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Setup may have created or registered an input, so the cache is reloaded and a missing id
        // is looked up again.
        if (requestCode == 2_000) {
            logger.debug("Setup activity has been finished. Refresh actions.");
            reloadChannelCache();

            if (tvInputId == null) {
                tvInputId = InputIds.findInputId(j0(), null);
                logger.debug("Updated with input id: {}", tvInputId);
            }
            List<GuidedAction> actions = o0();
            // The action list is cleared and rebuilt so the channel and clean-all actions reflect
            // the new id and cache.
            actions.clear();
            addChannelActions(actions);
            a(actions);
        }
    }

    private Completable deleteEpgCache(Context context) {
        // Only an existing EPG cache directory is deleted; deletion errors are logged and reported
        // rather than stopping clean-all.
        return Maybe.f(EpgCacheLocator.getCacheDir(context))
                .c((Predicate<File>) File::exists)
                .b((Consumer<File>) dir -> {
                    logger.debug("Deleting epg cache directory: {}", dir);
                    FileUtils.c(dir);
                })
                .f()
                .a((Consumer<Throwable>) e -> {
                    logger.error("Failed to delete epg cache. Ignore.");
                    AppServices.errorReporter().report(e);
                })
                .f().b(Schedulers.b());
    }

    private void reportCleanAllAnalytics(Context context, Single<ContentCleaner.CleanResult> cleanAll) {
        // When analytics is off, no trace, event or analytics subscription is created.
        if (!Analytics.isEnabled()) {
            return;
        }
        final String perfTrace = context.getString(R.string.fb_perf_clean_all);
        final String perfChannelRemoved = context.getString(R.string.fb_perf_clean_all_channel_removed);
        final String perfProgramsRemoved = context.getString(R.string.fb_perf_clean_all_programs_removed);
        final PerfTrace trace = new PerfTrace(perfTrace, null, perfChannelRemoved, perfProgramsRemoved);
        cleanAll
                .c((unused) -> {
                    logEvent(Events.cleanAll());
                    trace.start();
                })
                .b(() -> trace.stop(true))
                .a(
                        (Consumer<ContentCleaner.CleanResult>) result -> {
                            // Both removal counts from the result are recorded as counters on the
                            // trace.
                            trace.setCounter(perfChannelRemoved, result.getChannelsRemoved());
                            trace.setCounter(perfProgramsRemoved, result.getProgramsRemoved());
                        },
                        e -> {
                            // NoSuchElementException is not logged as an analytics error.
                            if (!(e instanceof NoSuchElementException)) {
                                logger.error("Error while processing clean all analytics\n", e);
                            }
                        });
    }
}
