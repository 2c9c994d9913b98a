/*
 * Packs an integer kind and two untyped arguments into an RxJava Action, so that one class can
 * serve as many small callbacks; run switches on kind and casts first and second to the types that
 * branch expects. Most kinds log a line or forward to a single call: purchase and auth logging,
 * fragment and activity navigation, bug-report preferences and null-checked consumer calls. Kind 2
 * is the application start-up sequence: it logs device data, dispatches AppStart, starts
 * authorization, FCM, network and memory observers, and hands the resulting disposables to the
 * application. Kind 3 maps and applies a time-shift playback speed, and kind 4 handles memory-trim
 * events for a TV session.
 */
package app.auth;

import analytics.Analytics;
import analytics.AnalyticsHub;

import android.content.Intent;
import android.media.PlaybackParams;
import android.media.tv.TvContract;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.widget.GuidedActionsStylist;

import app.core.CallbackRouter;
import app.dispatch.CallbackDispatcher;
import app.events.AppStart;
import app.events.AppInfo;
import app.events.TimeShiftSpeed;
import app.fcm.FcmHandlerRegistry;
import app.fcm.FcmPayload;
import app.fcm.KeyFilter;
import app.fcm.ValuePredicate;
import app.functions.ResultMapper;
import app.net.NetworkMonitor;
import app.playback.PlayerController;
import app.playback.PlayerLoadController;
import app.playlist.install.InstallContext;
import app.rx.Backoffs;
import app.rx.LoggingErrorConsumer;
import app.rx.LoggingErrorConsumerFactory;
import app.settings.BugReportPrefs;
import app.sharedconfig.CallbackRunnable;
import app.sharedconfig.ConfigFunction;
import app.sharedconfig.SharedConfig;
import app.tracing.PerfTrace;
import app.tracing.Traces;
import app.tvcontent.ChannelPreviewsView;
import app.tvcontent.TypedRow;
import app.tvinput.TimeShiftSession;
import app.tvinput.di.AppComponentApi;
import app.soltedor.NetworkEventConsumer;
import app.soltedor.SoltedorApplication;
import app.util.CharsetCodec;
import app.util.LazyStrings;
import billing.BillingManager;
import device.DeviceInfo;
import epg.EpgResource;
import fileaccess.UriMasker;
import timeshift.TimeShiftController;

import by.rennelor.fcm.FcmManager;
import by.rennelor.iptv4atv.tvinput.service.TvSession;
import by.rennelor.iptv4atv.tvinput.service.TvSessionMemoryTrimmer;
import by.rennelor.iptv4atv.tvinput.service.configs.TimeShiftConfig;
import by.rennelor.iptv4atv.ui.BaseFragment;
import by.rennelor.iptv4atv.ui.DeepLinkRequestPreviewsBrowsableActivity;
import by.rennelor.iptv4atv.ui.billing.BillingLandingFragment;
import by.rennelor.iptv4atv.ui.main.BugReportSentFragment;
import by.rennelor.iptv4atv.ui.main.SendBugReportFragment;
import by.rennelor.soltedor.R;

import com.android.billingclient.api.SkuDetails;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.jakewharton.rxrelay3.ReplayRelay;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.BiConsumer;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.TimeZone;
import java.util.concurrent.CancellationException;

import org.apache.commons.io.FileUtils;

import org.apache.commons.lang3.NotImplementedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;


/**
 * One instance per callback; the pair of arguments is fixed at construction, so run gives the same
 * work each time it is called.
 */
public final class ActionRunnable implements Action {





    /**
     * Selects the branch in run; the meaning and expected type of first and second depend on it,
     * for example kind 2 expects the application and its component, and kind 11 a BiConsumer and a
     * Throwable.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    /**
     * Stores the three values as given, with no checks; a mismatched pair only fails later, inside
     * run.
     */
    public ActionRunnable(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Exceptions from the branches propagate to the caller, such as the NullPointerException for
     * missing device fields or the NotImplementedException for negative speeds.
     */
    @Override
    public final void run() throws Throwable {

        // Kinds 0 to 12 have their own branch; every other value, negative ones included, does
        // nothing. first and second are cast per branch, so a pair that does not match its kind
        // fails with ClassCastException.
        switch (kind) {

            // Runs when Firebase already has a signed-in user; kind 2 schedules it through
            // doOnComplete with the user as second.
            case 0: {
                final FirebaseUser currentUser = (FirebaseUser) second;

                final String userName = AuthManager.describeUser(currentUser);
                AuthManager.LOG.debug("Already authorized ({})", userName);
                break;
            }

            // Only logs the purchase request; the SKU and the old subscription token are both
            // written through toString.
            case 1: {
                SkuDetails skuDetails = (SkuDetails) first;
                final String oldSkuSubscriptionToken = (String) second;

                BillingManager.LOG.debug("Purchasing: {} (old token: {})", skuDetails, oldSkuSubscriptionToken);
                break;
            }

            // Application start-up: the device summary is built first, then analytics, auth, FCM,
            // network and memory observers are started on the component in second.
            case 2: {
                SoltedorApplication owner = (SoltedorApplication) first;
                final AppComponentApi appComponent = (AppComponentApi) second;

                final DisplayMetrics displayMetrics = owner.getResources().getDisplayMetrics();
                final int widthPixels = displayMetrics.widthPixels;
                final int heightPixels = displayMetrics.heightPixels;
                // 1 is Configuration.KEYBOARD_NOKEYS
                final boolean hasKeyboard = owner.getResources().getConfiguration().keyboard != 1;

                // The values follow Android's Configuration.NAVIGATION_* constants; 0 is undefined
                // and, like any value above 4, ends as "unknown", but only values above 4 are
                // logged as an error.
                final int navigation = owner.getResources().getConfiguration().navigation;
                final String navigationType;
                if (navigation != 0) {
                    if (navigation == 1) {
                        navigationType = "no";
                    } else if (navigation == 2) {
                        navigationType = "dpad";
                    } else if (navigation == 3) {
                        navigationType = "trackball";
                    } else if (navigation == 4) {
                        navigationType = "wheel";
                    } else {
                        DeviceInfo.LOGGER.error("Unknown navigation");
                        navigationType = "unknown";
                    }
                } else {
                    navigationType = "unknown";
                }

                // With no ConnectivityManager or no active network, networkInfo stays null and the
                // type is logged as "NO CONNECTION".
                NetworkInfo networkInfo = null;
                final ConnectivityManager connectivityManager =
                        (ConnectivityManager) owner.getSystemService("connectivity");
                if (connectivityManager != null) {
                    networkInfo = connectivityManager.getActiveNetworkInfo();
                }
                final String networkType = networkInfo == null ? "NO CONNECTION" : networkInfo.getTypeName();

                final DeviceInfo deviceInfo =
                        new DeviceInfo(widthPixels, heightPixels, navigationType, networkType, hasKeyboard);
                final CharsetCodec appInfo = new CharsetCodec(owner.getPackageName(), 0);

                final DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                final Date now = Calendar.getInstance().getTime();
                final String localTime = format.format(now);
                // Offset in milliseconds divided by 3600000 truncates to whole hours, so UTC+5:30
                // (19800000 ms) logs as 5 and UTC-3:30 logs as -3.
                final long offSetHours = TimeZone.getDefault().getOffset(now.getTime()) / 3600000;

                // The "+" is added only for non-negative offsets, because a negative long already
                // prints its own minus sign.
                owner.log.debug("\n{}\n{}\nUser-Agent: {}\nLocal time: {} (Time Zone: UTC{}{})",
                        deviceInfo.toString(), appInfo.toString(), (String) LazyStrings.VALUE.get(), localTime,
                        offSetHours >= 0L ? "+" : "", offSetHours);

                owner.log.trace("Warm-up i/o deps");
                // Each getter runs only for its side effect of resolving the object now rather
                // than on first use; getClass just consumes the result.
                Analytics.instance.component.getSharedPreferences().getClass();
                Analytics.instance.component.getPreferencesProvider().getClass();
                Analytics.instance.component.getSettingsStore().getClass();
                Analytics.instance.component.getPlayerSettingsStore().getClass();
                Analytics.instance.component.getDebugPrefs().getClass();
                Analytics.instance.component.getUserAccountPrefs().getClass();
                Analytics.instance.component.getAutoRecordingPrefs().getClass();
                Analytics.instance.component.getSetupPrefs().getClass();
                Analytics.instance.component.getBugReportPrefs().getClass();
                Analytics.instance.component.getUiPrefs().getClass();
                Analytics.instance.component.getAnalyticsPrefs().getClass();

                final AnalyticsHub hub = Analytics.hub();
                final String device = DeviceInfo.DEVICE;
                // DeviceInfo.DEVICE, MANUFACTURER and MODEL must all be set; a null one stops
                // start-up with a NullPointerException before anything is dispatched.
                if (device == null) {
                    throw new NullPointerException("Null device");
                }
                final String manufacturer = DeviceInfo.MANUFACTURER;
                if (manufacturer == null) {
                    throw new NullPointerException("Null manufacturer");
                }
                final String model = DeviceInfo.MODEL;
                if (model == null) {
                    throw new NullPointerException("Null model");
                }

                // bit mask of the required properties that have been set
                final byte setProperties = (byte) 1;
                if (setProperties == 1) {
                    final app.events.DeviceInfo deviceProperties =
                            new app.events.DeviceInfo(device, manufacturer, model, hasKeyboard, navigationType);
                    // AppStart carries the device fields and the navigation type computed above,
                    // so the hub sees them before auth starts.
                    hub.dispatch(new AppStart(deviceProperties, new AppInfo()));

                    // start observing authorization
                    final AuthManager authManager = Analytics.instance.component.getAuthManager();
                    final Logger authLog = AuthManager.LOG;
                    authLog.trace("Start");

                    // userState is subscribed twice, each time after distinctUntilChanged, so
                    // repeated identical states are neither logged nor mapped.
                    final Observable userState = authManager.userState;
                    final Observable distinctUserState = userState.distinctUntilChanged();
                    final AuthResultConsumer userLogger = new AuthResultConsumer(authManager, 1);
                    final LoggingErrorConsumer userLoggerError =
                            LoggingErrorConsumerFactory.create(authLog, "Auth changes logging", null);
                    final Action emptyAction = Functions.EMPTY_ACTION;
                    // AuthResultConsumer kind 1 logs the current user; errors go to a logging
                    // consumer and completion does nothing.
                    final Disposable userLogging = distinctUserState.subscribe(userLogger, userLoggerError, emptyAction);
                    final CompositeDisposable authDisposables = authManager.disposables;
                    authDisposables.add(userLogging);

                    final Observable userStateChanges = userState.distinctUntilChanged();
                    // A separate distinct stream is mapped by ResultMapper(10) and handed to the
                    // analytics hub.
                    final Observable userIds = userStateChanges.map(new ResultMapper(10));
                    Analytics.hub().process(userIds);

                    final FirebaseAuth firebaseAuth = authManager.firebaseAuth;
                    final AuthStateListener authStateListener = authManager.authStateListener;
                    // FirebaseAuth also notifies the listener of the current state once it is
                    // added.
                    firebaseAuth.addAuthStateListener(authStateListener);

                    // The listener is registered before the current user is read, so a sign-in
                    // that finishes between these steps still reaches userState through the
                    // listener.
                    final FirebaseUser currentUser = firebaseAuth.getCurrentUser();
                    Completable authorize;
                    // An existing user skips sign-in: the Completable finishes at once and only
                    // runs a kind 0 ActionRunnable to log the user.
                    if (currentUser != null) {
                        authorize = Completable.complete().doOnComplete(new ActionRunnable(0, authManager, currentUser));
                    } else {
                        // Without a user, sign-in waits for a network connection, then runs the
                        // traced sign-in Completable.
                        final Completable connected = NetworkMonitor.awaitConnection(authLog);
                        final CallbackDispatcher signIn = new CallbackDispatcher(authManager, 3);
                        final Completable tracedSignIn = Completable.create(signIn)
                                .compose(Traces.trace(R.string.fb_perf_sign_in, (Traces.TraceErrorCallback) new CallbackRouter(7)));
                        // retryWhen resubscribes the whole chain, so every retry waits for
                        // connectivity again before signing in; the retry count and delays come
                        // from AuthManager.RETRY_POLICY.
                        final Completable retriedSignIn = connected.andThen(tracedSignIn)
                                .retryWhen(Backoffs.retryFunction(null, AuthManager.RETRY_POLICY, authLog, "auth"));
                        // After retries end with an error, ResultMapper(11) decides which
                        // Completable replaces the failure.
                        authorize = retriedSignIn.onErrorResumeNext(new ResultMapper(11));
                    }

                    // Authorization runs on the computation scheduler, whatever the variable name
                    // suggests.
                    final Scheduler io = Schedulers.computation();
                    final Completable authorizeOnIo = authorize.subscribeOn(io);
                    final AuthResultConsumer authErrorConsumer = new AuthResultConsumer(authManager, 0);
                    // AuthResultConsumer kind 0 logs the error, pushes it into userState with
                    // onError and reports it to the hub; the Disposable is kept in AuthManager's
                    // set.
                    final Disposable authObserver = authorizeOnIo.subscribe(emptyAction, authErrorConsumer);
                    authDisposables.add(authObserver);

                    Analytics.instance.component.getFcmManager().start();

                    // The memory trim watcher is taken from the component and stored on the
                    // application.
                    owner.memoryMonitor = appComponent.getMemoryTrimWatcher();

                    // The three disposables are collected first and added to the application in
                    // one addAll call only after network, memory and FCM observers are all set up.
                    final Disposable[] disposables = new Disposable[3];

                    // listen network connection changes
                    final BehaviorSubject connectionState = NetworkMonitor.connectionState();
                    // hide() hides the BehaviorSubject's identity from subscribers;
                    // NetworkEventConsumer kinds 1 and 2 receive the connection values and errors
                    // on the io scheduler.
                    disposables[0] = connectionState.hide()
                            .subscribeOn(Schedulers.io())
                            .subscribe(new NetworkEventConsumer(owner, 1), new NetworkEventConsumer(owner, 2), emptyAction);

                    final SharedConfig sharedConfig = Analytics.remoteConfig();
                    final Observable configChanges = sharedConfig.stateObservable();
                    final ConfigFunction memoryTroubleshootEnabled =
                            new ConfigFunction(sharedConfig, "cfg_memory_troubleshoot_enable", 1);
                    // The remote config state is mapped to the value of
                    // "cfg_memory_troubleshoot_enable", and distinctUntilChanged drops repeats.
                    final Observable enabledChanges = configChanges.map(memoryTroubleshootEnabled).distinctUntilChanged();
                    // firstElement takes only the first value, so a later change to the flag does
                    // not start or stop the troubleshooter in this run.
                    final Maybe firstEnabled = enabledChanges.firstElement();
                    final Maybe enabled = firstEnabled.filter(new ValuePredicate(1)).observeOn(io);
                    // If the first value passes ValuePredicate(1), TroubleshooterStarter runs on
                    // the computation scheduler; errors go to NetworkEventConsumer kind 0 and an
                    // empty result to CallbackRunnable kind 2.
                    final Disposable memoryTroubleshootObserver = enabled.subscribe(
                            new app.memory.TroubleshooterStarter(appComponent),
                            new NetworkEventConsumer(owner, 0),
                            new CallbackRunnable(owner, 2));
                    disposables[1] = memoryTroubleshootObserver;

                    // register FCM handlers
                    final FcmHandlerRegistry fcmHandlerRegistry = appComponent.getFcmHandlerRegistry();
                    final CompositeDisposable fcmDisposables = fcmHandlerRegistry.disposables;
                    // clear disposes every observer already in the registry's set, so handlers
                    // from an earlier registration stop before new ones subscribe.
                    fcmDisposables.clear();
                    final Logger fcmLog = LoggerFactory.getLogger("FcmListeners");
                    for (FcmHandlerRegistry.FcmHandler handler : fcmHandlerRegistry.handlers) {
                        fcmLog.debug("Registering FCM handler: {}", handler.getName());
                        final String key = handler.getKey();
                        final FcmManager fcmManager = fcmHandlerRegistry.fcmManager;
                        // Each handler sees only the messages that pass KeyFilter for its key;
                        // being a ReplayRelay, the source also replays messages received before
                        // the subscription.
                        final KeyFilter keyFilter = new KeyFilter(key, 0);
                        final ReplayRelay messages = fcmManager.messages;
                        final Observable handlerMessages = messages.filter(keyFilter);
                        // The observer from createTask is both the subscriber and the Disposable
                        // kept, so disposing the set ends that handler.
                        final DisposableObserver<FcmPayload> handlerObserver = handler.createTask();
                        handlerMessages.subscribe(handlerObserver);
                        fcmDisposables.add(handlerObserver);
                    }
                    // The whole FCM set is stored as one entry, so disposing the application's
                    // disposables also disposes every handler.
                    disposables[2] = fcmDisposables;

                    owner.disposables.addAll(disposables);
                    break;
                }

                final StringBuilder missing = new StringBuilder();
                if ((setProperties & 1) == 0) {
                    missing.append(" hasKeyboard");
                }
                throw new IllegalStateException("Missing required properties:" + missing);
            }

            case 3: {
                TimeShiftSession owner = (TimeShiftSession) first;
                final PlaybackParams params = (PlaybackParams) second;

                // Speed arrives from the framework's PlaybackParams; its sign is kept separately
                // from its magnitude.
                float desiredSpeed = params.getSpeed();

                // map requested speeds to the supported ones
                final float playbackSpeed = Math.abs(desiredSpeed);
                // Magnitudes up to 1, or exactly 2, stay unchanged; 4 or 8 become 3, 12 or 32
                // become 4, 48 or 128 become 5, and any other value, such as 1.5 or 16, passes
                // through unchanged.
                final float invPlaybackSpeed = (playbackSpeed <= 1 || playbackSpeed == 2) ? playbackSpeed :
                        (playbackSpeed == 4 || playbackSpeed == 8) ? 3 :
                                (playbackSpeed == 12 || playbackSpeed == 32) ? 4 :
                                        (playbackSpeed == 48 || playbackSpeed == 128) ? 5 :
                                                playbackSpeed;

                // The sign is restored after mapping, so -8 becomes -3 and 0 stays 0.
                desiredSpeed = Math.signum(desiredSpeed) * invPlaybackSpeed;

                // The time-shift config must already hold a value; an empty one throws before
                // muting or speed changes.
                final TimeShiftConfig config = owner.timeShiftConfig.getValue();
                if (config == null) {
                    throw new NullPointerException("Default configuration is required");
                }

                // Muting compares the mapped magnitude, so a request for 8 with a mute threshold
                // of 3 mutes playback.
                owner.setMuted(Math.abs(desiredSpeed) >= config.getMuteFromSpeed());

                final TimeShiftController controller = owner.timeShiftController;
                if (controller != null) {
                    // The speed event is dispatched before the checks below, so even a 0 or
                    // negative speed is reported to listeners.
                    controller.statusNotifier.dispatch(new TimeShiftSpeed(controller.getTypeName(), desiredSpeed));
                    final Logger log = TimeShiftController.LOG;
                    // Zero means pause; if already paused, nothing further happens.
                    if (desiredSpeed == 0.0F) {
                        if (controller.isPaused()) {
                            log.debug("Got 0.0 speed. Already paused - ignore.");
                        } else {
                            log.debug("Got 0.0 speed. Force to pause.");
                            controller.pause();
                        }
                    } else {
                        // Negative (rewind) speeds are logged and rejected with
                        // NotImplementedException, leaving the player's speed unchanged.
                        if (desiredSpeed < 0.0F) {
                            log.warn("Unexpected speed: {}. Ignore", desiredSpeed);
                            throw new NotImplementedException();
                        }
                        log.trace("onTimeShiftSetPlaybackParams. Speed: {}", desiredSpeed);
                        final ExoPlayer player = controller.player.player;
                        // The mapped speed, not the requested one, is set on ExoPlayer, for
                        // example 3 for a request of 8.
                        player.setPlaybackParameters(new PlaybackParameters(desiredSpeed));
                        // Resume and clearPause run only when the controller was paused, after the new speed has
                        // been set on the player.
                        if (controller.isPaused()) {
                            controller.resumePlayback();
                            controller.clearPause();
                        }
                    }
                }

                break;
            }

            case 4: {
                TvSession owner = (TvSession) first;
                TvSessionMemoryTrimmer.Event event = (TvSessionMemoryTrimmer.Event) second;

                // Must run on the main thread; the check runs before the event type is read.
                checks.Assertions.assertMainThread();
                // The result of SolverMath.decrement on the event type chooses the branch: 0 trims
                // the player allocator, 1 restarts playback, any other value throws
                // IllegalStateException.
                final int eventType = solver.SolverMath.decrement(event.eventType());
                if (eventType != 0) {
                    if (eventType != 1) {
                        throw new IllegalStateException(String.format("Unknown trim event type for %s", event));
                    }
                    // The toast with the trim level is shown only when restartPlayback returns
                    // true.
                    if (owner.restartPlayback()) {
                        owner.toastNotifier.onMemoryTrim(event.trimLevel());
                    }
                } else {
                    // Without an active player controller there is nothing to trim and only a
                    // debug line is written.
                    final PlayerController playerController = owner.playerController;
                    if (playerController == null) {
                        TvSessionMemoryTrimmer.LOG.debug("No active player controller. Nothing to trim.");
                    } else {
                        final PlayerLoadController loadController = playerController.eventHandler;
                        // try-with-resources closes the performance trace even if reading or
                        // trimming the allocator throws.
                        try (PerfTrace trace = PerfTrace.start(loadController.player.context, R.string.fb_perf_player_trim_memory)) {
                            final DefaultAllocator allocator = (DefaultAllocator) loadController.loadControl.getAllocator();
                            final int allocatedBefore = allocator.getTotalBytesAllocated();
                            allocator.trim();
                            final int allocatedAfter = allocator.getTotalBytesAllocated();
                            // Bytes freed are the difference of the allocator totals, for example
                            // 4 MB before and 1 MB after gives 3 MB, which is logged and recorded
                            // as a trace metric.
                            final long trimmed = allocatedBefore - allocatedAfter;
                            PlayerLoadController.LOG.debug("Allocator trimmed to: {} (trimmed: {})",
                                    FileUtils.byteCountToDisplaySize(allocatedAfter), FileUtils.byteCountToDisplaySize(trimmed));
                            trace.trace.putMetric(R.string.fb_perf_player_trim_memory_trimmed_bytes, trimmed);
                        }
                    }
                }
                break;
            }

            case 5: {
                InstallContext owner = (InstallContext) first;
                final EpgResource epg = (EpgResource) second;

                // The EPG resource is logged only through UriMasker.maskUri, so the raw URI is not
                // written to the log.
                owner.logger.force().debug("Epg {} has been processed", UriMasker.maskUri((Uri) epg.getResource()));
                break;
            }

            case 6: {
                BaseFragment owner = (BaseFragment) first;
                GuidedActionsStylist.ViewHolder viewHolder = (GuidedActionsStylist.ViewHolder) second;

                // Delegates to the fragment with the view holder being edited.
                owner.finishEditingAction(viewHolder);
                break;
            }

            case 7: {
                DeepLinkRequestPreviewsBrowsableActivity owner = (DeepLinkRequestPreviewsBrowsableActivity) first;
                final TypedRow checkBrowsable = (ChannelPreviewsView) second;

                DeepLinkRequestPreviewsBrowsableActivity.LOG.debug(
                        "Previews channel is not browsable. Let's spawn interactive request for {}", checkBrowsable);

                // Asks the system to make the previews channel browsable, passing the channel ID
                // from the row's getRowId.
                final Intent intent = new Intent(TvContract.ACTION_REQUEST_CHANNEL_BROWSABLE);
                intent.putExtra(TvContract.EXTRA_CHANNEL_ID, checkBrowsable.getRowId());

                // The answer comes back to this activity's onActivityResult under request code
                // 10123.
                owner.startActivityForResult(intent, 10123);
                break;
            }

            case 8: {
                BillingLandingFragment owner = (BillingLandingFragment) first;
                final String optionId = (String) second;

                // Stores the start time in epoch milliseconds on the fragment when the purchase
                // starts.
                owner.purchaseStartedTime = System.currentTimeMillis();
                BillingLandingFragment.LOG.debug("Purchase successfully started for [{}]", optionId);
                break;
            }

            case 9: {
                final String userName = (String) first;
                final String email = (String) second;

                // Saves the name and email from the bug-report form into their preference stores
                // for later use.
                final BugReportPrefs bugReportPrefs = Analytics.instance.component.getBugReportPrefs();
                bugReportPrefs.usernameStore.set(userName);
                bugReportPrefs.emailStore.set(email);
                break;
            }

            case 10: {
                SendBugReportFragment owner = (SendBugReportFragment) first;
                final String email = (String) second;

                // The sent screen replaces android.R.id.content in the parent fragment manager,
                // with the email under "arg.email" and this fragment as its target.
                final FragmentManager manager = owner.getParentFragmentManager();
                final Fragment fragment = new BugReportSentFragment();

                final Bundle args = new Bundle(1);
                args.putString("arg.email", email);
                fragment.setArguments(args);
                fragment.setTargetFragment(owner, 0);

                final FragmentTransaction fragmentTransaction = manager.beginTransaction();
                fragmentTransaction.replace(android.R.id.content, fragment, null);
                // commitAllowingStateLoss lets the transaction commit even after the activity
                // saved its state, at the cost that it may be lost if that state is restored.
                fragmentTransaction.commitAllowingStateLoss();
                break;
            }

            case 11: {
                BiConsumer consumer = (BiConsumer) first;
                final Throwable err = (Throwable) second;

                // A null consumer is skipped; otherwise it gets the error and true when the error
                // is a CancellationException or NoSuchElementException, false for any other error.
                if (consumer != null) {
                    consumer.accept(
                            err,
                            err instanceof CancellationException ||
                                    err instanceof NoSuchElementException
                    );
                }
                break;
            }

            case 12: {
                Consumer onNext = (Consumer) first;
                final Object value = second;

                // Forwards the stored value to onNext only when a consumer was given; a null
                // consumer makes this a no-op.
                if (onNext != null) {
                    onNext.accept(value);
                }
                break;
            }

        }
    }

}
