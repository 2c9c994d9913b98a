/*
 * Builds the channels settings screen and handles its clicks. The screen lists entries for running
 * channel setup, the input action supplied by TvInputActions, and a clean-all entry. onCreate
 * reads the input id from saved state or arguments and loads tvInputSource; onResume reloads that
 * source after a scan, and onActivityResult reloads it, tries to resolve a missing id and rebuilds
 * the list. Setup tries the system setup screens first and falls back to SetupActivity. Clean-all
 * deletes the EPG cache directories and the HTTP client cache, runs the channel cleanup behind a
 * progress dialog, and then shows the removed counts.
 */
package by.rennelor.iptv4atv.tvinput.ui.main;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.tv.TvContract;
import android.media.tv.TvInputInfo;
import android.media.tv.TvInputManager;
import android.os.Build;
import android.os.Bundle;

import by.rennelor.iptv4atv.R;
import by.rennelor.iptv4atv.tvinput.ui.BaseFragment;
import by.rennelor.iptv4atv.tvinput.ui.setup.SetupActivity;
import by.rennelor.iptv4atv.tvinput.work.PlaylistUpdateWorker;

import c.n.d.j_2;
import c.z.q4;

import common.core.analytics.Analytics;
import common.core.analytics.events.CleanupStartedEvent;
import common.core.data.Repository;
import common.core.errors.ErrorInfo;
import common.core.injection.Injection;
import common.core.iptv.source.TvInputSources;
import common.core.iptv.tvinput.PlaylistUpdateRequestFactory;
import common.core.iptv.tvinput.data.CleanupResult;
import common.core.iptv.tvinput.data.EpgCache;
import common.core.iptv.tvinput.data.TvInputSource;
import common.core.iptv.tvinput.ui.TvInputActions;
import common.core.iptv.tvinput.ui.TvInputIdValue;
import common.core.iptv.tvinput.ui.TvInputIds;
import common.core.perf.PerfTraces;
import common.core.util.Assert;
import common.core.view.toast.Toasts;

import e.j.a.v;

import i.d.b0;
import i.d.g0;
import i.d.k0.g_2;
import i.d.k0.k_2;
import i.d.l0.e.a.i_2;
import i.d.l0.e.e.o0;
import i.d.t;

import java.io.File;
import java.util.List;
import java.util.concurrent.CancellationException;

import m.d0;
import m.h_2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChannelsFragment extends BaseFragment {

    public static final Logger logger = LoggerFactory.getLogger("ChannelsFragment");

    public final Analytics analytics = Injection.analytics();

    public final Repository repository = Injection.repository();

    public final v preferences = Injection.preferences();

    public final d0 httpClient = Injection.httpClient();

    /**
     * Input this screen works for. It is null when no id was passed in or resolved; in that case
     * setup goes through the generic setup-inputs intent, and the clean-all flags are set from the
     * negated check.
     */
    public TvInputIds.TvInputId tvInputId = null;
    /**
     * Set only by completeSubjectOnDetach. TvInputActions receives it both when the input action
     * is built and when that action is clicked, so a reload here affects both.
     */
    public TvInputSource tvInputSource = null;

    /**
     * Reloads the source from TvInputSources for the current context. It runs from onCreate, from
     * onResume after a scan and on return from setup, so the next action build or click sees the
     * latest source.
     */
    public final void completeSubjectOnDetach() {
        tvInputSource = TvInputSources.load(requireContext());
    }

    /**
     * True when an id is known, or without one on API 24 (N) and newer, where
     * newIntentStartForSetupActivity can use ACTION_SETUP_INPUTS. Example: a null id on API 23
     * gives false, while the same null id on API 26 gives true.
     */
    public static boolean isSetupSupported(TvInputIds.TvInputId inputId) {
        return inputId != null || Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Fallback path that uses REQUEST_SETUP_MANUALLY. onActivityResult sends this code to its
     * rebuild branch even when the id is still null, so the fallback cannot reopen itself in a
     * loop.
     */
    public final void startSetupActivity() {
        logger.debug("Starting setup activity directly");
        startActivityForResult(new Intent(requireContext(), SetupActivity.class), REQUEST_SETUP_MANUALLY);
    }

    /**
     * Appends three entries in a fixed order: setup channels, the input action from
     * TvInputActions, and clean-all. It only appends, so onActivityResult must clear the list
     * before calling it again or the entries would repeat.
     */
    public final void addActions(List<j_2> actions) {
        Context context = requireContext();

        j_2.a_2 setupChannels = new j_2.a_2(context);
        setupChannels.b = ACTION_SETUP_CHANNELS;
        setupChannels.d(R.string.iptv_settings_channels_setup_channels_title);
        setupChannels.b(R.string.iptv_settings_channels_setup_channels_desc);
        setupChannels.g(true);
        setupChannels.e(true);
        actions.add(setupChannels.b());

        actions.add(TvInputActions.createInputAction(context, tvInputId, tvInputSource));

        // Clean-all takes this flag in one setter and its negation in the other, so both of its
        // flags follow whether tvInputId is set at build time.
        final boolean hasInputId = tvInputId != null;

        j_2.a_2 cleanAll = new j_2.a_2(context);
        cleanAll.b = ACTION_CLEAN_CHANNEL_ALL;
        cleanAll.d(R.string.iptv_settings_channels_clean_all_title);
        cleanAll.b(R.string.iptv_settings_channels_clean_all_desc);
        cleanAll.g(true);
        cleanAll.c(hasInputId);
        cleanAll.f(!hasInputId);
        actions.add(cleanAll.b());
    }

    /**
     * Initial list creation delegates to addActions, so the first list and the one rebuilt after
     * setup hold the same entries.
     */
    @Override
    public void a(List<j_2> actions, Bundle savedInstanceState) {
        addActions(actions);
    }

    /**
     * The returned object is built from the channels title, an empty string, the landing title and
     * the channels settings icon.
     */
    @Override
    public c.n.d.i_2.a_2 a(Bundle savedInstanceState) {
        return new c.n.d.i_2.a_2(getString(R.string.iptv_settings_channels_title), "",
                                               getString(R.string.iptv_settings_landing_title),
                                               requireContext().getDrawable(R.drawable.ic_settings_channels));
    }

    /**
     * Dispatches on the action's numeric id, narrowed from its long field to int. An id not listed
     * here fails the debug assertion and then throws IllegalStateException.
     */
    @Override
    public void b(j_2 action) {
        int actionId = (int) action.a;
        switch (actionId) {
            case ACTION_INPUT_SETUP:
                TvInputActions.onInputActionClicked(this, navigation(), tvInputSource, tvInputId);
                break;

            case ACTION_CHANGE_INPUT_FROM_SETTINGS:
                // nothing to do here
                break;

            case ACTION_SETUP_CHANNELS:
                // The assertion mirrors the check MainMenuFragment uses to offer this screen at
                // all, so reaching here without an id below API 24 is reported in debug builds.
                Assert.debugCheckWithMessage(isSetupSupported(tvInputId),
                        "Can't start setup activity without proper input id");

                // System setup screens are tried first. Only when none could be started does the
                // app's own SetupActivity open.
                if (newIntentStartForSetupActivity(tvInputId, requireContext())) {
                    break;
                }

                startSetupActivity();
                break;

            case ACTION_CLEAN_CHANNELS_THIS: {
                Assert.debugCheck(false);

                PlaylistUpdateWorker.enqueue(
                        new PlaylistUpdateRequestFactory(
                                repository,
                                preferences,
                                analytics
                        ).create(true),
                        null,
                        "debug");
                break;
            }
            case ACTION_CLEAN_CHANNEL_ALL: {
                // The two cache deletions run together, then the channel cleanup runs, while a
                // non-cancelable, indeterminate progress dialog stays up.
                logger.debug("Cleaning all channels/epg info");

                final Context context = requireContext();

                final ProgressDialog dialog = ProgressDialog.show(
                        context,
                        context.getString(R.string.iptv_clean_all_task_title),
                        context.getString(R.string.iptv_clean_all_task_message),
                        true,
                        false);

                // Handed to the chain below to close the dialog. The isShowing check makes a call
                // on an already closed dialog do nothing.
                i.d.k0.a_2 dismiss = () -> {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                };

                // Emits each EPG cache directory that exists on disk and deletes it. Directories
                // that are missing are filtered out before the deletion step sees them.
                t<File> epgCleanUp =
                        t
                                .d(EpgCache.directories(context))
                                .a((k_2<File>) File::exists)
                                .b(file -> {
                                    logger.debug("Deleting epg cache directory: {}", file);
                                    o.a.a.b.d_2.b(file);
                                });

                // A failure while deleting is logged as ignored and reported to analytics before
                // the step is chained with the others.
                i.d.b_2 epgCleanUpOp =
                        new o0<>(epgCleanUp)
                                .a((g_2<Throwable>) error -> {
                                    logger.error("Failed to delete epg cache. Ignore.");
                                    analytics.reportError(error);
                                })
                                .d()
                                .b(i.d.p0.a_2.c);

                // The client's cache field may be null. In that case no deletion step is built,
                // and i_2.b is used in its place.
                h_2 cache = httpClient.k;
                i.d.b_2 okHttpCleanUpOp =
                        cache != null
                        ? i.d.b_2.b(() -> {
                            logger.debug("Deleting okhttp cache");
                            cache.c.b();
                            // Takes each entry the iterator yields and removes it until hasNext is
                            // false, emptying the cache one entry at a time before the flush.
                            m.i_2 urls = new m.i_2(cache);
                            while (urls.hasNext()) {
                                urls.next();
                                urls.remove();
                            }
                            cache.c.flush();
                        })
                                .a((g_2<Throwable>) error -> {
                                    logger.error("Failed to delete okhttp cache. Ignore.");
                                    analytics.reportError(error);
                                })
                                .d()
                                .b(i.d.p0.a_2.c)
                        : i_2.b;

                // The cleanup targets the input's string id read from the TvInputIdValue.
                String inputId = ((TvInputIdValue) tvInputId).inputId;

                Logger log = logger;

                // The channel cleanup for inputId is built lazily. On subscription it posts a
                // CleanupStartedEvent to the events field when that field is set, and a perf trace
                // records the outcome.
                b0 cleanupOp = b0
                        .a(() -> q4.a(context, log, inputId))
                        .a((g0<Object, Object>) task -> task
                                .a((g_2<i.d.i0.b_2>) disposable -> {
                                    CleanupStartedEvent event = new CleanupStartedEvent();
                                    i.d.q0.b_2<Object> events = this.events;
                                    if (events != null) {
                                        events.a(event);
                                    }
                                })
                                .a(PerfTraces.trace(R.string.fb_perf_clean_all,
                                                    (trace, data, error) -> {
                                                        // Success is judged only by data being non-null.
                                                        // Example: a result with 12 channels and 340
                                                        // programs removed records success 1 plus those two
                                                        // counts, while a failed run with null data records
                                                        // success 0 and no counts.
                                                        final boolean isSuccess = data != null;
                                                        trace.putMetric(R.string.fb_perf_success,
                                                                        isSuccess ? 1L : 0L);

                                                        if (isSuccess) {
                                                            trace.putMetric(
                                                                    R.string.fb_perf_clean_all_channel_removed,
                                                                    (long) ((CleanupResult) data).channelsRemoved);

                                                            trace.putMetric(
                                                                    R.string.fb_perf_clean_all_programs_removed,
                                                                    (long) ((CleanupResult) data).programsRemoved);
                                                        }
                                                    })))
                        .b(i.d.p0.a_2.c);

                i.d.l0.e.g.a_2 cleanup = new i.d.l0.e.g.a_2<>(cleanupOp);

                // The cache deletions run as one combined step followed by the cleanup. The dialog
                // is then closed and the chain is bound to the fragment lifecycle. On success a
                // toast shows channelsRemoved and programsRemoved from the CleanupResult.
                i.d.b_2.a(epgCleanUpOp, okHttpCleanUpOp)
                           .a(cleanup)
                           .a(dismiss)
                           .a(bindToLifecycle())
                           .a(i.d.h0.a.a_2.a())
                           .a(result -> {
                                          Toasts.show(context, getString(R.string.iptv_settings_channels_clean_all_toast,
                                                                         Integer.valueOf(((CleanupResult) result).channelsRemoved),
                                                                         Integer.valueOf(((CleanupResult) result).programsRemoved)),
                                                      1);
                                      },

                                      error -> {
                                          // Per its log line, a CancellationException means the
                                          // lifecycle ended the chain, so it is logged at debug
                                          // rather than as a failure.
                                          if (error instanceof CancellationException) {
                                              logger.debug("Cleanup was cancelled due lifecycle");
                                          } else {
                                              logger.warn("Failed to clean all\n", error);
                                          }
                                      });
                break;
            }
            default:
                Assert.debugFail("Unknown action: %d", Integer.valueOf(actionId));
                throw new IllegalStateException(); // just for compiler.
        }
    }

    /**
     * Sub-action handler. Only ACTION_DELETE_INPUT is handled: it cancels PlaylistUpdateWorker and
     * returns true. Any other id fails the assertion and throws.
     */
    @Override
    public boolean e(j_2 action) {
        int actionId = (int) action.a;
        switch (actionId) {
            case ACTION_DELETE_INPUT: {
                PlaylistUpdateWorker.cancel();
                return true;
            }

            default:
                Assert.fail("Unknown sub-action: %d", Integer.valueOf(actionId));
                throw new IllegalStateException(); // just for compiler.
        }
    }

    /*
     * Lifecycle.
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Saved state takes precedence over arguments. onSaveInstanceState writes the same key, so
        // an id resolved later in onActivityResult survives recreation.
        Bundle arguments;
        if (savedInstanceState != null) {
            arguments = savedInstanceState;
        } else {
            Bundle fragmentArguments = getArguments();
            Assert.checkNotNull(fragmentArguments);
            arguments = fragmentArguments;
        }

        this.tvInputId = (TvInputIds.TvInputId) arguments.getParcelable("arg.tv_input_id");
        // The id and source are set before super.onCreate runs, so anything that call triggers
        // already sees them.
        completeSubjectOnDetach();

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The callback reloads the source only when lastScan is true, and in either case returns
        // the current tvInputSource to TvInputActions.
        TvInputActions.checkForUpdates(this, lastScan -> {
            if (lastScan) {
                completeSubjectOnDetach();
            }
            return tvInputSource;
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only a non-null id is written. After a restore the missing key reads back as null, which
        // matches the state before saving.
        TvInputIds.TvInputId inputId = tvInputId;
        if (inputId != null) {
            outState.putParcelable("arg.tv_input_id", inputId);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the two setup request codes are handled here; any other code gets just the
        // superclass call.
        if (requestCode == REQUEST_SETUP_BY_INTENT || requestCode == REQUEST_SETUP_MANUALLY) {
            logger.debug(
                    "Setup activity has been finished with code: {}, result: {}, data: {}",
                    Integer.valueOf(requestCode), Integer.valueOf(resultCode), data);

            completeSubjectOnDetach();
            // A missing id is resolved again from the context alone, with no intent, because setup
            // may have produced an input since the screen opened.
            if (tvInputId == null) {
                tvInputId = TvInputIds.resolve(requireContext(), null);
                logger.debug("Updated with input id: {}", tvInputId);
            }

            // If the system setup screen returned and there is still no id, the app's own setup
            // opens next. Its return code, REQUEST_SETUP_MANUALLY, always reaches the else branch,
            // so this fallback happens at most once per round.
            if (tvInputId == null && requestCode == REQUEST_SETUP_BY_INTENT) {
                logger.warn("Got back from setup activity without input id.Try with own UI");
                Toasts.showMessage(requireContext(), R.string.err_cant_start_tv_input_setup_title);

                startSetupActivity();
            } else {
                logger.trace("Update actions after getting back from setup activity");
                // The list in field j is cleared, refilled by addActions with the updated id and
                // source, and stored back. It is passed on to field f only when f is set.
                List<j_2> actions = this.j;
                actions.clear();
                addActions(actions);
                this.j = actions;
                c.n.d.k_2 adapter = this.f;
                if (adapter != null) {
                    adapter.a(actions);
                }
            }
        }
    }

    // Tries the system setup screens first; returns false when own setup UI has to be used.
    private boolean newIntentStartForSetupActivity(TvInputIds.TvInputId inputId, Context context) {
        // Without an id on API 24 and newer, the generic setup-inputs screen is tried. A missing
        // handler shows an error toast and returns false so the caller opens SetupActivity.
        // Without an id below API 24, neither branch runs and the method ends with false.
        if (inputId == null && Build.VERSION.SDK_INT >= 24) {
            logger.debug("Starting setup activity with {}", TvContract.ACTION_SETUP_INPUTS);
            try {
                startActivityForResult(new Intent(TvContract.ACTION_SETUP_INPUTS), REQUEST_SETUP_BY_INTENT);
                return true;
            } catch (ActivityNotFoundException anf) {
                logger.error("Failed to launch setup activity. Will fallback to other options\n", anf);
                ErrorInfo.Builder error = ErrorInfo.from(anf);
                error.titleResId = R.string.err_cant_start_tv_input_setup_title;
                Toasts.showError(context, error);
                return false;
            }
        }

        // With an id, the setup intent comes from that input's TvInputInfo. A missing service,
        // input info or intent, or a failed launch, returns false; only a started activity returns
        // true.
        if (inputId != null) {
            Assert.debugCheck(true);

            TvInputManager manager = null;
            try {
                // Errors from getSystemService are logged and leave manager null, which leads to
                // the missing-service branch below.
                manager = (TvInputManager) context.getSystemService(Context.TV_INPUT_SERVICE);
            } catch (Exception e) {
                logger.error("Failed to retrieve TV_INPUT_SERVICE\n", e);
            }

            if (manager != null) {
                TvInputInfo tvInputInfo = manager.getTvInputInfo(((TvInputIdValue) inputId).inputId);
                if (tvInputInfo != null) {
                    Intent intent = tvInputInfo.createSetupIntent();
                    if (intent != null) {
                        logger.debug("Got setup intent from TvInputManager");
                        try {
                            startActivityForResult(intent, REQUEST_SETUP_BY_INTENT);
                            return true;
                        } catch (ActivityNotFoundException anf) {
                            logger.error("Failed to launch setup activity. Will fallback to own setup UI\n", anf);
                            ErrorInfo.Builder error = ErrorInfo.from(anf);
                            error.titleResId = R.string.err_cant_start_tv_input_setup_title;
                            Toasts.showError(context, error);
                            return false;
                        }
                    } else {
                        logger.warn("Failed to create setup intent from tv input info");
                        return false;
                    }
                } else {
                    logger.warn("Failed to retrieve TV input info");
                    return false;
                }
            } else {
                logger.warn("Failed to retrieve TV_INPUT_SERVICE.");
                return false;
            }
        }
        return false;
    }

    /**
     * These two codes let onActivityResult tell the system setup screens apart from the app's own
     * SetupActivity.
     */
    private static final int REQUEST_SETUP_BY_INTENT = 2000;
    private static final int REQUEST_SETUP_MANUALLY  = 2001;

    /**
     * Action ids stored on entries and matched in b() and e(). addActions itself sets only 1000
     * and 1002; the negative ids are matched here but set elsewhere.
     */
    private static final int ACTION_SETUP_CHANNELS = 1000;

    static final         int ACTION_CLEAN_CHANNELS_THIS = 1001;
    private static final int ACTION_CLEAN_CHANNEL_ALL   = 1002;

    static final int ACTION_DELETE_INPUT = -4078;

    private static final int ACTION_INPUT_SETUP                = -4080;
    private static final int ACTION_CHANGE_INPUT_FROM_SETTINGS = -4079;
}
