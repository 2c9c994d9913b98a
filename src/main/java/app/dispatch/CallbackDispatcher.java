/*
 * Routes many small RxJava, Firebase and Activity Result callbacks through one class. Each
 * instance pairs a fixed int kind with a target object, and each interface method switches on kind
 * to pick a handler and cast the target. Most of the code is accept(Object), which turns app
 * events into Crashlytics custom keys, Firebase Analytics user properties and logged events whose
 * parameters are packed into Bundles. The other methods build transformers for Flowable,
 * Observable and Single pipelines, create sources from auth, player, HTTP dispatcher or overlay
 * callbacks, fold playlist entries into an overview accumulator, and filter tokens, channels,
 * files and purchase updates. Both fields are final, so any shared state lives in the targets,
 * such as the accumulator, the list the debug formatter reuses, and stored preferences.
 */
package app.dispatch;

import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.activity.result.ActivityResultCallback;
import androidx.fragment.app.FragmentActivity;

import app.account.model.CancelAction;

import analytics.AnalyticsHub;
import analytics.EventsHelper;

import analyticsutil.LogValues;

import app.archive.PackReportListener;

import app.auth.AuthManager;
import app.auth.TaskResultListener;

import tvinput.task.TaskBufferOperator;
import tvinput.task.ChannelBatchOperator;

import billing.BillingFunction;
import billing.BillingManager;

import device.BuildFlags;

import by.rennelor.fcm.FcmManager;
import by.rennelor.iptv4atv.tvinput.service.configs.CatchupConfig;
import by.rennelor.iptv4atv.tvinput.service.configs.TimeShiftConfig;
import by.rennelor.iptv4atv.tvinput.tvcontract.configs.ChannelsConfig;
import by.rennelor.iptv4atv.tvinput.tvcontract.logo.LogosSettings;
import by.rennelor.iptv4atv.ui.billing.BillingLandingFragment;
import by.rennelor.iptv4atv.ui.setup.SetupActivity;
import by.rennelor.iptv4atv.ui.setup.SetupLandingFragment;
import by.rennelor.uri.UriUtils;

import app.functions2.UploadCanceller;

import app.catchup.CatchupRecPublisher;

import com.android.billingclient.api.PurchaseHistoryRecord;
import com.f2prateek.rx.preferences2.Preference;
import com.google.android.gms.tasks.Task;
import com.google.common.base.Function;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.UnmodifiableListIterator;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import checks.Assertions;

import app.core.CallbackRouter;

import analytics.Analytics;

import app.analytics2.ChannelInfoReporter;
import app.analytics2.NetworkStateReporter;
import app.analytics2.PlaybackStateReporter;
import app.analytics2.PlaylistInstalledReporter;
import app.analytics2.PlaylistReporter;
import app.analytics2.StreamInfoReporter;

import app.debugview.DebugOverlayViewModel;
import app.debugview.VideoInfoPresenter;
import app.debugview.VideoOverlay;

import app.tvinput.EpgInfoPublisher;
import app.events.SessionStartBase;

import app.events.IdSource;
import app.events.ExtraSource;
import app.events.MemoryTrimState;
import app.events.NetworkStatusBase;
import app.events.ChannelState;
import app.events.Labeled;
import app.events.Empty;
import app.events.PlaylistInstalled;
import app.events.MediaItem;
import app.events.ProgramDetails;
import app.events.Defaults;
import app.events.ProductState;
import app.events.ScreenView;
import app.events.SessionTrimBase;
import app.events.SessionSnapshot;
import app.events.SessionWarningBase;
import app.events.DataUriBase;
import app.events.UrlInfo;
import app.events.StreamInfo;
import app.events.StreamInfoBase;
import app.events.TvSessionState;
import app.events.UdpxyStatus;
import app.events.ProgramSource;
import app.events.AuthState;
import app.events.NameSource;
import events.ResetEvent;

import filepicker.FilePicker;

import app.appcheck.DispatchAdapter;
import app.match.MatchSource;

import app.tvinput.tasks.DispatchingCallback;

import app.playlist.install.AutoValueInstallationInfo;
import app.playlist.install.ChannelStats;
import app.playlist.install.InstallingDirector;

import app.settings.SetupPrefs;

import io.reactivex.rxjava3.core.CompletableEmitter;
import io.reactivex.rxjava3.core.CompletableOnSubscribe;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableTransformer;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.ObservableTransformer;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleOnSubscribe;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.core.SingleTransformer;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.BiConsumer;
import io.reactivex.rxjava3.functions.BiFunction;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function3;
import io.reactivex.rxjava3.functions.Predicate;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import app.playlist.install.CleanupAction;
import app.tvinput.MemoryConfigConsumer;

import app.iptv.playlist.ChannelModel;

import app.functions.ResultMapper;

import fileaccess.UriMasker;

import app.channel.ChannelMatcher;

import tuning.VideoSize;

import app.memory.MemoryStats;


import constants.Constants;

import okhttp3.Dispatcher;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.reactivestreams.Publisher;
import org.slf4j.Logger;


import app.playback2.Period;
import app.playback2.PlaybackStatus;

import app.playlist.PlaylistOverviewBase;
import app.playlist.PlaylistOverviewGenerator;
import app.playlist.PlaylistSettingsBase;
import app.playlist.PlaylistSourceLabel;

import app.files.StreamDescriptor;


import app.install.InstallationProgressFlow;


import app.epg.pipeline.EpgMapper;
import app.epg.pipeline.RxStepMapper;


import timeshift.TimeShiftCatchup;
import timeshift.FlussonicSrcListener;


import app.util.ThreadAffinity;

import app.playback.TimeFormat;

import app.tracing.Traces;

import app.analytics3.AnalyticsEventReporter;
import app.analytics3.AppStartAnalytics;
import app.analytics3.DeepLinkLogger;
import app.analytics3.DeviceInfoTracker;
import app.analytics3.GenericEventLogger;
import app.analytics3.MemoryTrimLogger;
import app.analytics3.NetworkStatusLogger;
import app.analytics3.PlaybackInfoLogger;
import app.analytics3.PlaybackRecoverLogger;
import app.analytics3.PlaybackStoppedLogger;
import app.analytics3.PlaylistInstallLogger;
import app.analytics3.PlaylistOverviewLogger;
import app.analytics3.PreviewDisabledLogger;
import app.analytics3.BillingPurchaseReporter;
import app.analytics3.ScheduledEventLogger;
import app.analytics3.SessionMemoryTrimReporter;
import app.analytics3.SessionWarningReporter;
import app.analytics3.SetupDataUriReporter;
import app.analytics3.SignInReporter;
import app.analytics3.TvSessionLogger;
import app.analytics3.UdpxyChangedLogger;
import app.analytics3.UserAgentChangedLogger;
import app.analytics3.UserPropertiesLogger;

import app.tvcontent.Preview;
import app.tvcontent.ChannelPreviewsView;
import app.tvcontent.Program;

import app.sharedconfig.CallbackRunnable;


import player.settings.UserAgentSettings;

/**
 * One callback object serves many unrelated call sites. Each interface method switches on kind and
 * casts target to the type that kind expects, so a kind paired with the wrong target fails with
 * ClassCastException. The same kind number means different things in different methods: kind 5 is
 * the playlist-url reporter in accept(Object) but the token filter in test.
 */
public final class CallbackDispatcher implements Function, BiFunction, CompletableOnSubscribe, BiConsumer, Predicate,
        ActivityResultCallback, ObservableOnSubscribe, SingleOnSubscribe, Function3,
        Consumer, ObservableTransformer, SingleTransformer, FlowableTransformer {
    /**
     * Fixed at construction. A value with no matching case in a method falls into that method's
     * default branch, so an unknown kind is not rejected there: it is handled as if the target had
     * the default branch's type, and the cast then decides whether the call works.
     */
    public final int kind;
    /**
     * Held as Object and cast inside each branch. Examples: AnalyticsHub in accept kind 0, a Class
     * in the Observable transformer kind 0, and an ArrayList in the three-argument apply. The
     * instance never replaces it, so the cast type must match every method this instance is handed
     * to.
     */
    public final Object target;

    /**
     * Arguments come target first, then kind, which is the reverse of the field declaration order.
     */
    public CallbackDispatcher(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    /**
     * Feeds the result of an anonymous sign-in to the emitter. When a current user exists and its
     * anonymous flag is set, signInAnonymously returns that user in a completed task. Otherwise a new sign-in
     * starts with the tenant id. Both routes end in a Task, so one completion listener serves
     * both.
     */
    @Override
    public void subscribe(CompletableEmitter emitter) {
        AuthManager authManager = (AuthManager) this.target;
        Logger logger = AuthManager.LOG;
        AuthManager.LOG.debug("Start anonymous authorization");
        FirebaseAuth firebaseAuth = authManager.firebaseAuth;
        FirebaseUser currentUser = firebaseAuth.getCurrentUser();
        Task task;
        // The Task comes from signInAnonymously on the FirebaseAuth the manager holds. Its
        // completion is forwarded to the emitter by TaskResultListener with mode 0. No cancellable
        // is set on the emitter here, so disposing the Completable does not reach the Task.
        task = firebaseAuth.signInAnonymously();
        task.addOnCompleteListener(new TaskResultListener(emitter, 0));
    }

    @Override
    public void accept(Object obj) {
        // Every branch ends in return, so exactly one handler runs per event. Any kind above 28,
        // and any negative kind, reaches the default UDPXY handler.
        switch (this.kind) {
            case 0: {
                AnalyticsHub analyticsHub = (AnalyticsHub) this.target;
                Throwable th = (Throwable) obj;
                // The error is logged with its stack trace first and then passed to notifyError,
                // so the hub's error path runs after the log line has been written.
                AnalyticsHub.logger.error("Got error while processing analytics event\n", th);
                analyticsHub.notifyError(th);
                return;
            }
            case 1: {
                PlaybackStateReporter playbackStateReporter = (PlaybackStateReporter) this.target;
                AuthState userIdEvent = (AuthState) obj;
                String userId = userIdEvent.getUserId();
                FirebaseCrashlytics crashlytics = playbackStateReporter.sink;
                // A signed-out event carries a null id. It becomes an empty string, so setUserId
                // always receives a non-null value and replaces any earlier user id in crash
                // reports.
                String value = userId == null ? "" : userId;
                crashlytics.setUserId(value);
                return;
            }
            case 2: {
                PlaylistInstalledReporter playlistInstalledReporter = (PlaylistInstalledReporter) this.target;
                // The reset event's contents are never read; only its arrival matters. Both keys
                // get neutral values, "" for the URL and "0" for the channel count, so crash
                // reports after a reset no longer show the previous playlist.
                ResetEvent resetEvent = (ResetEvent) obj;
                String urlKey = playlistInstalledReporter.playlistInstalledUrlProperty;
                FirebaseCrashlytics crashlytics = playlistInstalledReporter.sink;
                crashlytics.setCustomKey(urlKey, "");
                crashlytics.setCustomKey(playlistInstalledReporter.channelsInstalledProperty, Integer.toString(0));
                return;
            }
            case 3: {
                NetworkStateReporter networkStateReporter = (NetworkStateReporter) this.target;
                NetworkStatusBase networkStateEvent = (NetworkStatusBase) obj;
                // Type, subtype, state and detailed state go through putProperty. The three
                // booleans go straight to Crashlytics as "true" or "false" strings. getState() and
                // getDetailedState() are dereferenced for toString, so both must be non-null for
                // this handler to finish.
                networkStateReporter.putProperty(networkStateReporter.networkTypeProperty, networkStateEvent.getTypeName());
                networkStateReporter.putProperty(networkStateReporter.networkSubTypeProperty, networkStateEvent.getSubTypeName());
                networkStateReporter.putProperty(networkStateReporter.networkStateProperty, networkStateEvent.getState().toString());
                networkStateReporter.putProperty(networkStateReporter.networkStateDetailedProperty,
                        networkStateEvent.getDetailedState().toString());
                FirebaseCrashlytics crashlytics = networkStateReporter.sink;
                crashlytics.setCustomKey(networkStateReporter.networkIsAvailableProperty, Boolean.toString(networkStateEvent.isAvailable()));
                crashlytics.setCustomKey(networkStateReporter.networkIsFailoverProperty, Boolean.toString(networkStateEvent.isFailover()));
                crashlytics.setCustomKey(networkStateReporter.networkIsRoamingProperty, Boolean.toString(networkStateEvent.isRoaming()));
                networkStateReporter.putProperty(networkStateReporter.networkExtraInfoProperty, networkStateEvent.getExtraInfo());
                networkStateReporter.putProperty(networkStateReporter.networkFailReasonProperty,
                        networkStateEvent.getFailReason());
                return;
            }
            case 4: {
                ChannelInfoReporter channelInfoReporter = (ChannelInfoReporter) this.target;
                ChannelState playbackInfoEvent = (ChannelState) obj;
                FirebaseCrashlytics crashlytics = channelInfoReporter.sink;
                crashlytics.setCustomKey(channelInfoReporter.channelTitleProperty, playbackInfoEvent.title());
                VideoSize videoSize = playbackInfoEvent.artwork();
                // A missing video size is written as an empty string rather than skipped. This way
                // the key is overwritten on every channel change and never keeps the size of an
                // earlier channel.
                String size = videoSize != null ? videoSize.toString() : "";
                crashlytics.setCustomKey(channelInfoReporter.playbackVideoSizeProperty, size);
                return;
            }
            case 5: {
                PlaylistReporter playlistReporter = (PlaylistReporter) this.target;
                PlaylistInstalled playlistEvent = (PlaylistInstalled) obj;
                FirebaseCrashlytics crashlytics = playlistReporter.sink;
                // The playlist URL is masked by UriMasker before it is stored. The channel-count
                // key is written only when rating() returns stats, so on a null rating the count
                // from the previous install stays in place.
                crashlytics.setCustomKey(playlistReporter.playlistInstalledUrlProperty, UriMasker.maskUriString(playlistEvent.description()).toString());
                ChannelStats stats = playlistEvent.rating();
                if (stats != null) {
                    crashlytics.setCustomKey(playlistReporter.channelsInstalledProperty, Integer.toString(stats.channelsCount()));
                }
                return;
            }
            case 6: {
                StreamInfoReporter streamInfoReporter = (StreamInfoReporter) this.target;
                StreamInfo streamEvent = (StreamInfo) obj;
                FirebaseCrashlytics crashlytics = streamInfoReporter.sink;
                crashlytics.setCustomKey(streamInfoReporter.streamTypeProperty, streamEvent.getStreamType());
                // The stream type is stored as given. The stream URL gets the same UriMasker
                // treatment as the playlist URL in kind 5.
                crashlytics.setCustomKey(streamInfoReporter.streamUrlProperty, UriMasker.maskUriString(streamEvent.getStreamUrl()).toString());
                return;
            }
            case 7: {
                DeviceInfoTracker deviceInfoTracker = (DeviceInfoTracker) this.target;
                SessionStartBase sessionSnapshot = (SessionStartBase) obj;
                Logger logger = DeviceInfoTracker.LOG;
                FirebaseAnalytics analytics = deviceInfoTracker.analytics;
                // Model and app version are cut by StringUtils.abbreviate to at most 36
                // characters, ending with "...". A 40-character model becomes its first 33
                // characters plus "...". Shorter values pass unchanged. The build number is turned
                // into a string without any limit.
                analytics.setUserProperty(deviceInfoTracker.deviceModelProperty, StringUtils.abbreviate(sessionSnapshot.getDeviceInfo().getModel(), 36));
                analytics.setUserProperty(deviceInfoTracker.appVersionProperty, StringUtils.abbreviate(sessionSnapshot.getAppInfo().getAppVersion(), 36));
                analytics.setUserProperty(deviceInfoTracker.buildNumberProperty,
                        String.valueOf(sessionSnapshot.getAppInfo().getAppBuildNumber()));
                Preference firstLaunchLogged = Analytics.instance.component.getAnalyticsPrefs().firstLaunchReported;
                // The firstLaunchReported preference makes the device-info event one-shot. The
                // event is logged first and the flag is set to true only after logEvent returns,
                // so every later session skips this block.
                if (!(Boolean) firstLaunchLogged.get()) {
                    DeviceInfoTracker.LOG.debug("First launch");
                    SessionStartBase.DeviceInfoBase device = sessionSnapshot.getDeviceInfo();
                    Bundle bundle = new Bundle(8);
                    bundle.putString(deviceInfoTracker.manufacturerParam, device.getManufacturer());
                    bundle.putString(deviceInfoTracker.deviceParam, device.getDevice());
                    bundle.putString(deviceInfoTracker.modelParam, device.getModel());
                    // Booleans are sent as 1 or 0 longs here and in the other analytics handlers,
                    // never as strings.
                    bundle.putLong(deviceInfoTracker.hasKeyboardParam, device.hasKeyboard() ? 1L : 0L);
                    bundle.putString(deviceInfoTracker.navigationParam, device.getNavigation());
                    analytics.logEvent(deviceInfoTracker.deviceInfoEvent, bundle);
                    firstLaunchLogged.set(Boolean.TRUE);
                }
                return;
            }
            case 8: {
                AppStartAnalytics appStartAnalytics = (AppStartAnalytics) this.target;
                AuthState userIdEvent = (AuthState) obj;
                // Unlike kind 1, a null user id is not replaced by an empty string here; it is
                // passed to setUserId as is.
                appStartAnalytics.analytics.setUserId(userIdEvent.getUserId());
                return;
            }
            case 9: {
                UserPropertiesLogger userPropertiesLogger = (UserPropertiesLogger) this.target;
                ResetEvent resetEvent = (ResetEvent) obj;
                FirebaseAnalytics analytics = userPropertiesLogger.analytics;
                // setUserProperty with a null value removes the user property in Firebase
                // Analytics. So a reset clears both the channel count and the playlist origin,
                // which the install handler (kind 19) sets again later.
                analytics.setUserProperty(userPropertiesLogger.channelsInstalledProperty, null);
                analytics.setUserProperty(userPropertiesLogger.playlistInstalledOriginProperty, null);
                return;
            }
            case 10: {
                NetworkStatusLogger networkStatusLogger = (NetworkStatusLogger) this.target;
                String status = ((NetworkStatusBase) obj).getTypeName();
                // Only the network type name reaches analytics. The other network fields are sent
                // to Crashlytics by kind 3.
                networkStatusLogger.analytics.setUserProperty(networkStatusLogger.networkTypeProperty, status);
                return;
            }
            case 11: {
                GenericEventLogger genericEventLogger = (GenericEventLogger) this.target;
                ExtraSource genericEvent = (ExtraSource) obj;
                String name = genericEvent.getId();
                Bundle params = genericEvent.getExtras();
                // Event name and parameter Bundle both come straight from the event. Unlike the
                // user-property branch below, no abbreviation or key checking is applied.
                genericEventLogger.analytics.logEvent(name, params);
                return;
            }
            case 12: {
                ScheduledEventLogger scheduledEventLogger = (ScheduledEventLogger) this.target;
                NameSource userPropertyEvent = (NameSource) obj;
                // Only the value is cut to 36 characters. The property name is used exactly as the
                // event supplies it.
                scheduledEventLogger.analytics.setUserProperty(userPropertyEvent.getName(), StringUtils.abbreviate(userPropertyEvent.getValue(), 36));
                return;
            }
            case 13: {
                DeepLinkLogger deepLinkLogger = (DeepLinkLogger) this.target;
                IdSource deepLinkEvent = (IdSource) obj;
                // One event is sent per deep link. The URI is always added and the error only
                // when it is non-empty. Host, path and query parameters are added only when
                // parsing gets that far.
                Bundle bundle = new Bundle(8);
                // In this event type getName() carries the link and getId() carries the error
                // text.
                String link = deepLinkEvent.getName();
                bundle.putString(deepLinkLogger.deepLinkUriParam, link);
                String error = deepLinkEvent.getId();
                if (!TextUtils.isEmpty(error)) {
                    bundle.putString(deepLinkLogger.deepLinkErrorParam, error);
                }
                if (!TextUtils.isEmpty(link)) {
                    try {
                        Uri parse = Uri.parse(link);
                        String host = parse.getHost();
                        if (!TextUtils.isEmpty(host)) {
                            bundle.putString(deepLinkLogger.deepLinkHostParam, host);
                        }
                        String path = parse.getPath();
                        if (!TextUtils.isEmpty(path)) {
                            bundle.putString(deepLinkLogger.deepLinkPathParam, path);
                        }
                        // Each query parameter becomes a bundle key under its own name. A
                        // parameter whose name equals one of the fixed deep-link keys therefore
                        // overwrites that entry.
                        for (String name : parse.getQueryParameterNames()) {
                            String queryParameter = parse.getQueryParameter(name);
                            // A parameter with an empty name is skipped before any typing, so
                            // nothing is stored under an empty key.
                            if (TextUtils.isEmpty(name)) {
                                continue;
                            }
                            // Typing rules: "true"/"false" in any case become 1/0 longs. Numbers
                            // that NumberUtils returns as Long or Integer become longs, and Double
                            // or Float become doubles. Anything else, including other Number
                            // types, stays a string. Example: "?ch=5&hd=TRUE&r=1.5&q=abc" gives
                            // ch=5L, hd=1L, r=1.5, q="abc".
                            if (!"true".equalsIgnoreCase(queryParameter) && !"false".equalsIgnoreCase(queryParameter)) {
                                // createNumber also accepts hexadecimal, so "?id=0x1F" yields the
                                // long 31 rather than the string "0x1F".
                                if (NumberUtils.isCreatable(queryParameter)) {
                                    Number number = NumberUtils.createNumber(queryParameter);
                                    if (number instanceof Long || number instanceof Integer) {
                                        bundle.putLong(name, number.longValue());
                                        continue;
                                    }
                                    if (number instanceof Double || number instanceof Float) {
                                        bundle.putDouble(name, number.doubleValue());
                                        continue;
                                    }
                                }
                                bundle.putString(name, queryParameter);
                                continue;
                            }
                            bundle.putLong(name, "true".equalsIgnoreCase(queryParameter) ? 1L : 0L);
                        }
                    } catch (Exception e) {
                        // A failure while reading the URI goes to both the events processor and
                        // the hub. The event is still logged below, with the URI, any error and
                        // whatever keys were added before the exception.
                        EventsHelper.processor.accept(e);
                        Analytics.hub().notifyError(e);
                    }
                }
                deepLinkLogger.analytics.logEvent(deepLinkLogger.deepLinkEvent, bundle);
                return;
            }
            case 14: {
                MemoryTrimLogger memoryTrimLogger = (MemoryTrimLogger) this.target;
                MemoryTrimState memoryTrimState = (MemoryTrimState) obj;
                MemoryStats stats = memoryTrimState.getMemoryStats();
                Bundle bundle = new Bundle(8);
                bundle.putString(memoryTrimLogger.trimLevelParam, memoryTrimState.getTrimLevel().toString());
                bundle.putLong(memoryTrimLogger.totalMemMbParam, stats.getDevice().getTotalMem());
                bundle.putLong(memoryTrimLogger.thresholdMbParam, stats.getDevice().getThreshold());
                bundle.putLong(memoryTrimLogger.isLowRamDeviceParam, stats.getDevice().isLowRamDevice() ? 1L : 0L);
                bundle.putLong(memoryTrimLogger.largeMemoryClassMbParam, stats.getDevice().getLargeMemoryClass());
                // Available bytes become whole MiB, truncated: 268435456 gives 256, and 1048575 gives
                // 0.
                bundle.putLong(memoryTrimLogger.availableMemMbParam, stats.getAvailMem() / 1024L / 1024L);
                // Unlike available memory, total PSS is divided by 1024 only once: 524288 gives
                // 512. Total memory, threshold and large memory class are logged as returned, with
                // no division.
                bundle.putLong(memoryTrimLogger.totalPssMbParam, stats.getProcessMemory().getTotalPss() / 1024);
                memoryTrimLogger.analytics.logEvent(memoryTrimLogger.memoryTrimEvent, bundle);
                return;
            }
            case 15: {
                PlaybackInfoLogger playbackInfoLogger = (PlaybackInfoLogger) this.target;
                ChannelState playbackInfoEvent = (ChannelState) obj;
                Bundle bundle = new Bundle(16);
                // subtitle() supplies the URL and title() the channel name. Both pass through
                // LogValues before they are logged, as every URL and free text does in these
                // handlers.
                bundle.putString(playbackInfoLogger.infoUrlParam, LogValues.url(playbackInfoEvent.subtitle()));
                bundle.putString(playbackInfoLogger.infoChannelTitleParam, LogValues.text(playbackInfoEvent.title()));
                VideoSize videoSize = playbackInfoEvent.artwork();
                if (videoSize != null) {
                    bundle.putLong(playbackInfoLogger.videoWidthParam, videoSize.getWidth());
                    bundle.putLong(playbackInfoLogger.videoHeightParam, videoSize.getHeight());
                    bundle.putDouble(playbackInfoLogger.pixelAspectRatioParam, videoSize.getPixelAspectRatio());
                }
                ChannelState.Progress audio = playbackInfoEvent.progress();
                // Language names are lower-cased. A track without a language name falls back to
                // unknownLabel, so the language key is present whenever that track is.
                String unknownLabel = playbackInfoLogger.unknownLabel;
                if (audio != null) {
                    // On the progress object, position() supplies the audio channel count and
                    // duration() the sample rate.
                    bundle.putLong(playbackInfoLogger.audioChannelsParam, audio.position());
                    bundle.putLong(playbackInfoLogger.audioSampleRateParam, audio.duration());
                    ChannelState.Progress audioAgain = playbackInfoEvent.progress();
                    String audioLanguage;
                    if (audioAgain == null) {
                        audioLanguage = null;
                    } else {
                        String language = audioAgain.label();
                        audioLanguage = language != null ? language.toLowerCase() : unknownLabel;
                    }
                    if (audioLanguage != null) {
                        bundle.putString(playbackInfoLogger.audioLanguageParam, audioLanguage);
                    }
                }
                // The subtitles language follows the audio rule: a "DEU" label logs "deu" and a
                // missing label logs unknownLabel. When badge() is null, no subtitles key is
                // added.
                if (playbackInfoEvent.badge() != null) {
                    ChannelState.Badge subtitles = playbackInfoEvent.badge();
                    String subtitlesLanguage = null;
                    if (subtitles != null) {
                        String language = subtitles.text();
                        subtitlesLanguage = language != null ? language.toLowerCase() : unknownLabel;
                    }
                    if (subtitlesLanguage != null) {
                        bundle.putString(playbackInfoLogger.subtitlesLanguageParam, subtitlesLanguage);
                    }
                }
                // A fixed extend_session=1 parameter is attached to every playback-info event,
                // whatever the other fields are.
                bundle.putLong("extend_session", 1L);
                playbackInfoLogger.analytics.logEvent(playbackInfoLogger.playbackInfoEvent, bundle);
                return;
            }
            case 16: {
                PlaybackRecoverLogger playbackRecoverLogger = (PlaybackRecoverLogger) this.target;
                Labeled playbackRecoverEvent = (Labeled) obj;
                Bundle bundle = new Bundle(1);
                bundle.putString(playbackRecoverLogger.recoverReasonParam, playbackRecoverEvent.label());
                playbackRecoverLogger.analytics.logEvent(playbackRecoverLogger.playbackRecoverEvent, bundle);
                return;
            }
            case 17: {
                PlaybackStoppedLogger playbackStoppedLogger = (PlaybackStoppedLogger) this.target;
                Empty playbackStoppedEvent = (Empty) obj;
                String eventName = playbackStoppedLogger.playbackStoppedEvent;
                // The stopped event has no parameters, so null is passed to logEvent instead of an
                // empty Bundle. The event object is cast but its contents are not read.
                playbackStoppedLogger.analytics.logEvent(eventName, null);
                return;
            }
            case 18: {
                UserAgentChangedLogger userAgentChangedLogger = (UserAgentChangedLogger) this.target;
                ProgramSource userAgentChangedEvent = (ProgramSource) obj;
                Bundle bundle = new Bundle(4);
                UserAgentSettings settings = userAgentChangedEvent.source();
                int type = settings.getMode();
                // type indexes USER_AGENT_MODES directly, so a type outside the array throws
                // ArrayIndexOutOfBoundsException.
                bundle.putString(userAgentChangedLogger.userAgentModeParam, Assertions.USER_AGENT_MODES[type].toLowerCase());
                // Index 7 is the only mode that also logs the custom user-agent text. For every
                // other mode, only the mode name and the force flag are sent.
                if (type == 7) {
                    bundle.putString(userAgentChangedLogger.userAgentCustomValueParam, LogValues.text(settings.getCustom()));
                }
                bundle.putLong(userAgentChangedLogger.userAgentForceParam, settings.isForce() ? 1L : 0L);
                userAgentChangedLogger.analytics.logEvent(userAgentChangedLogger.userAgentChangedEvent, bundle);
                return;
            }
            case 19: {
                PlaylistInstallLogger playlistInstallLogger = (PlaylistInstallLogger) this.target;
                PlaylistInstalled playlistEvent = (PlaylistInstalled) obj;
                Bundle bundle = new Bundle(25);
                // isLive() serves as the install's success flag. It is read here and again for the
                // auto-update and statistics events below.
                boolean success = playlistEvent.isLive();
                String urlKey = playlistInstallLogger.playlistUrlParam;
                bundle.putString(urlKey, LogValues.url(playlistEvent.description()));
                String originKey = playlistInstallLogger.isAutoParam;
                // Set to 1 when the playlist carries an autoUpdate, 0 otherwise.
                bundle.putLong(originKey, playlistEvent.titles() == null ? 0L : 1L);
                String successKey = playlistInstallLogger.successValue;
                bundle.putLong(successKey, success ? 1L : 0L);
                // startSec() fills the install-duration parameter. tags() supplies the list of EPG
                // URLs, and its size is logged before the numbered URL keys are written.
                bundle.putLong(playlistInstallLogger.installDurationParam, playlistEvent.startSec());
                bundle.putLong(playlistInstallLogger.epgResourcesParam, playlistEvent.tags().size());
                List mirrors = playlistEvent.tags();
                int size = mirrors.size();
                // EPG URLs go under numbered keys: two resources give prefix + "0" and prefix +
                // "1", alongside their count under epgResourcesParam.
                for (int i = 0; i < size; i++) {
                    bundle.putString(playlistInstallLogger.epgUrlParamPrefix + i, LogValues.url((String) mirrors.get(i)));
                }
                long sizeBytes = playlistEvent.durationSec();
                // This is the same as sizeBytes > 0. Zero and negative times leave the key out
                // instead of logging a value.
                if (sizeBytes >= 0L && sizeBytes != 0L) {
                    bundle.putLong(playlistInstallLogger.sinceLastParam, sizeBytes);
                }
                PlaylistSettingsBase settings = playlistEvent.images();
                bundle.putString(playlistInstallLogger.plEncodingParam, settings.getPlaylistEncoding());
                bundle.putLong(playlistInstallLogger.plLoadLogoParam, settings.isLoadLogo() ? 1L : 0L);
                // getChannelsNumbersOrdering() indexes CHNO_ORDERING_NAMES directly. An ordering
                // outside that array throws ArrayIndexOutOfBoundsException before any event of
                // this handler is sent.
                bundle.putString(playlistInstallLogger.plChannelsNumberingParam,
                        Constants.CHNO_ORDERING_NAMES[settings.getChannelsNumbersOrdering()].toLowerCase());
                bundle.putLong(playlistInstallLogger.plLivetvHomeParam, settings.isLiveTvHomeScreenIntegration() ? 1L : 0L);
                FirebaseAnalytics firebaseAnalytics = playlistInstallLogger.analytics;
                // The source user property changes only on success and only when StringUtils.isBlank(label)
                // is false. Otherwise the previous property value stays.
                if (success) {
                    // The source label is built from the playlist description with the logger's
                    // context, and is cut to 36 characters before it is stored.
                    String label = PlaylistSourceLabel.describeSource(playlistInstallLogger.context, playlistEvent.description());
                    if (!StringUtils.isBlank(label)) {
                        firebaseAnalytics.setUserProperty(playlistInstallLogger.playlistInstalledOriginProperty, StringUtils.abbreviate(label, 36));
                    }
                }
                firebaseAnalytics.logEvent(playlistInstallLogger.playlistInstallEvent, bundle);
                // Playlists with an autoUpdate produce a second, separate event, sent after the main
                // one.
                ProgramDetails.Titles origin = playlistEvent.titles();
                if (origin != null) {
                    Bundle originBundle = new Bundle(25);
                    originBundle.putString(urlKey, LogValues.url(playlistEvent.description()));
                    // The auto-update event repeats the URL and success keys of the main event, so
                    // it can be matched to the main event on its own.
                    originBundle.putLong(successKey, playlistEvent.isLive() ? 1L : 0L);
                    String originId = origin.title();
                    // The update id is added only when Strings.isNullOrEmpty(originId) is false, while the
                    // update reason is always added.
                    if (!Strings.isNullOrEmpty(originId)) {
                        originBundle.putString(playlistInstallLogger.autoUpdateIdParam, originId);
                    }
                    originBundle.putString(playlistInstallLogger.autoUpdateReasonParam, origin.subtitle());
                    firebaseAnalytics.logEvent(playlistInstallLogger.autoUpdateEvent, originBundle);
                }
                // The statistics event is sent last and only for a successful install. rating() is
                // dereferenced without a null check here, so every successful event must carry
                // stats.
                if (playlistEvent.isLive()) {
                    ChannelStats stats = playlistEvent.rating();
                    Bundle statsBundle = new Bundle(25);
                    statsBundle.putString(urlKey, LogValues.url(playlistEvent.description()));
                    statsBundle.putLong(originKey, playlistEvent.titles() != null ? 1L : 0L);
                    // The installed total is unchanged + updated + added. Removed, invalid and
                    // unsupported channels are logged but not counted. Example: 10 added, 5
                    // updated, 85 unchanged and 3 removed give 100 installed.
                    int added = stats.channelsAdded();
                    int addedOrUpdated = stats.channelsUpdated() + added;
                    int total = stats.channelsUnchanged() + addedOrUpdated;
                    statsBundle.putLong(playlistInstallLogger.statsChannelsAddedParam, stats.channelsAdded());
                    statsBundle.putLong(playlistInstallLogger.statsChannelsUpdatedParam, stats.channelsUpdated());
                    statsBundle.putLong(playlistInstallLogger.statsChannelsUnchangedParam, stats.channelsUnchanged());
                    statsBundle.putLong(playlistInstallLogger.statsChannelsRemovedParam, stats.channelsRemoved());
                    statsBundle.putLong(playlistInstallLogger.statsChannelsInvalidParam, stats.channelsInvalid());
                    statsBundle.putLong(playlistInstallLogger.statsChannelsUnsupportedParam, stats.channelsUnsupported());
                    statsBundle.putLong(playlistInstallLogger.statsChannelsInstalledParam, total);
                    statsBundle.putLong(playlistInstallLogger.statsChannelsWithCatchupParam, stats.channelsWithCatchup());
                    statsBundle.putLong(playlistInstallLogger.statsLogoAddedParam, stats.logoAdded());
                    statsBundle.putLong(playlistInstallLogger.statsLogoUpdatedParam, stats.logoUpdated());
                    statsBundle.putLong(playlistInstallLogger.statsLogoUnchangedParam, stats.logoUnchanged());
                    statsBundle.putLong(playlistInstallLogger.statsLogoIgnoredParam, stats.logoIgnored());
                    statsBundle.putLong(playlistInstallLogger.statsLogoRemovedParam, stats.logoRemoved());
                    statsBundle.putLong(playlistInstallLogger.statsLogoFailedParam, stats.logoErrors());
                    // Programs use the same sum as channels. Example: 200 added, 0 updated and
                    // 1000 unchanged give 1200 installed.
                    int groupsAdded = stats.programsAdded();
                    int groupsAddedOrUpdated = stats.programsUpdated() + groupsAdded;
                    int groupsTotal = stats.programsUnchanged() + groupsAddedOrUpdated;
                    statsBundle.putLong(playlistInstallLogger.statsProgramsAddedParam, stats.programsAdded());
                    statsBundle.putLong(playlistInstallLogger.statsProgramsUpdatedParam, stats.programsUpdated());
                    statsBundle.putLong(playlistInstallLogger.statsProgramsUnchangedParam, stats.programsUnchanged());
                    statsBundle.putLong(playlistInstallLogger.statsProgramsRemovedParam, stats.programsRemoved());
                    statsBundle.putLong(playlistInstallLogger.statsProgramsInstalledParam, groupsTotal);
                    // The recordings removed count is logged only when BuildFlags.recordingsSupported is set.
                    if (BuildFlags.recordingsSupported) {
                        statsBundle.putLong(playlistInstallLogger.statsRecordingsRemovedParam, stats.recordingsRemoved());
                    }
                    // The percentage is an integer truncated toward zero, and an empty playlist
                    // logs 0 instead of dividing by zero. Example: 37 logos of 200 gives 3700 /
                    // 200 = 18.
                    statsBundle.putLong(playlistInstallLogger.statsChannelsGotLogoPctParam,
                            total == 0 ? 0L : stats.getLogoCount() * 100 / total);
                    // The programs percentage truncates like the logo one: 150 channels with
                    // programs out of 200 gives 75, and 1 out of 3 gives 33.
                    statsBundle.putLong(playlistInstallLogger.statsChannelsGotProgramsParam, stats.channelsHavePrograms());
                    statsBundle.putLong(playlistInstallLogger.statsChannelsGotProgramsPctParam,
                            total == 0 ? 0L : stats.channelsHavePrograms() * 100 / total);
                    // The installed total is stored as a decimal string in the channelsInstalled
                    // user property, replacing the value the reset handler (kind 9) clears.
                    firebaseAnalytics.setUserProperty(playlistInstallLogger.channelsInstalledProperty, String.valueOf(total));
                    firebaseAnalytics.logEvent(playlistInstallLogger.epgInstallStatsEvent, statsBundle);
                }
                return;
            }
            case 20: {
                PlaylistOverviewLogger playlistOverviewLogger = (PlaylistOverviewLogger) this.target;
                MediaItem playlistOverviewEvent = (MediaItem) obj;
                Bundle bundle = new Bundle(16);
                bundle.putString(playlistOverviewLogger.overviewUrlParam, LogValues.uri(playlistOverviewEvent.uri()));
                PlaylistOverviewBase overview = playlistOverviewEvent.format();
                // Success means an overview exists and has at least one channel. A null overview
                // logs success=0 and channels=0, and no other overview keys.
                boolean success = overview != null && overview.getChannelsCount() > 0;
                bundle.putLong("success", success ? 1L : 0L);
                bundle.putLong(playlistOverviewLogger.channelsParam, overview != null ? overview.getChannelsCount() : 0L);
                if (overview != null) {
                    bundle.putLong(playlistOverviewLogger.logoParam, overview.getLogoCount());
                    bundle.putLong(playlistOverviewLogger.hasUdpParam, overview.hasUdp() ? 1L : 0L);
                    bundle.putLong(playlistOverviewLogger.hasRtpParam, overview.hasRtp() ? 1L : 0L);
                    List epgUrls = overview.getEpgUris();
                    bundle.putLong(playlistOverviewLogger.epgsParam, epgUrls.size());
                    int size = epgUrls.size();
                    for (int i = 0; i < size; i++) {
                        // EPG URIs get numbered keys, prefix + "0", prefix + "1" and so on, the
                        // same scheme the install handler uses for EPG URLs.
                        bundle.putString(playlistOverviewLogger.epgPrefixParam + i, LogValues.uri((Uri) epgUrls.get(i)));
                    }
                    Iterator iterator = overview.getCatchups().iterator();
                    while (iterator.hasNext()) {
                        String feature = (String) iterator.next();
                        // Each catch-up feature name has '-' replaced by '_' and is prefixed, so
                        // feature "x-y" becomes prefix + "x_y". The key is then checked for at
                        // most 40 characters, an alphabetic first character and no '-'.
                        String key = playlistOverviewLogger.catchupPrefixParam + feature.replace("-", "_");
                        Assertions.checkNotNull(key);
                        Assertions.checkArgument(key.length() <= 40, "%s is too long.", key);
                        Assertions.checkArgument(Character.isAlphabetic(key.codePointAt(0)),
                                "Name should be started with alphabetic character. Got: %s", key);
                        Assertions.checkArgument(!key.contains("-"), "'-' is not allowed in %s", key);
                        bundle.putLong(key, 1L);
                    }
                    // catchupDaysMaxParam is present only when at least one feature was found.
                    if (!overview.getCatchups().isEmpty()) {
                        bundle.putLong(playlistOverviewLogger.catchupDaysMaxParam, overview.getCatchupDaysMax());
                    }
                }
                playlistOverviewLogger.analytics.logEvent(playlistOverviewLogger.setupOverviewEvent, bundle);
                return;
            }
            case 21: {
                PreviewDisabledLogger previewDisabledLogger = (PreviewDisabledLogger) this.target;
                SessionSnapshot previewDisabledEvent = (SessionSnapshot) obj;
                Bundle bundle = new Bundle(2);
                // getAuthChange() supplies the channel id and getSignIn() the preview whose source
                // is reported.
                bundle.putString(previewDisabledLogger.previewsChannelParam, previewDisabledEvent.getAuthChange().getChannelId());
                Preview program = previewDisabledEvent.getSignIn();
                String source;
                if (StickyPreviews.isStickyPreview(program)) {
                    boolean sticky = StickyPreviews.isStickyPreview(program);
                    Assertions.verify("Preview is not sticky: " + program, sticky);
                    // A sticky preview is reported as "TV App" only when its weight is exactly
                    // 2147483147, and as "unknown" otherwise. Non-sticky previews report their
                    // displayed title.
                    source = program.getWeight() == 2147483147 ? "TV App" : "unknown";
                } else {
                    source = program.getTitle();
                }
                bundle.putString(previewDisabledLogger.previewParam, source);
                previewDisabledLogger.analytics.logEvent(previewDisabledLogger.previewDisabledEvent, bundle);
                return;
            }
            case 22: {
                AnalyticsEventReporter analyticsEventReporter = (AnalyticsEventReporter) this.target;
                ScreenView screenViewEvent = (ScreenView) obj;
                Bundle bundle = new Bundle(2);
                // These are Firebase's standard screen_view event and screen_name and screen_class
                // parameter names, written as literals. screen_class is left out when it is empty.
                bundle.putString("screen_name", screenViewEvent.getSecond());
                String screenClass = screenViewEvent.getFirst();
                if (!TextUtils.isEmpty(screenClass)) {
                    bundle.putString("screen_class", screenClass);
                }
                analyticsEventReporter.analytics.logEvent("screen_view", bundle);
                return;
            }
            case 23: {
                SessionMemoryTrimReporter sessionMemoryTrimReporter = (SessionMemoryTrimReporter) this.target;
                SessionTrimBase sessionMemoryTrimEvent = (SessionTrimBase) obj;
                Bundle bundle = new Bundle(2);
                // The trim kind and reason are logged as plain strings, with no LogValues masking.
                bundle.putString(sessionMemoryTrimReporter.kindParam, sessionMemoryTrimEvent.kind());
                bundle.putString(sessionMemoryTrimReporter.reasonParam, sessionMemoryTrimEvent.reason());
                sessionMemoryTrimReporter.analytics.logEvent(sessionMemoryTrimReporter.sessionMemoryTrimEvent, bundle);
                return;
            }
            case 24: {
                SessionWarningReporter sessionWarningReporter = (SessionWarningReporter) this.target;
                SessionWarningBase sessionWarningEvent = (SessionWarningBase) obj;
                Bundle bundle = new Bundle(1);
                bundle.putString(sessionWarningReporter.reasonParam, sessionWarningEvent.reason());
                sessionWarningReporter.analytics.logEvent(sessionWarningReporter.sessionWarningEvent, bundle);
                return;
            }
            case 25: {
                SetupDataUriReporter setupDataUriReporter = (SetupDataUriReporter) this.target;
                DataUriBase setupDataUriEvent = (DataUriBase) obj;
                Bundle bundle = new Bundle(2);
                // The setup data URI passes through LogValues.uri, the same treatment as the
                // overview and EPG URIs.
                bundle.putString(setupDataUriReporter.setupDataUriParam, LogValues.uri(setupDataUriEvent.getDataUri()));
                setupDataUriReporter.analytics.logEvent(setupDataUriReporter.setupDataUriEvent, bundle);
                return;
            }
            case 26: {
                SignInReporter signInReporter = (SignInReporter) this.target;
                UrlInfo signInEvent = (UrlInfo) obj;
                Bundle bundle = new Bundle(2);
                bundle.putString(signInReporter.signInAuthKindParam, signInEvent.userAgent());
                bundle.putString(signInReporter.signInUserIdParam, signInEvent.hackUserId());
                signInReporter.analytics.logEvent(signInReporter.signInEvent, bundle);
                return;
            }
            case 27: {
                app.analytics3.StreamInfoReporter streamInfoLogger = (app.analytics3.StreamInfoReporter) this.target;
                StreamInfoBase streamEvent = (StreamInfoBase) obj;
                Bundle bundle = new Bundle(8);
                // The stream URL is passed through LogValues.url. The stream type and the three
                // track counts are logged unchanged.
                bundle.putString(streamInfoLogger.streamTypeParam, streamEvent.getStreamType());
                bundle.putString(streamInfoLogger.streamUrlParam, LogValues.url(streamEvent.getStreamUrl()));
                bundle.putLong(streamInfoLogger.videoTracksCountParam, streamEvent.getVideoTracks());
                bundle.putLong(streamInfoLogger.audioTracksCountParam, streamEvent.getAudioTracks());
                bundle.putLong(streamInfoLogger.subtitlesTracksCountParam, streamEvent.getSubtitlesTracks());
                streamInfoLogger.analytics.logEvent(streamInfoLogger.streamInfoEvent, bundle);
                return;
            }
            case 28: {
                TvSessionLogger tvSessionLogger = (TvSessionLogger) this.target;
                TvSessionState tvSessionEvent = (TvSessionState) obj;
                Bundle bundle = new Bundle(8);
                // Duration is converted from milliseconds to whole seconds by truncation: 59999 ms
                // gives 59. The counters are logged unchanged.
                bundle.putLong(tvSessionLogger.sessionDurationSecParam, tvSessionEvent.getDurationMs() / 1000L);
                bundle.putLong(tvSessionLogger.tuneParam, tvSessionEvent.getTuned());
                bundle.putLong(tvSessionLogger.watchedParam, tvSessionEvent.getWatched());
                bundle.putLong(tvSessionLogger.errorParam, tvSessionEvent.getErrors());
                bundle.putLong(tvSessionLogger.bufferingParam, tvSessionEvent.getBuffering());
                bundle.putLong(tvSessionLogger.loadRetriesParam, tvSessionEvent.getLoadRetries());
                bundle.putLong(tvSessionLogger.recoversParam, tvSessionEvent.getRecovers());
                tvSessionLogger.analytics.logEvent(tvSessionLogger.tvSessionEvent, bundle);
                return;
            }
            default: {
                UdpxyChangedLogger udpxyChangedLogger = (UdpxyChangedLogger) this.target;
                UdpxyStatus udpxyChangedEvent = (UdpxyStatus) obj;
                Bundle bundle = new Bundle(4);
                bundle.putLong(udpxyChangedLogger.udpxyEnabledParam, udpxyChangedEvent.isEnabled() ? 1L : 0L);
                String host = udpxyChangedEvent.getUrl();
                // An empty or null URL leaves the URL key out, so a relay with no URL logs only
                // the enabled flag.
                if (!TextUtils.isEmpty(host)) {
                    bundle.putString(udpxyChangedLogger.udpxyUrlParam, host);
                }
                udpxyChangedLogger.analytics.logEvent(udpxyChangedLogger.udpxyChangedEvent, bundle);
                return;
            }
        }
    }

    @Override
    public Object apply(Object obj) {
        switch (this.kind) {
            case 0: {
                Program program = (Program) this.target;
                Program program2 = (Program) obj;
                // Keeps the target program unless the incoming one has a different id. With target
                // id 5, an incoming id 5 returns the target and an incoming id 6 returns the
                // incoming program.
                return program2.getId() != program.getId() ? program2 : program;
            }
            default: {
                BillingLandingFragment fragment = (BillingLandingFragment) this.target;
                Logger logger = BillingLandingFragment.LOG;
                // Every kind other than 0 treats the incoming value as a SKU string and returns
                // whatever findSkuDetails gives for it.
                return fragment.findSkuDetails((String) obj);
            }
        }
    }

    @Override
    public void subscribe(SingleEmitter emitter) {
        TimeShiftCatchup sessionController = (TimeShiftCatchup) this.target;
        Logger logger = TimeShiftCatchup.LOG;
        // The listener gets the controller and the emitter, so it can finish the Single from
        // player events. It is added to player2 first, and then UploadCanceller with mode 1 is set
        // as the cancellable. Rx runs that cancellable when the Single is disposed or after it
        // emits.
        FlussonicSrcListener observer = new FlussonicSrcListener(sessionController, emitter);
        sessionController.player2.addListener(observer);
        UploadCanceller removal = new UploadCanceller(1, sessionController, observer);
        emitter.setCancellable(removal);
    }

    @Override
    public void onActivityResult(Object obj) {
        ActivityResultCallback callback = (ActivityResultCallback) this.target;
        Uri uri = (Uri) obj;
        Logger logger = FilePicker.LOG;
        Uri fileUri;
        if (uri != null) {
            // the path is "/<root-name>/<path relative to root>"
            String encodedPath = uri.getEncodedPath();
            // 47 is the character '/'. The search starts at index 1 to step over the leading
            // slash. Example: "/root/storage/a.m3u" gives rootName "root" and relativePath
            // "storage/a.m3u". A path without a second slash makes indexOf return -1, and the
            // substring call then throws StringIndexOutOfBoundsException.
            int indexOf = encodedPath.indexOf(47, 1);
            String rootName = Uri.decode(encodedPath.substring(1, indexOf));
            String relativePath = Uri.decode(encodedPath.substring(indexOf + 1));
            // Any root name other than "root", compared without case, is rejected before the file
            // is resolved, and the callback is not called.
            if (!"root".equalsIgnoreCase(rootName)) {
                throw new IllegalArgumentException(String.format("Can't decode paths to '%s', only for 'root' paths.",
                        rootName));
            }
            File root = new File("/");
            // The relative path is resolved under "/", so the example above becomes
            // /storage/a.m3u.
            File file = new File(root, relativePath);
            File canonicalFile;
            try {
                // getCanonicalFile resolves "." and ".." segments and symbolic links. Its
                // IOException becomes an IllegalArgumentException that carries only the file in
                // its message.
                canonicalFile = file.getCanonicalFile();
            } catch (IOException e) {
                throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
            }
            // The canonical path is compared with the root path as a plain string prefix before
            // the file URI is built.
            if (!canonicalFile.getPath().startsWith(root.getPath())) {
                throw new SecurityException("Resolved path jumped beyond configured root");
            }
            fileUri = Uri.fromFile(canonicalFile);
        } else {
            fileUri = null;
        }
        // The callback is reached only when no exception was thrown above. Every rejection
        // propagates to the caller instead.
        callback.onActivityResult(fileUri);
    }

    @Override
    public void subscribe(ObservableEmitter emitter) {
        // Kind 7 completes once the HTTP dispatcher has no running calls. Every other kind streams
        // overlay updates.
        switch (this.kind) {
            case 7: {
                Dispatcher m_2 = (Dispatcher) this.target;
                Logger logger = by.rennelor.iptv4atv.player.source.OkHttpClientFactory.LOG;
                // The check and the enqueue share the monitor of m_2. When m_2.runningCallsCount() is 0, the
                // emitter completes at once. Otherwise a completion is added to
                // OkHttpClientFactory.callbacks, and a disposal action for it is attached to the emitter.
                synchronized (m_2) {
                    if (m_2.runningCallsCount() == 0) {
                        emitter.onComplete();
                    } else {
                        // The same Runnable instance is added to the callbacks list and wrapped in
                        // CancelAction with mode 1, so the disposal action works on the exact
                        // entry that was registered.
                        Runnable completion = emitter::onComplete;
                        by.rennelor.iptv4atv.player.source.OkHttpClientFactory.callbacks.add(completion);
                        CancelAction disposeAction = new CancelAction(completion, 1);
                        emitter.setCancellable(disposeAction);
                    }
                    return;
                }
            }
            default: {
                // The cancellable is set before attachView, so the cleanup action is already in
                // place if the emitter is disposed while the view is being attached.
                VideoOverlay overlaySource = (VideoOverlay) this.target;
                VideoInfoPresenter listener = new VideoInfoPresenter(emitter);
                CancelAction disposeAction = new CancelAction(overlaySource, 3);
                emitter.setCancellable(disposeAction);
                overlaySource.attachView(listener);
                return;
            }
        }
    }

    @Override
    public Publisher apply(Flowable h_2) {
        switch (this.kind) {
            case 0:
                // Kind 0 treats the target as an RxJava mapping function and applies it to each
                // item.
                return h_2.map((io.reactivex.rxjava3.functions.Function) this.target);
            case 1: {
                ChannelsConfig.Batch batch = (ChannelsConfig.Batch) this.target;
                // Upstream items pass through TaskBufferOperator before ChannelBatchOperator sees them.
                TaskBufferOperator buffer = new TaskBufferOperator();
                Flowable buffered = h_2.lift(buffer);
                ChannelBatchOperator operator = new ChannelBatchOperator(batch);
                return buffered.lift(operator);
            }
            case 2: {
                Logger logger = (Logger) this.target;
                // The logger is passed to EpgMapper with mode 0, which maps each item.
                return h_2.map(new EpgMapper(logger, 0));
            }
            default: {
                ChannelMatcher channelMatcher = (ChannelMatcher) this.target;
                // The pipeline filters with DispatchingCallback 16, maps with RxStepMapper 4,
                // filters with DispatchingCallback 13, composes with DispatchAdapter 3 around the
                // channel matcher and MatchSource 14, and ends with RxStepMapper 2. Each step
                // receives the previous step's output, so the order cannot be rearranged freely.
                Flowable filtered = h_2.filter(new DispatchingCallback(16)).map(new RxStepMapper(4));
                DispatchingCallback first = new DispatchingCallback(13);
                Flowable mapped = filtered.filter(first);
                MatchSource second = new MatchSource(14);
                return mapped.compose(new DispatchAdapter(3, channelMatcher, second)).map(new RxStepMapper(2));
            }
        }
    }

    @Override
    public ObservableSource apply(Observable u_2) {
        // Kind 2 has no case here and reaches the default catch-up branch, which casts the target
        // to CatchupRecPublisher.
        switch (this.kind) {
            case 0:
                // ofType both filters and casts. Items that are not instances of the target Class
                // are dropped, not failed.
                return u_2.ofType((Class) this.target);
            case 1: {
                BillingManager billingManager = (BillingManager) this.target;
                Logger logger = BillingManager.LOG;
                CallbackRouter consumer = new CallbackRouter(13);
                Consumer emptyConsumer = Functions.emptyConsumer();
                Action emptyAction = Functions.EMPTY_ACTION;
                // Each upstream item is first handed to CallbackRouter 13 as a side effect, then
                // flatMapped through BillingFunction 4. Consecutive equal results are dropped by
                // distinctUntilChanged before ResultMapper 19 converts them.
                Observable shared = u_2.doOnNext(consumer)
                        .flatMap(new BillingFunction(billingManager, 4)).distinctUntilChanged();
                ResultMapper mapper = new ResultMapper(19);
                return shared.map(mapper);
            }
            case 3: {
                Observable boundary = (Observable) this.target;
                Logger logger = EpgInfoPublisher.LOG;
                // distinctUntilChanged drops only consecutive repeats: a, a, b, a becomes a, b, a.
                Observable shared = u_2.distinctUntilChanged();
                // The null check runs after u_2.distinctUntilChanged() has been called, so a null boundary throws
                // "boundary is null" before any buffering is built.
                if (boundary == null) {
                    throw new NullPointerException("boundary is null");
                }
                // buffer(boundary) emits the collected list each time the boundary emits,
                // including an empty list when nothing arrived in between. The DispatchingCallback
                // 20 filter then decides which lists pass.
                Observable buffered = shared.buffer(boundary);
                DispatchingCallback mapper = new DispatchingCallback(20);
                return buffered.filter(mapper);
            }
            default: {
                // The config is read once, when this transformer is applied. Later config changes
                // do not alter a pipeline that is already built, and a missing value throws
                // NullPointerException through requireNonNull.
                TimeShiftConfig config = ((CatchupRecPublisher) this.target).configSource.getValue();
                Objects.requireNonNull(config);
                CatchupConfig catchupConfig = config.getCatchup();
                long depth;
                // The catchup depth applies only when catchup is enabled, recording and recordingAuto.
                // In every other case the depth is 0.
                if (catchupConfig.isEnabled() && catchupConfig.recording() && catchupConfig.recordingAuto()) {
                    depth = catchupConfig.debounceRecordingAutoMs();
                } else {
                    depth = 0L;
                }
                // A depth of zero or less returns the stream unchanged. A positive depth adds a
                // debounce.
                if (depth > 0L) {
                    // Example: with debounceRecordingAutoMs of 3000, an item is emitted only after
                    // 3000 ms pass with no newer item, and only the latest item of a burst
                    // survives.
                    u_2 = u_2.debounce(depth, TimeUnit.MILLISECONDS);
                }
                return u_2;
            }
        }
    }

    @Override
    public SingleSource apply(Single c0_2) {
        switch (this.kind) {
            case 0: {
                AtomicReference atomicReference = (AtomicReference) this.target;
                // The installation lock is taken into the reference on subscribe (AlreadyLockedException
                // while another installation holds it) and released when the task ends.
                MemoryConfigConsumer setter = new MemoryConfigConsumer(atomicReference, 1);
                Single stored = c0_2.doOnSubscribe(setter);
                CleanupAction cleaner = new CleanupAction(atomicReference, 0);
                // doFinally runs once, on success, error or disposal, so the reference is cleaned
                // on each of those exits and not only on success.
                return stored.doFinally(cleaner);
            }
            case 1: {
                ChannelPreviewsView channelPreviewsView = (ChannelPreviewsView) this.target;
                Logger logger = PreviewChannels.LOG;
                // Each success value is flatMapped into the next Single built by PreviewMapper 1
                // for the channel previews view.
                PreviewMapper mapper = new PreviewMapper(channelPreviewsView, 1);
                return c0_2.flatMap(mapper);
            }
            case 2: {
                FragmentActivity activity = (FragmentActivity) this.target;
                Logger logger = InstallationProgressFlow.logger;
                // Keep-screen-on is set when the Single is subscribed. CallbackRunnable 11 runs
                // through doAfterTerminate, which fires after success or error but not on
                // disposal.
                Consumer callbacks = disposable -> activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                Single observed = c0_2.doOnSubscribe(callbacks);
                CallbackRunnable runnable = new CallbackRunnable(activity, 11);
                return observed.doAfterTerminate(runnable);
            }
            case 3: {
                SetupLandingFragment setupLandingFragment = (SetupLandingFragment) this.target;
                Logger logger = SetupLandingFragment.LOG;
                // A ResetEvent is dispatched to the hub as soon as the clean-all Single is
                // subscribed, before it has produced any result. The trace records the success
                // metric as 1 when error is null and 0 otherwise.
                Consumer steps = disposable -> Analytics.hub().dispatch(ResetEvent.INSTANCE);
                return c0_2.doOnSubscribe(steps)
                        .compose(Traces.trace(by.rennelor.soltedor.R.string.fb_perf_clean_all, (trace, result, error) ->
                                trace.putMetric(by.rennelor.soltedor.R.string.fb_perf_success, error == null ? 1L : 0L)));
            }
            default: {
                File file = (File) this.target;
                // The archive Single is traced under the logs-archive trace name, and
                // PackReportListener receives the archive file to report on.
                return c0_2.compose(Traces.trace(by.rennelor.soltedor.R.string.fb_perf_logs_archive, new PackReportListener(file)));
            }
        }
    }

    @Override
    public Object apply(Object obj, Object obj2, Object obj3) {
        // The target list is reused as a scratch buffer and cleared on each call, so each result's
        // labels replace those from the previous call on this instance.
        ArrayList arrayList = (ArrayList) this.target;
        PlaybackStatus windowInfo = (PlaybackStatus) obj;
        Period periodInfo = (Period) obj2;
        Long l = (Long) obj3;
        Logger logger = DebugOverlayViewModel.LOG;
        arrayList.clear();
        // Example: playing and buffering but not loading gives "dynamic/live". None of the three
        // flags gives an empty window label.
        if (windowInfo.isPlaying()) {
            arrayList.add("dynamic");
        }
        if (windowInfo.isBuffering()) {
            arrayList.add("live");
        }
        if (windowInfo.isLoadingMedia()) {
            arrayList.add("seekable");
        }
        // DEFAULT_PERIOD is compared by reference and prints "-". Any other period prints its
        // position in the window and its duration through TimeFormat.formatSeconds.
        String period = periodInfo == Period.DEFAULT_PERIOD ? "-"
                : String.format(Locale.US, "[%s, %s]", TimeFormat.formatSeconds(periodInfo.getPositionInWindow(), false),
                        TimeFormat.formatSeconds(periodInfo.getDuration(), false));
        // Output shape: "Window: dynamic/live\n[start, -offset, duration]\nPeriod: [start, end]".
        // An offset of -9223372036854775807 (Long.MIN_VALUE + 1) prints "-"; any other offset is
        // negated before formatting. An unset period prints "-".
        return new SpannableStringBuilder().append("Window: ")
                .append(Assertions.highlight(TextUtils.join("/", arrayList))).append("\n[")
                .append(Assertions.highlight(TimeFormat.formatTimestamp(windowInfo.getBufferedDurationMs()))).append(", ")
                .append(Assertions.highlight(
                        l.longValue() != -9223372036854775807L ? TimeFormat.formatSeconds(-l.longValue(), false) : "-"))
                .append(", ").append(Assertions.highlight(TimeFormat.formatSeconds(windowInfo.getPositionMs(), false)))
                .append("]\n").append("Period: ").append(Assertions.highlight(period));
    }

    @Override
    public boolean test(Object obj) {
        // Kinds without a case, such as 0, reach the billing default branch, which casts the
        // target to BillingLandingFragment.
        switch (this.kind) {
            case 5: {
                FcmManager fcmManager = (FcmManager) this.target;
                FcmManager.HashedToken hashedToken = (FcmManager.HashedToken) obj;
                Preference tokenPref = fcmManager.tokenHashes;
                boolean registered = false;
                // The token passes unless its hash equals the stored one. When tokenPref.isSet() is
                // false, every token passes.
                if (tokenPref.isSet()) {
                    registered = hashedToken.hash().equals(tokenPref.get());
                    if (registered) {
                        FcmManager.LOG.debug("Token has been registered already. Skip.");
                    }
                }
                return !registered;
            }
            case 16: {
                ImmutableCollection names = (ImmutableSet) this.target;
                // Returns true when none of the channel's groups is in the target set, including a
                // channel with no groups, and stops at the first match. Example: names {Adult} and
                // groups [News, Adult] give false.
                UnmodifiableListIterator iterator = ((ChannelModel) obj).groups().listIterator(0);
                boolean z = true;
                while (iterator.hasNext()) {
                    if (names.contains((String) iterator.next())) {
                        z = false;
                        break;
                    }
                }
                return z;
            }
            case 17:
                // The file name's extension is lower-cased before lookup, so "List.M3U" passes
                // when the set holds "m3u". Entries in the set must be lower-case to match.
                return ((Set) this.target).contains(FilenameUtils.getExtension(((StreamDescriptor) obj).getName()).toLowerCase());
            default: {
                BillingLandingFragment billingLandingFragment = (BillingLandingFragment) this.target;
                BillingManager.PurchaseUpdate purchaseUpdate = (BillingManager.PurchaseUpdate) obj;
                long j = billingLandingFragment.purchaseStartedTime;
                // Passes only when purchaseStartedTime is non-zero and not later than the update's
                // purchase time; equal times pass. While purchaseStartedTime is 0, nothing passes.
                return !(j == 0L || j > purchaseUpdate.getTimestamp());
            }
        }
    }

    @Override
    public Object apply(Object obj, Object obj2) {
        switch (this.kind) {
            case 2: {
                BillingPurchaseReporter purchaseReporter = (BillingPurchaseReporter) this.target;
                Defaults purchaseEvent = (Defaults) obj;
                ProductState purchaseResult = (ProductState) obj2;
                // The bundle starts from the SKU details of the purchase result. Only the
                // is-update flag is added on top of it.
                BaseBundle bundle = purchaseReporter.buildPurchaseBundle(purchaseResult.getSkuDetails());
                // The is-update key is added only for upgrade purchases. For others the key is
                // absent, not 0.
                if (purchaseResult.isAvailable()) {
                    bundle.putLong(purchaseReporter.isUpdateParam, 1L);
                }
                return bundle;
            }
            default: {
                // Acts as one reduce step. The same accumulator is changed and returned, so a
                // reduction over a playlist carries a single accumulator through all of its
                // entries.
                ThreadAffinity threadChecker = (ThreadAffinity) this.target;
                PlaylistOverviewGenerator.Accumulator accumulator = (PlaylistOverviewGenerator.Accumulator) obj;
                ChannelModel entry = (ChannelModel) obj2;
                Logger logger = PlaylistOverviewGenerator.LOG;
                // The thread is checked once per entry, so a reduction that moves to another
                // thread fails at the first entry it sees there.
                threadChecker.assertSameThread();
                accumulator.channelsCount++;
                if (entry.logoUri() != null) {
                    accumulator.logoCount++;
                }
                String url = entry.uri();
                int start = app.util.StringUtils.skipWhitespace(0, url);
                if (UriUtils.startsWithIgnoreCase(start, url, "udp:")) {
                    accumulator.hasUdp = true;
                } else if (UriUtils.startsWithIgnoreCase(start, url, "rtp:")) {
                    accumulator.hasRtp = true;
                }
                ChannelModel.TvgInfo tvgInfo = entry.tvg();
                // A tvg shift of 0 does not count as timeshift. Any other shift sets the flag.
                if (tvgInfo != null && tvgInfo.shift() != 0) {
                    accumulator.hasTimeShift = true;
                }
                entry.title();
                ChannelModel.CatchupInfo catchupInfo = entry.catchup();
                if (catchupInfo != null) {
                    // The catch-up type of every entry with catch-up info is added, whether or not
                    // its days value is set.
                    accumulator.catchups.add(catchupInfo.type());
                    int days = catchupInfo.days();
                    // -1 means "no days" both on entries and in the accumulator. The first real
                    // value replaces -1, and after that the largest value wins: -1, then 7,
                    // then 3 leaves 7.
                    if (days != -1) {
                        int maxDays = accumulator.catchupDaysMax;
                        accumulator.catchupDaysMax = maxDays != -1 ? Math.max(maxDays, days) : days;
                    }
                }
                String displayNumber = entry.displayNumber();
                if (!TextUtils.isEmpty(displayNumber)) {
                    ArrayList<String> displayNumbers = accumulator.displayNumbersFromTagPreview;
                    // At most five numbers are kept, in playlist order. Duplicates are not
                    // filtered, so a repeated number takes another slot.
                    if (displayNumbers.size() < 5) {
                        displayNumbers.add(displayNumber);
                    }
                }
                float duration = entry.duration();
                String number;
                // Both 0 and -1 mean "no duration". Other values are truncated toward zero by the int
                // cast: 2.5 becomes "2", and 0.5 becomes "0", which is still recorded.
                if (duration != 0.0F && duration != -1.0F) {
                    number = String.valueOf((int) duration);
                } else {
                    number = null;
                }
                if (!TextUtils.isEmpty(number)) {
                    ArrayList<String> durationNumbers = accumulator.displayNumbersFromDurationPreview;
                    // The same five-entry cap applies here as for numbers.
                    if (durationNumbers.size() < 5) {
                        durationNumbers.add(number);
                    }
                }
                // All groups of every entry are added to the accumulator's groups collection,
                // which the group filter (test kind 16) works against later.
                accumulator.groups.addAll(entry.groups());
                return accumulator;
            }
        }
    }

    @Override
    public void accept(Object obj, Object obj2) {
        // Each call carries either a value or an error. Case 4 picks the path by whether the list
        // is non-null.
        switch (this.kind) {
            case 4: {
                BillingManager billingManager = (BillingManager) this.target;
                List list = (List) obj;
                Throwable th = (Throwable) obj2;
                BehaviorSubject<List<PurchaseHistoryRecord>> purchaseHistory = billingManager.historySubject;
                if (list != null) {
                    purchaseHistory.onNext(list);
                } else {
                    // After onError the BehaviorSubject is terminated: later onNext calls are
                    // ignored, and new subscribers receive only the error.
                    purchaseHistory.onError(th);
                }
                return;
            }
            case 14: {
                InstallingDirector installTask = (InstallingDirector) this.target;
                ChannelStats stats = (ChannelStats) obj;
                Throwable th = (Throwable) obj2;
                ImmutableList epgResources = installTask.channelSources;
                AutoValueInstallationInfo result;
                // The install counts as a success exactly when stats are non-null. hasCatchup is
                // true when any channel had a catchup archive.
                if (stats != null) {
                    Uri uri = installTask.playlistUri;
                    PlaylistSettingsBase settings = installTask.playlistInfo;
                    LogosSettings logos = installTask.logosSettings;
                    // The timestamp is taken when the result is built, in each branch, and records
                    // when this outcome was saved.
                    long currentTimeMillis = System.currentTimeMillis();
                    boolean hasCatchup = stats.channelsWithCatchup() != 0;
                    result = new AutoValueInstallationInfo(true, uri, settings, epgResources, logos, currentTimeMillis, hasCatchup);
                } else {
                    Uri uri = installTask.playlistUri;
                    PlaylistSettingsBase settings = installTask.playlistInfo;
                    LogosSettings logos = installTask.logosSettings;
                    long currentTimeMillis = System.currentTimeMillis();
                    result = new AutoValueInstallationInfo(false, uri, settings, epgResources, logos, currentTimeMillis, false);
                }
                // installationInfo is replaced on both success and failure.
                Analytics.instance.component.getSetupPrefs().installationInfo.set(com.google.common.base.Optional.of(result));
                SetupPrefs installState = Analytics.instance.component.getSetupPrefs();
                boolean succeeded = stats != null;
                // initialSetupComplete is written only while it is false. Once a success stores
                // true, later failures cannot reset it, and a failure while it is false writes
                // false again. Example: fail, succeed, fail leaves true.
                Preference successOnce = installState.initialSetupComplete;
                if (!(Boolean) successOnce.get()) {
                    successOnce.set(succeeded);
                }
                return;
            }
            default: {
                // Here obj is the Throwable and obj2 the cancellation flag, the reverse of case
                // 4's value-then-error order. The flag is unboxed below, so it must be non-null.
                SetupActivity setupActivity = (SetupActivity) this.target;
                Throwable th = (Throwable) obj;
                Boolean cancelled = (Boolean) obj2;
                Logger logger = SetupActivity.LOG;
                // A cancellation is only logged. A real failure sets androidTvChecked, updates the
                // state with false and reports the throwable.
                if (cancelled) {
                    SetupActivity.LOG.debug("Android TV check cancelled.");
                } else {
                    SetupActivity.LOG.warn("Failed to check if system is android TV\n", th);
                    setupActivity.androidTvChecked = true;
                    // androidTvChecked is set before startSetupFlow(false) runs, so the setup flow
                    // already sees the check as done.
                    setupActivity.startSetupFlow(false);
                    Analytics.hub().notifyError(th);
                }
                return;
            }
        }
    }
}
