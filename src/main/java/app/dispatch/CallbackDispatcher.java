package app.dispatch;

import android.content.ClipData;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputContentInfo;

import androidx.activity.result.ActivityResultCallback;
import androidx.core.os.CancellationSignal;
import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.m0_2;

import actions.DisposeAction;

import analytics.AnalyticsHub;
import analytics.ErrorHandlers;

import analyticsutil.LogValues;

import app.archive.PackReportListener;

import app.auth.AuthManager;
import app.auth.TaskResultListener;

import batching.BatchBuffer;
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

import callbacks.BoundRunnable;

import catchup.CatchupPrograms;
import app.catchup.CatchupRecPublisher;
import catchup.CatchupWindow;

import com.android.billingclient.api.PurchaseHistoryRecord;
import com.f2prateek.rx.preferences2.Preference;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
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

import common.CommonUtils;

import consumers.LogConsumer;

import analytics.Analytics;

import app.analytics2.ChannelInfoReporter;
import app.analytics2.NetworkStateReporter;
import app.analytics2.PlaybackStateReporter;
import app.analytics2.PlaylistInstalledReporter;
import app.analytics2.PlaylistReporter;
import crashkeys.StreamInfoReporter;

import app.debugview.DebugOverlayViewModel;
import debugview.EmitterListener;
import debugview.OverlaySource;

import app.tvinput.EpgInfoPublisher;
import epg.EpgUpdater;
import epg.ReferenceSetter;
import epg.TimeLimitFilter;

import events.DeepLinkEvent;
import events.GenericEvent;
import app.events.MemoryTrimState;
import events.NetworkStateEvent;
import events.PlaybackInfoEvent;
import events.PlaybackRecoverEvent;
import events.PlaybackStoppedEvent;
import events.PlaylistEvent;
import events.PlaylistOverviewEvent;
import events.PreviewDisabledEvent;
import events.PurchaseEvent;
import events.PurchaseResult;
import events.ResetEvent;
import events.ScreenViewEvent;
import events.SessionMemoryTrimEvent;
import app.events.SessionSnapshot;
import events.SessionWarningEvent;
import events.SetupDataUriEvent;
import events.SignInEvent;
import events.StreamEvent;
import events.TvSessionEvent;
import events.UdpxyChangedEvent;
import events.UserAgentChangedEvent;
import events.UserIdEvent;
import events.UserPropertyEvent;

import filepicker.FilePicker;

import filters.IndexedMapper;
import filters.IndexedPredicate;

import install.InstallFunctions;
import install.InstallNotifier;

import installer.InstallResult;
import installer.InstallStats;
import installer.InstallTask;
import installer.ReferenceCleaner;

import installstate.InstallState;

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

import m3u.PlaylistEntry;

import app.functions.ResultMapper;

import fileaccess.UriMasker;

import app.channel.ChannelMatcher;

import media.EpgState;
import tuning.VideoSize;

import app.memory.MemoryStats;

import kotlin.jvm.internal.Intrinsics;

import names.EnumNames;

import okhttp3.Dispatcher;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.reactivestreams.Publisher;
import org.slf4j.Logger;

import perf.PerfCallbacks;

import playbackinfo.PeriodInfo;
import playbackinfo.WindowInfo;

import app.playlist.PlaylistOverviewBase;
import app.playlist.PlaylistOverviewGenerator;
import app.playlist.PlaylistSettingsBase;
import app.playlist.PlaylistSourceLabel;

import programs.ProgramFile;
import app.tvinput.ProgramsFunction;

import progress.ProgressTracker;

import app.install.InstallationProgressFlow;

import runnables.IndexedRunnable;

import rxsteps.LoggingStep;
import app.epg.pipeline.RxStepMapper;


import session.SessionController;
import session.SessionObserver;

import setupsteps.SetupSteps;

import steps.StepMapper;


import text.CancellationToken;
import text.TextFormats;
import text.TextScanner;

import app.playback.TimeFormat;

import app.tracing.Traces;

import app.analytics3.AnalyticsEventReporter;
import app.analytics3.AppStartAnalytics;
import app.analytics3.DeepLinkLogger;
import app.analytics3.DeviceInfoTracker;
import tracking.EventBinding;
import app.analytics3.GenericEventLogger;
import app.analytics3.MemoryTrimLogger;
import app.analytics3.NetworkStatusLogger;
import app.analytics3.PlaybackInfoLogger;
import app.analytics3.PlaybackRecoverLogger;
import app.analytics3.PlaybackStoppedLogger;
import app.analytics3.PlaylistInstallLogger;
import app.analytics3.PlaylistOverviewLogger;
import app.analytics3.PreviewDisabledLogger;
import tracking.PurchaseReporter;
import app.analytics3.ScheduledEventLogger;
import app.analytics3.SessionMemoryTrimReporter;
import app.analytics3.SessionWarningReporter;
import app.analytics3.SetupDataUriReporter;
import app.analytics3.SignInReporter;
import tracking.StreamInfoLogger;
import app.analytics3.TvSessionLogger;
import app.analytics3.UdpxyChangedLogger;
import app.analytics3.UserAgentChangedLogger;
import app.analytics3.UserPropertiesLogger;

import tvcontent.BaseProgram;
import app.tvcontent.Catchup;
import app.tvcontent.ChannelPreviewsView;
import app.tvcontent.Program;
import app.tvcontent.ProgramFullValue;
import tvcontent.ProgramRecord;
import tvcontent.ProgramValue;

import app.sharedconfig.CallbackRunnable;

import uicallbacks.ActivityCallbacks;

import player.settings.UserAgentSettings;


/**
 * One callback object serves many unrelated call sites. Each interface method switches on kind and
 * casts target to the type that kind expects, so a kind paired with the wrong target fails with
 * ClassCastException. The same kind number means different things in different methods: kind 8 is
 * the user-id handler in accept(Object) but the EPG filter in test.
 */
public final class CallbackDispatcher implements Function, InputConnectionCompat.OnCommitContentListener, CancellationSignal.OnCancelListener, BiFunction, CompletableOnSubscribe, BiConsumer, Predicate,
        ActivityResultCallback, ObservableOnSubscribe, OverlaySource.Callback, CatchupPrograms.Populator, SingleOnSubscribe, Function3,
        SynchronizationGuard.CriticalSection, Consumer, ObservableTransformer, SingleTransformer, FlowableTransformer {
    /**
     * Fixed at construction. Only the methods that switch on it use it; the others always treat
     * target the same way.
     */
    public final int kind;
    public final Object target;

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
        task = firebaseAuth.signInAnonymously();
        task.addOnCompleteListener(new TaskResultListener(emitter, 0));
    }

    @Override
    public void accept(Object obj) {
        switch (this.kind) {
            case 0: {
                AnalyticsHub analyticsHub = (AnalyticsHub) this.target;
                Throwable th = (Throwable) obj;
                AnalyticsHub.logger.error("Got error while processing analytics event\n", th);
                analyticsHub.notifyError(th);
                return;
            }
            case 1: {
                PlaybackStateReporter playbackStateReporter = (PlaybackStateReporter) this.target;
                UserIdEvent userIdEvent = (UserIdEvent) obj;
                String userId = userIdEvent.userId();
                FirebaseCrashlytics crashlytics = playbackStateReporter.crashlytics;
                // A null user id is passed on as an empty string.
                String value = userId == null ? "" : userId;
                bd.h_2 metadata = crashlytics.a.g.d;
                String trimmed = bd.b_2.b(1024, value);
                // The compare and the set both happen under the metadata.f monitor, so two
                // concurrent callers cannot both act on the old value. An unchanged id returns
                // without scheduling any work.
                synchronized (metadata.f) {
                    String reference = metadata.f.getReference();
                    boolean same;
                    if (trimmed == null) {
                        same = reference == null;
                    } else {
                        same = trimmed.equals(reference);
                    }
                    if (same) {
                        return;
                    }
                    metadata.f.set(trimmed, true);
                }
                // The runnable is posted after the lock is released, and only when the stored
                // value changed.
                metadata.b.a(new IndexedRunnable(metadata, 11));
                return;
            }
            case 2: {
                PlaylistInstalledReporter playlistInstalledReporter = (PlaylistInstalledReporter) this.target;
                ResetEvent resetEvent = (ResetEvent) obj;
                String urlKey = playlistInstalledReporter.urlKey;
                FirebaseCrashlytics crashlytics = playlistInstalledReporter.crashlytics;
                // A reset writes "" and "0" instead of removing the keys, so later crash reports
                // show empty values.
                crashlytics.setCustomKey(urlKey, "");
                crashlytics.setCustomKey(playlistInstalledReporter.countKey, Integer.toString(0));
                return;
            }
            case 3: {
                NetworkStateReporter networkStateReporter = (NetworkStateReporter) this.target;
                NetworkStateEvent networkStateEvent = (NetworkStateEvent) obj;
                networkStateReporter.setKey(networkStateReporter.typeKey, networkStateEvent.type());
                networkStateReporter.setKey(networkStateReporter.subtypeKey, networkStateEvent.subtype());
                networkStateReporter.setKey(networkStateReporter.stateKey, networkStateEvent.state().toString());
                networkStateReporter.setKey(networkStateReporter.detailedStateKey,
                        networkStateEvent.detailedState().toString());
                FirebaseCrashlytics crashlytics = networkStateReporter.crashlytics;
                crashlytics.setCustomKey(networkStateReporter.connectedKey, Boolean.toString(networkStateEvent.isConnected()));
                crashlytics.setCustomKey(networkStateReporter.meteredKey, Boolean.toString(networkStateEvent.isMetered()));
                crashlytics.setCustomKey(networkStateReporter.roamingKey, Boolean.toString(networkStateEvent.isRoaming()));
                networkStateReporter.setKey(networkStateReporter.extraInfoKey, networkStateEvent.extraInfo());
                networkStateReporter.setKey(networkStateReporter.capabilitiesKey,
                        TextFormats.describe(networkStateEvent.capabilities()));
                return;
            }
            case 4: {
                ChannelInfoReporter channelInfoReporter = (ChannelInfoReporter) this.target;
                PlaybackInfoEvent playbackInfoEvent = (PlaybackInfoEvent) obj;
                FirebaseCrashlytics crashlytics = channelInfoReporter.crashlytics;
                crashlytics.setCustomKey(channelInfoReporter.channelKey, playbackInfoEvent.channelName());
                VideoSize videoSize = playbackInfoEvent.videoSize();
                // A missing video size is written as "" so the previous channel's size does not
                // remain.
                String size = videoSize != null ? videoSize.toString() : "";
                crashlytics.setCustomKey(channelInfoReporter.videoSizeKey, size);
                return;
            }
            case 5: {
                PlaylistReporter playlistReporter = (PlaylistReporter) this.target;
                PlaylistEvent playlistEvent = (PlaylistEvent) obj;
                FirebaseCrashlytics crashlytics = playlistReporter.crashlytics;
                crashlytics.setCustomKey(playlistReporter.urlKey, UriMasker.maskUri(playlistEvent.url()).toString());
                InstallStats stats = playlistEvent.stats();
                // Without stats, the previously recorded channel count stays in place.
                if (stats != null) {
                    crashlytics.setCustomKey(playlistReporter.channelCountKey, Integer.toString(stats.channelCount()));
                }
                return;
            }
            case 6: {
                StreamInfoReporter streamInfoReporter = (StreamInfoReporter) this.target;
                StreamEvent streamEvent = (StreamEvent) obj;
                FirebaseCrashlytics crashlytics = streamInfoReporter.crashlytics;
                crashlytics.setCustomKey(streamInfoReporter.typeKey, streamEvent.type());
                crashlytics.setCustomKey(streamInfoReporter.urlKey, UriMasker.maskUri(streamEvent.url()).toString());
                return;
            }
            case 7: {
                DeviceInfoTracker deviceInfoTracker = (DeviceInfoTracker) this.target;
                SessionSnapshot sessionSnapshot = (SessionSnapshot) obj;
                Logger logger = DeviceInfoTracker.LOG;
                FirebaseAnalytics analytics = deviceInfoTracker.analytics;
                analytics.setUserProperty(deviceInfoTracker.modelProperty, StringUtils.abbreviate(sessionSnapshot.device().model(), 36));
                analytics.setUserProperty(deviceInfoTracker.versionProperty, StringUtils.abbreviate(sessionSnapshot.app().version(), 36));
                analytics.setUserProperty(deviceInfoTracker.versionCodeProperty,
                        String.valueOf(sessionSnapshot.app().versionCode()));
                Preference firstLaunchLogged = Analytics.instance.component.getAnalyticsPrefs().firstLaunchReported;
                // The first-launch event is sent only while the stored flag is false. The flag is
                // set after the event call returns, so if that call throws, the flag stays unset
                // and the event is attempted again next time.
                if (!(Boolean) firstLaunchLogged.get()) {
                    DeviceInfoTracker.LOG.debug("First launch");
                    SessionSnapshot.DeviceInfo device = sessionSnapshot.device();
                    Bundle bundle = new Bundle(8);
                    bundle.putString(deviceInfoTracker.manufacturerKey, device.manufacturer());
                    bundle.putString(deviceInfoTracker.brandKey, device.brand());
                    bundle.putString(deviceInfoTracker.modelKey, device.model());
                    bundle.putLong(deviceInfoTracker.tvKey, device.isTv() ? 1L : 0L);
                    bundle.putString(deviceInfoTracker.osKey, device.os());
                    analytics.logEvent(deviceInfoTracker.firstLaunchEvent, bundle);
                    firstLaunchLogged.set(Boolean.TRUE);
                }
                return;
            }
            case 8: {
                AppStartAnalytics appStartAnalytics = (AppStartAnalytics) this.target;
                UserIdEvent userIdEvent = (UserIdEvent) obj;
                appStartAnalytics.analytics.setUserId(userIdEvent.userId());
                return;
            }
            case 9: {
                UserPropertiesLogger userPropertiesLogger = (UserPropertiesLogger) this.target;
                ResetEvent resetEvent = (ResetEvent) obj;
                FirebaseAnalytics analytics = userPropertiesLogger.analytics;
                analytics.setUserProperty(userPropertiesLogger.planProperty, null);
                analytics.setUserProperty(userPropertiesLogger.userProperty, null);
                return;
            }
            case 10: {
                NetworkStatusLogger networkStatusLogger = (NetworkStatusLogger) this.target;
                String status = (String) obj;
                networkStatusLogger.analytics.setUserProperty(networkStatusLogger.statusProperty, status);
                return;
            }
            case 11: {
                GenericEventLogger genericEventLogger = (GenericEventLogger) this.target;
                GenericEvent genericEvent = (GenericEvent) obj;
                String name = genericEvent.name();
                Bundle params = genericEvent.params();
                genericEventLogger.analytics.logEvent(name, params);
                return;
            }
            case 12: {
                ScheduledEventLogger scheduledEventLogger = (ScheduledEventLogger) this.target;
                UserPropertyEvent userPropertyEvent = (UserPropertyEvent) obj;
                scheduledEventLogger.analytics.setUserProperty(userPropertyEvent.name(), StringUtils.abbreviate(userPropertyEvent.value(), 36));
                return;
            }
            case 13: {
                DeepLinkLogger deepLinkLogger = (DeepLinkLogger) this.target;
                DeepLinkEvent deepLinkEvent = (DeepLinkEvent) obj;
                // One event is sent per deep link. The URI is always added and the referrer only
                // when it is non-empty. Host, path and query parameters are added only when
                // parsing gets that far.
                Bundle bundle = new Bundle(8);
                String link = deepLinkEvent.uri();
                bundle.putString(deepLinkLogger.uriKey, link);
                String referrer = deepLinkEvent.referrer();
                if (!TextUtils.isEmpty(referrer)) {
                    bundle.putString(deepLinkLogger.referrerKey, referrer);
                }
                if (!TextUtils.isEmpty(link)) {
                    try {
                        Uri parse = Uri.parse(link);
                        String host = parse.getHost();
                        if (!TextUtils.isEmpty(host)) {
                            bundle.putString(deepLinkLogger.hostKey, host);
                        }
                        String path = parse.getPath();
                        if (!TextUtils.isEmpty(path)) {
                            bundle.putString(deepLinkLogger.pathKey, path);
                        }
                        // Each query parameter becomes a bundle entry under its own name, so a
                        // parameter named like a fixed key replaces that key's value. For a
                        // repeated parameter, only its first value is read.
                        for (String name : parse.getQueryParameterNames()) {
                            String queryParameter = parse.getQueryParameter(name);
                            if (TextUtils.isEmpty(name)) {
                                continue;
                            }
                            // Typing rules: "true"/"false" in any case become 1/0 longs. Numbers
                            // that LogValues returns as Long or Integer become longs, and Double
                            // or Float become doubles. Anything else, including other Number
                            // types, stays a string. Example: "?ch=5&hd=TRUE&r=1.5&q=abc" gives
                            // ch=5L, hd=1L, r=1.5, q="abc".
                            if (!"true".equalsIgnoreCase(queryParameter) && !"false".equalsIgnoreCase(queryParameter)) {
                                if (LogValues.isNumber(queryParameter)) {
                                    Number number = LogValues.toNumber(queryParameter);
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
                        ErrorHandlers.logError.accept(e);
                        Analytics.hub().notifyError(e);
                    }
                }
                deepLinkLogger.analytics.logEvent(deepLinkLogger.eventName, bundle);
                return;
            }
            case 14: {
                MemoryTrimLogger memoryTrimLogger = (MemoryTrimLogger) this.target;
                MemoryTrimState memoryTrimState = (MemoryTrimState) obj;
                MemoryStats stats = memoryTrimState.stats();
                Bundle bundle = new Bundle(8);
                bundle.putString(memoryTrimLogger.levelKey, memoryTrimState.level().toString());
                bundle.putLong(memoryTrimLogger.totalKey, stats.system().totalMem());
                bundle.putLong(memoryTrimLogger.availableKey, stats.system().availMem());
                bundle.putLong(memoryTrimLogger.thresholdKey, stats.system().threshold());
                bundle.putLong(memoryTrimLogger.lowMemoryKey, stats.system().lowMemory() ? 1L : 0L);
                // Heap bytes become whole MiB, truncated: 268435456 gives 256, and 1048575 gives
                // 0.
                bundle.putLong(memoryTrimLogger.heapKey, stats.heapBytes() / 1024L / 1024L);
                // The PSS figure is divided by 1024 with integer division: 204800 gives 200.
                bundle.putLong(memoryTrimLogger.pssKey, stats.process().totalPss() / 1024);
                memoryTrimLogger.analytics.logEvent(memoryTrimLogger.eventName, bundle);
                return;
            }
            case 15: {
                PlaybackInfoLogger playbackInfoLogger = (PlaybackInfoLogger) this.target;
                PlaybackInfoEvent playbackInfoEvent = (PlaybackInfoEvent) obj;
                Bundle bundle = new Bundle(16);
                bundle.putString(playbackInfoLogger.uriKey, LogValues.url(playbackInfoEvent.uri()));
                bundle.putString(playbackInfoLogger.channelKey, LogValues.text(playbackInfoEvent.channelName()));
                VideoSize videoSize = playbackInfoEvent.videoSize();
                if (videoSize != null) {
                    bundle.putLong(playbackInfoLogger.widthKey, videoSize.width());
                    bundle.putLong(playbackInfoLogger.heightKey, videoSize.height());
                    bundle.putDouble(playbackInfoLogger.pixelRatioKey, videoSize.pixelRatio());
                }
                PlaybackInfoEvent.VideoFormat video = playbackInfoEvent.video();
                // Codec names are lower-cased. A format without a codec name falls back to
                // defaultCodec, so the codec key is present whenever that format is.
                String defaultCodec = playbackInfoLogger.defaultCodec;
                if (video != null) {
                    bundle.putLong(playbackInfoLogger.bitrateKey, video.bitrate());
                    bundle.putLong(playbackInfoLogger.frameRateKey, video.frameRate());
                    PlaybackInfoEvent.VideoFormat videoAgain = playbackInfoEvent.video();
                    String videoCodec;
                    if (videoAgain == null) {
                        videoCodec = null;
                    } else {
                        String codec = videoAgain.codec();
                        videoCodec = codec != null ? codec.toLowerCase() : defaultCodec;
                    }
                    if (videoCodec != null) {
                        bundle.putString(playbackInfoLogger.videoCodecKey, videoCodec);
                    }
                }
                if (playbackInfoEvent.audio() != null) {
                    PlaybackInfoEvent.AudioFormat audio = playbackInfoEvent.audio();
                    String audioCodec = null;
                    if (audio != null) {
                        String codec = audio.codec();
                        audioCodec = codec != null ? codec.toLowerCase() : defaultCodec;
                    }
                    if (audioCodec != null) {
                        bundle.putString(playbackInfoLogger.audioCodecKey, audioCodec);
                    }
                }
                // "extend_session" is always sent as 1 with this event.
                bundle.putLong("extend_session", 1L);
                playbackInfoLogger.analytics.logEvent(playbackInfoLogger.eventName, bundle);
                return;
            }
            case 16: {
                PlaybackRecoverLogger playbackRecoverLogger = (PlaybackRecoverLogger) this.target;
                PlaybackRecoverEvent playbackRecoverEvent = (PlaybackRecoverEvent) obj;
                Bundle bundle = new Bundle(1);
                bundle.putString(playbackRecoverLogger.reasonKey, playbackRecoverEvent.reason());
                playbackRecoverLogger.analytics.logEvent(playbackRecoverLogger.eventName, bundle);
                return;
            }
            case 17: {
                PlaybackStoppedLogger playbackStoppedLogger = (PlaybackStoppedLogger) this.target;
                PlaybackStoppedEvent playbackStoppedEvent = (PlaybackStoppedEvent) obj;
                String eventName = playbackStoppedLogger.eventName;
                playbackStoppedLogger.analytics.logEvent(eventName, null);
                return;
            }
            case 18: {
                UserAgentChangedLogger userAgentChangedLogger = (UserAgentChangedLogger) this.target;
                UserAgentChangedEvent userAgentChangedEvent = (UserAgentChangedEvent) obj;
                Bundle bundle = new Bundle(4);
                UserAgentSettings settings = userAgentChangedEvent.settings();
                int type = settings.type();
                // type indexes USER_AGENT_TYPES directly, so a type outside the array throws
                // ArrayIndexOutOfBoundsException.
                bundle.putString(userAgentChangedLogger.typeKey, CommonUtils.USER_AGENT_TYPES[type].toLowerCase());
                // The custom user-agent text is added only when type equals 7.
                if (type == 7) {
                    bundle.putString(userAgentChangedLogger.customKey, LogValues.text(settings.custom()));
                }
                bundle.putLong(userAgentChangedLogger.forcedKey, settings.isForced() ? 1L : 0L);
                userAgentChangedLogger.analytics.logEvent(userAgentChangedLogger.eventName, bundle);
                return;
            }
            case 19: {
                PlaylistInstallLogger playlistInstallLogger = (PlaylistInstallLogger) this.target;
                PlaylistEvent playlistEvent = (PlaylistEvent) obj;
                // 25 is only an initial capacity hint. The bundle grows past it.
                Bundle bundle = new Bundle(25);
                boolean success = playlistEvent.isSuccess();
                String urlKey = playlistInstallLogger.urlKey;
                bundle.putString(urlKey, LogValues.url(playlistEvent.url()));
                String originKey = playlistInstallLogger.originKey;
                // Set to 1 when the playlist carries an origin, 0 otherwise.
                bundle.putLong(originKey, playlistEvent.origin() == null ? 0L : 1L);
                String successKey = playlistInstallLogger.successKey;
                bundle.putLong(successKey, success ? 1L : 0L);
                bundle.putLong(playlistInstallLogger.durationKey, playlistEvent.durationMs());
                bundle.putLong(playlistInstallLogger.mirrorCountKey, playlistEvent.mirrors().size());
                List mirrors = playlistEvent.mirrors();
                int size = mirrors.size();
                // Mirror URLs go under numbered keys: two mirrors give prefix + "0" and prefix +
                // "1", alongside their count under mirrorCountKey.
                for (int i = 0; i < size; i++) {
                    bundle.putString(playlistInstallLogger.mirrorKeyPrefix + i, LogValues.url((String) mirrors.get(i)));
                }
                long sizeBytes = playlistEvent.sizeBytes();
                // This is the same as sizeBytes > 0. Zero and negative sizes leave the key out
                // instead of logging a value.
                if (sizeBytes >= 0L && sizeBytes != 0L) {
                    bundle.putLong(playlistInstallLogger.sizeKey, sizeBytes);
                }
                PlaylistSettingsBase settings = playlistEvent.settings();
                bundle.putString(playlistInstallLogger.nameKey, settings.name());
                bundle.putLong(playlistInstallLogger.autoUpdateKey, settings.autoUpdate() ? 1L : 0L);
                bundle.putString(playlistInstallLogger.sourceTypeKey,
                        EnumNames.SOURCE_TYPES[settings.sourceType()].toLowerCase());
                bundle.putLong(playlistInstallLogger.useProxyKey, settings.useProxy() ? 1L : 0L);
                FirebaseAnalytics firebaseAnalytics = playlistInstallLogger.analytics;
                // The source user property changes only on success and only when StringUtils.isBlank(label)
                // is false. Otherwise the previous property value stays.
                if (success) {
                    String label = PlaylistSourceLabel.of(playlistInstallLogger.context, playlistEvent.url());
                    if (!StringUtils.isBlank(label)) {
                        firebaseAnalytics.setUserProperty(playlistInstallLogger.sourceProperty, StringUtils.abbreviate(label, 36));
                    }
                }
                firebaseAnalytics.logEvent(playlistInstallLogger.eventName, bundle);
                // Playlists with an origin produce a second, separate event, sent after the main
                // one.
                PlaylistEvent.Origin origin = playlistEvent.origin();
                if (origin != null) {
                    Bundle originBundle = new Bundle(25);
                    originBundle.putString(urlKey, LogValues.url(playlistEvent.url()));
                    originBundle.putLong(successKey, playlistEvent.isSuccess() ? 1L : 0L);
                    String originId = origin.id();
                    // The origin id is added only when Strings.isNullOrEmpty(originId) is false, while the
                    // origin name is always added.
                    if (!Strings.isNullOrEmpty(originId)) {
                        originBundle.putString(playlistInstallLogger.originIdKey, originId);
                    }
                    originBundle.putString(playlistInstallLogger.originNameKey, origin.name());
                    firebaseAnalytics.logEvent(playlistInstallLogger.originEventName, originBundle);
                }
                // A successful event is expected to carry stats. They are read below without a
                // null check.
                if (playlistEvent.isSuccess()) {
                    InstallStats stats = playlistEvent.stats();
                    Bundle statsBundle = new Bundle(25);
                    statsBundle.putString(urlKey, LogValues.url(playlistEvent.url()));
                    statsBundle.putLong(originKey, playlistEvent.origin() != null ? 1L : 0L);
                    int added = stats.added();
                    int addedOrUpdated = stats.updated() + added;
                    // total is added + updated + unchanged, so removed channels are not included.
                    // Example: 10 added, 5 updated and 185 unchanged give 200.
                    int total = stats.unchanged() + addedOrUpdated;
                    statsBundle.putLong(playlistInstallLogger.addedKey, stats.added());
                    statsBundle.putLong(playlistInstallLogger.updatedKey, stats.updated());
                    statsBundle.putLong(playlistInstallLogger.unchangedKey, stats.unchanged());
                    statsBundle.putLong(playlistInstallLogger.removedKey, stats.removed());
                    statsBundle.putLong(playlistInstallLogger.hiddenChannelsKey, stats.hidden());
                    statsBundle.putLong(playlistInstallLogger.disabledKey, stats.disabled());
                    statsBundle.putLong(playlistInstallLogger.totalKey, total);
                    statsBundle.putLong(playlistInstallLogger.withEpgIdKey, stats.withEpgId());
                    statsBundle.putLong(playlistInstallLogger.withLogoKey, stats.withLogo());
                    statsBundle.putLong(playlistInstallLogger.withCatchupKey, stats.withCatchup());
                    statsBundle.putLong(playlistInstallLogger.withGroupKey, stats.withGroup());
                    statsBundle.putLong(playlistInstallLogger.withUserAgentKey, stats.withUserAgent());
                    statsBundle.putLong(playlistInstallLogger.withReferrerKey, stats.withReferrer());
                    statsBundle.putLong(playlistInstallLogger.withTimeshiftKey, stats.withTimeshift());
                    int groupsAdded = stats.groupsAdded();
                    int groupsAddedOrUpdated = stats.groupsUpdated() + groupsAdded;
                    int groupsTotal = stats.groupsUnchanged() + groupsAddedOrUpdated;
                    statsBundle.putLong(playlistInstallLogger.groupsAddedKey, stats.groupsAdded());
                    statsBundle.putLong(playlistInstallLogger.groupsUpdatedKey, stats.groupsUpdated());
                    statsBundle.putLong(playlistInstallLogger.groupsUnchangedKey, stats.groupsUnchanged());
                    statsBundle.putLong(playlistInstallLogger.groupsRemovedKey, stats.groupsRemoved());
                    statsBundle.putLong(playlistInstallLogger.groupsTotalKey, groupsTotal);
                    // The radio channel count is logged only when BuildFlags.extendedStats is set.
                    if (BuildFlags.extendedStats) {
                        statsBundle.putLong(playlistInstallLogger.radioKey, stats.radioChannels());
                    }
                    // The percentage is an integer truncated toward zero, and an empty playlist
                    // logs 0 instead of dividing by zero. Example: 37 archived of 200 gives 3700 /
                    // 200 = 18.
                    statsBundle.putLong(playlistInstallLogger.archivePercentKey,
                            total == 0 ? 0L : stats.withArchive() * 100 / total);
                    statsBundle.putLong(playlistInstallLogger.duplicatesKey, stats.duplicates());
                    statsBundle.putLong(playlistInstallLogger.duplicatesPercentKey,
                            total == 0 ? 0L : stats.duplicates() * 100 / total);
                    // The channel-count user property carries the same total as the stats event.
                    firebaseAnalytics.setUserProperty(playlistInstallLogger.channelCountProperty, String.valueOf(total));
                    firebaseAnalytics.logEvent(playlistInstallLogger.statsEventName, statsBundle);
                }
                return;
            }
            case 20: {
                PlaylistOverviewLogger playlistOverviewLogger = (PlaylistOverviewLogger) this.target;
                PlaylistOverviewEvent playlistOverviewEvent = (PlaylistOverviewEvent) obj;
                Bundle bundle = new Bundle(16);
                bundle.putString(playlistOverviewLogger.uriKey, LogValues.uri(playlistOverviewEvent.uri()));
                PlaylistOverviewBase overview = playlistOverviewEvent.overview();
                // Success requires at least one channel. A null overview and an empty playlist
                // both log success 0 and channel count 0.
                boolean success = overview != null && overview.channelCount() > 0;
                bundle.putLong("success", success ? 1L : 0L);
                bundle.putLong(playlistOverviewLogger.channelCountKey, overview != null ? overview.channelCount() : 0L);
                if (overview != null) {
                    bundle.putLong(playlistOverviewLogger.groupCountKey, overview.groupCount());
                    bundle.putLong(playlistOverviewLogger.catchupKey, overview.hasCatchup() ? 1L : 0L);
                    bundle.putLong(playlistOverviewLogger.epgKey, overview.hasEpg() ? 1L : 0L);
                    List epgUrls = overview.epgUrls();
                    bundle.putLong(playlistOverviewLogger.epgCountKey, epgUrls.size());
                    int size = epgUrls.size();
                    for (int i = 0; i < size; i++) {
                        bundle.putString(playlistOverviewLogger.epgUrlKeyPrefix + i, LogValues.uri((Uri) epgUrls.get(i)));
                    }
                    Iterator iterator = overview.features().iterator();
                    while (iterator.hasNext()) {
                        String feature = (String) iterator.next();
                        // Feature keys turn '-' into '_': feature "catchup-append" with prefix P
                        // gives P + "catchup_append". The checks below throw for a key over 40
                        // characters, a key not starting with a letter, or a prefix containing
                        // '-'. One such feature aborts the whole event.
                        String key = playlistOverviewLogger.featureKeyPrefix + feature.replace("-", "_");
                        CommonUtils.checkNotNull(key);
                        CommonUtils.checkArgument(key.length() <= 40, "%s is too long.", key);
                        CommonUtils.require(Character.isAlphabetic(key.codePointAt(0)),
                                "Name should be started with alphabetic character. Got: %s", key);
                        CommonUtils.checkArgument(!key.contains("-"), "'-' is not allowed in %s", key);
                        bundle.putLong(key, 1L);
                    }
                    // featureChannelsKey is present only when at least one feature was found.
                    if (!overview.features().isEmpty()) {
                        bundle.putLong(playlistOverviewLogger.featureChannelsKey, overview.featureChannels());
                    }
                }
                playlistOverviewLogger.analytics.logEvent(playlistOverviewLogger.eventName, bundle);
                return;
            }
            case 21: {
                PreviewDisabledLogger previewDisabledLogger = (PreviewDisabledLogger) this.target;
                PreviewDisabledEvent previewDisabledEvent = (PreviewDisabledEvent) obj;
                Bundle bundle = new Bundle(2);
                bundle.putString(previewDisabledLogger.channelKey, previewDisabledEvent.channel().id());
                Program program = previewDisabledEvent.program();
                String source;
                if (Preview.isSticky(program)) {
                    boolean sticky = Preview.isSticky(program);
                    CommonUtils.verify("Preview is not sticky: " + program, sticky);
                    // A sticky preview is reported as "TV App" only when its weight is exactly
                    // 2147483147, and as "unknown" otherwise. Non-sticky previews report their
                    // package name.
                    source = program.weight() == 2147483147 ? "TV App" : "unknown";
                } else {
                    source = program.packageName();
                }
                bundle.putString(previewDisabledLogger.packageKey, source);
                previewDisabledLogger.analytics.logEvent(previewDisabledLogger.eventName, bundle);
                return;
            }
            case 22: {
                AnalyticsEventReporter analyticsEventReporter = (AnalyticsEventReporter) this.target;
                ScreenViewEvent screenViewEvent = (ScreenViewEvent) obj;
                Bundle bundle = new Bundle(2);
                bundle.putString("screen_name", screenViewEvent.screenName());
                String screenClass = screenViewEvent.screenClass();
                // screen_class is left out, rather than sent empty, when the class name is empty.
                if (!TextUtils.isEmpty(screenClass)) {
                    bundle.putString("screen_class", screenClass);
                }
                analyticsEventReporter.analytics.logEvent("screen_view", bundle);
                return;
            }
            case 23: {
                SessionMemoryTrimReporter sessionMemoryTrimReporter = (SessionMemoryTrimReporter) this.target;
                SessionMemoryTrimEvent sessionMemoryTrimEvent = (SessionMemoryTrimEvent) obj;
                Bundle bundle = new Bundle(2);
                bundle.putString(sessionMemoryTrimReporter.levelKey, sessionMemoryTrimEvent.level());
                bundle.putString(sessionMemoryTrimReporter.sourceKey, sessionMemoryTrimEvent.source());
                sessionMemoryTrimReporter.analytics.logEvent(sessionMemoryTrimReporter.eventName, bundle);
                return;
            }
            case 24: {
                SessionWarningReporter sessionWarningReporter = (SessionWarningReporter) this.target;
                SessionWarningEvent sessionWarningEvent = (SessionWarningEvent) obj;
                Bundle bundle = new Bundle(1);
                bundle.putString(sessionWarningReporter.messageKey, sessionWarningEvent.message());
                sessionWarningReporter.analytics.logEvent(sessionWarningReporter.eventName, bundle);
                return;
            }
            case 25: {
                SetupDataUriReporter setupDataUriReporter = (SetupDataUriReporter) this.target;
                SetupDataUriEvent setupDataUriEvent = (SetupDataUriEvent) obj;
                Bundle bundle = new Bundle(2);
                bundle.putString(setupDataUriReporter.uriKey, LogValues.uri(setupDataUriEvent.uri()));
                setupDataUriReporter.analytics.logEvent(setupDataUriReporter.eventName, bundle);
                return;
            }
            case 26: {
                SignInReporter signInReporter = (SignInReporter) this.target;
                SignInEvent signInEvent = (SignInEvent) obj;
                Bundle bundle = new Bundle(2);
                bundle.putString(signInReporter.providerKey, signInEvent.provider());
                bundle.putString(signInReporter.resultKey, signInEvent.result());
                signInReporter.analytics.logEvent(signInReporter.eventName, bundle);
                return;
            }
            case 27: {
                StreamInfoLogger streamInfoLogger = (StreamInfoLogger) this.target;
                StreamEvent streamEvent = (StreamEvent) obj;
                Bundle bundle = new Bundle(8);
                bundle.putString(streamInfoLogger.typeKey, streamEvent.type());
                bundle.putString(streamInfoLogger.urlKey, LogValues.url(streamEvent.url()));
                bundle.putLong(streamInfoLogger.startupKey, streamEvent.startupMs());
                bundle.putLong(streamInfoLogger.bufferingKey, streamEvent.bufferingMs());
                bundle.putLong(streamInfoLogger.bitrateKey, streamEvent.bitrate());
                streamInfoLogger.analytics.logEvent(streamInfoLogger.eventName, bundle);
                return;
            }
            case 28: {
                TvSessionLogger tvSessionLogger = (TvSessionLogger) this.target;
                TvSessionEvent tvSessionEvent = (TvSessionEvent) obj;
                Bundle bundle = new Bundle(8);
                // Milliseconds become whole seconds, truncated: 90500 gives 90.
                bundle.putLong(tvSessionLogger.durationKey, tvSessionEvent.durationMs() / 1000L);
                bundle.putLong(tvSessionLogger.switchesKey, tvSessionEvent.channelSwitches());
                bundle.putLong(tvSessionLogger.tunesKey, tvSessionEvent.tunes());
                bundle.putLong(tvSessionLogger.errorsKey, tvSessionEvent.errors());
                bundle.putLong(tvSessionLogger.rebuffersKey, tvSessionEvent.rebuffers());
                bundle.putLong(tvSessionLogger.catchupKey, tvSessionEvent.catchupPlays());
                bundle.putLong(tvSessionLogger.timeshiftKey, tvSessionEvent.timeshiftPlays());
                tvSessionLogger.analytics.logEvent(tvSessionLogger.eventName, bundle);
                return;
            }
            default: {
                UdpxyChangedLogger udpxyChangedLogger = (UdpxyChangedLogger) this.target;
                UdpxyChangedEvent udpxyChangedEvent = (UdpxyChangedEvent) obj;
                Bundle bundle = new Bundle(4);
                bundle.putLong(udpxyChangedLogger.enabledKey, udpxyChangedEvent.isEnabled() ? 1L : 0L);
                String host = udpxyChangedEvent.host();
                // An empty host is left out; the enabled flag is always sent.
                if (!TextUtils.isEmpty(host)) {
                    bundle.putString(udpxyChangedLogger.hostKey, host);
                }
                udpxyChangedLogger.analytics.logEvent(udpxyChangedLogger.eventName, bundle);
                return;
            }
        }
    }

    @Override
    public Object apply(Object obj) {
        switch (this.kind) {
            case 0: {
                BaseProgram program = (Program) this.target;
                BaseProgram program2 = (Program) obj;
                // Keeps the target instance when the ids match; otherwise the incoming program is
                // returned.
                return program2.id() != program.id() ? program2 : program;
            }
            case 1: {
                BillingLandingFragment fragment = (BillingLandingFragment) this.target;
                Logger logger = BillingLandingFragment.LOG;
                return fragment.findProduct((String) obj);
            }
            default: {
                k9.d holder = (k9.d) this.target;
                return (k9.i_2) obj;
            }
        }
    }

    @Override
    public void subscribe(SingleEmitter emitter) {
        SessionController sessionController = (SessionController) this.target;
        Logger logger = SessionController.LOG;
        SessionObserver observer = new SessionObserver(sessionController, emitter);
        sessionController.observers.register(observer);
        BoundRunnable removal = new BoundRunnable(1, sessionController, observer);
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
            // The encoded path has the form "/<root-name>/<path relative to root>". 47 is '/', and
            // the search starts at index 1 to skip the leading slash. If there is no second slash,
            // indexOf gives -1 and substring throws StringIndexOutOfBoundsException. Example:
            // "/root/sdcard/My%20List.m3u" gives the root name "root" and the relative path
            // "sdcard/My List.m3u".
            int indexOf = encodedPath.indexOf(47, 1);
            // Each part is decoded only after the split, so an encoded "%2F" inside a part cannot
            // move the split point.
            String rootName = Uri.decode(encodedPath.substring(1, indexOf));
            String relativePath = Uri.decode(encodedPath.substring(indexOf + 1));
            // Only the root name "root" is accepted, in any letter case. Any other name throws
            // before a File is built.
            if (!"root".equalsIgnoreCase(rootName)) {
                throw new IllegalArgumentException(String.format("Can't decode paths to '%s', only for 'root' paths.",
                        rootName));
            }
            File root = new File("/");
            File file = new File(root, relativePath);
            File canonicalFile;
            try {
                // Canonicalisation resolves "." and ".." segments and symbolic links, so the
                // prefix check below compares the real location rather than the caller's text.
                canonicalFile = file.getCanonicalFile();
            } catch (IOException e) {
                throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
            }
            if (!canonicalFile.getPath().startsWith(root.getPath())) {
                throw new SecurityException("Resolved path jumped beyond configured root");
            }
            fileUri = Uri.fromFile(canonicalFile);
        } else {
            fileUri = null;
        }
        callback.onActivityResult(fileUri);
    }

    @Override
    public void subscribe(ObservableEmitter emitter) {
        switch (this.kind) {
            case 7: {
                Dispatcher m_2 = (Dispatcher) this.target;
                Logger logger = by.rennelor.iptv4atv.player.source.SourceRegistry.LOG;
                // The check and the enqueue share the monitor of m_2. When m_2.runningCallsCount() is 0, the
                // emitter completes at once. Otherwise a completion is added to
                // SourceRegistry.pending, and a disposal action for it is attached to the emitter.
                synchronized (m_2) {
                    if (m_2.runningCallsCount() == 0) {
                        emitter.onComplete();
                    } else {
                        androidx.activity.b_2 completion = new androidx.activity.b_2(emitter, 11);
                        by.rennelor.iptv4atv.player.source.SourceRegistry.pending.add(completion);
                        DisposeAction disposeAction = new DisposeAction(completion, 1);
                        emitter.setCancellable(disposeAction);
                    }
                    return;
                }
            }
            default: {
                OverlaySource overlaySource = (OverlaySource) this.target;
                EmitterListener listener = new EmitterListener(emitter);
                DisposeAction disposeAction = new DisposeAction(overlaySource, 3);
                // The disposal action is attached to the emitter before the listener is added to
                // overlaySource.
                emitter.setCancellable(disposeAction);
                overlaySource.addListener(listener);
                return;
            }
        }
    }

    @Override
    public Publisher apply(Flowable h_2) {
        switch (this.kind) {
            case 0:
                return h_2.map((io.reactivex.rxjava3.functions.Function) this.target);
            case 1: {
                ChannelsConfig.Batch batch = (ChannelsConfig.Batch) this.target;
                // Upstream items pass through BatchBuffer before ChannelBatchOperator sees them.
                BatchBuffer buffer = new BatchBuffer();
                Flowable buffered = h_2.lift(buffer);
                ChannelBatchOperator operator = new ChannelBatchOperator(batch);
                return buffered.lift(operator);
            }
            case 2: {
                Logger logger = (Logger) this.target;
                return h_2.map(new LoggingStep(logger, 0));
            }
            default: {
                ChannelMatcher channelMatcher = (ChannelMatcher) this.target;
                // The order matters: filter, then map, then the indexed mapping with
                // channelMatcher, then RxStepMapper.
                Flowable filtered = h_2.compose(new IndexedPredicate(3));
                InstallFunctions first = new InstallFunctions(13);
                Flowable mapped = filtered.filter(first);
                InstallFunctions second = new InstallFunctions(14);
                return mapped.compose(new IndexedMapper(3, channelMatcher, second)).map(new RxStepMapper(2));
            }
        }
    }

    @Override
    public ObservableSource apply(Observable u_2) {
        switch (this.kind) {
            case 0:
                return u_2.ofType((Class) this.target);
            case 1: {
                BillingManager billingManager = (BillingManager) this.target;
                Logger logger = BillingManager.LOG;
                LogConsumer consumer = new LogConsumer(13);
                Consumer emptyConsumer = Functions.emptyConsumer();
                Action emptyAction = Functions.EMPTY_ACTION;
                Observable shared = u_2.doOnNext(consumer)
                        .flatMap(new BillingFunction(billingManager, 4)).distinctUntilChanged();
                ResultMapper mapper = new ResultMapper(19);
                return shared.map(mapper);
            }
            case 2: {
                FcmManager fcmManager = (FcmManager) this.target;
                Logger logger = FcmManager.LOG;
                return u_2.flatMap(new EventBinding(fcmManager, 5));
            }
            case 3: {
                Observable boundary = (Observable) this.target;
                Logger logger = EpgUpdater.LOG;
                Observable shared = u_2.distinctUntilChanged();
                // The null check runs after u_2.distinctUntilChanged() has been called, so a null boundary throws
                // "boundary is null" before any buffering is built.
                if (boundary == null) {
                    throw new NullPointerException("boundary is null");
                }
                Observable buffered = shared.buffer(boundary);
                StepMapper mapper = new StepMapper(11);
                return buffered.filter(mapper);
            }
            case 4: {
                EpgInfoPublisher epgInfoPublisher = (EpgInfoPublisher) this.target;
                Logger logger = EpgInfoPublisher.LOG;
                StepMapper mapper = new StepMapper(22);
                Observable filtered = u_2.filter(mapper);
                ProgramsFunction function = new ProgramsFunction(21);
                Observable mapped = filtered.map(function);
                CallbackDispatcher predicate = new CallbackDispatcher(epgInfoPublisher, 8);
                return mapped.filter(predicate);
            }
            default: {
                TimeShiftConfig config = ((CatchupRecPublisher) this.target).settings.timeShiftConfig();
                // Throws when the settings hold no time-shift config.
                Objects.requireNonNull(config);
                CatchupConfig catchupConfig = config.getCatchup();
                long depth;
                // The catchup depth applies only when catchup is enabled, supported and allowed.
                // In every other case the depth is 0.
                if (catchupConfig.isEnabled() && catchupConfig.isSupported() && catchupConfig.isAllowed()) {
                    depth = catchupConfig.depthMs();
                } else {
                    depth = 0L;
                }
                // A depth of zero or less returns the stream unchanged. A positive depth adds a
                // TimeLimitFilter.
                if (depth > 0L) {
                    TimeLimitFilter filter = new TimeLimitFilter(3, depth);
                    u_2 = u_2.debounce(filter);
                }
                return u_2;
            }
        }
    }

    /**
     * Fills a program record's catchup fields from the catchup settings of the window's channel.
     * Expiry is the window start plus the channel's catchup days: a start of S ms with 7 days
     * gives S + 604800000.
     */
    public void populate(ProgramRecord.Builder builder, ProgramValue value) {
        CatchupWindow catchupWindow = (CatchupWindow) this.target;
        Catchup catchup = catchupWindow.tvInput.config().epg().catchup();
        Objects.requireNonNull(catchup);
        Catchup channelCatchup = catchup.forChannel(catchupWindow.channel.id());
        Objects.requireNonNull(channelCatchup);
        long startMillis = catchupWindow.startMillis;
        int days = channelCatchup.days();
        // A day count of -1 is rejected here with an exception, so every channel reaching this
        // point must have a concrete day count.
        CommonUtils.checkState(days != -1);
        long millis = TimeUnit.DAYS.toMillis(days) + startMillis;
        builder.state = 0;
        builder.expiresMillis = millis;
        // Without a value the builder keeps its current internalData. A non-null value must be a
        // ProgramFullValue, or the cast throws ClassCastException.
        if (value != null) {
            builder.internalData = ((ProgramFullValue) value).internalData;
        }
    }

    @Override
    public SingleSource apply(Single c0_2) {
        switch (this.kind) {
            case 0: {
                AtomicReference atomicReference = (AtomicReference) this.target;
                ReferenceSetter setter = new ReferenceSetter(atomicReference, 1);
                Single stored = c0_2.doOnSubscribe(setter);
                ReferenceCleaner cleaner = new ReferenceCleaner(atomicReference, 0);
                return stored.doFinally(cleaner);
            }
            case 1: {
                ChannelPreviewsView channelPreviewsView = (ChannelPreviewsView) this.target;
                Logger logger = PreviewPublisher.LOG;
                PreviewMapper mapper = new PreviewMapper(channelPreviewsView, 1);
                return c0_2.flatMap(mapper);
            }
            case 2: {
                FragmentActivity activity = (FragmentActivity) this.target;
                Logger logger = InstallationProgressFlow.LOG;
                ActivityCallbacks callbacks = new ActivityCallbacks(activity, 27);
                Single observed = c0_2.doOnSubscribe(callbacks);
                CallbackRunnable runnable = new CallbackRunnable(activity, 11);
                return observed.doAfterTerminate(runnable);
            }
            case 3: {
                SetupLandingFragment setupLandingFragment = (SetupLandingFragment) this.target;
                Logger logger = SetupLandingFragment.LOG;
                SetupSteps steps = new SetupSteps(setupLandingFragment, 1);
                return c0_2.doOnSubscribe(steps)
                        .compose(Traces.trace(by.rennelor.soltedor.R.string.fb_perf_clean_all, new PerfCallbacks(14)));
            }
            default: {
                File file = (File) this.target;
                return c0_2.compose(Traces.trace(by.rennelor.soltedor.R.string.fb_perf_logs_archive, new PackReportListener(file)));
            }
        }
    }

    @Override
    public Object apply(Object obj, Object obj2, Object obj3) {
        // Builds the debug overlay text. The target list is reused across calls and cleared first
        // so flags do not pile up, which means calls must not overlap.
        ArrayList arrayList = (ArrayList) this.target;
        WindowInfo windowInfo = (WindowInfo) obj;
        PeriodInfo periodInfo = (PeriodInfo) obj2;
        Long l = (Long) obj3;
        Logger logger = DebugOverlayViewModel.LOG;
        arrayList.clear();
        if (windowInfo.isDynamic()) {
            arrayList.add("dynamic");
        }
        if (windowInfo.isLive()) {
            arrayList.add("live");
        }
        if (windowInfo.isSeekable()) {
            arrayList.add("seekable");
        }
        String period = periodInfo == PeriodInfo.EMPTY ? "-"
                : String.format(Locale.US, "[%s, %s]", TimeFormat.formatSeconds(periodInfo.start(), false),
                        TimeFormat.formatSeconds(periodInfo.end(), false));
        // Output shape: "Window: dynamic/live\n[start, -offset, duration]\nPeriod: [start, end]".
        // An offset of -9223372036854775807 (Long.MIN_VALUE + 1) prints "-"; any other offset is
        // negated before formatting. An EMPTY period prints "-".
        return new SpannableStringBuilder().append("Window: ")
                .append(CommonUtils.highlight(TextUtils.join("/", arrayList))).append("\n[")
                .append(CommonUtils.highlight(TimeFormat.formatTimestamp(windowInfo.startTime()))).append(", ")
                .append(CommonUtils.highlight(
                        l.longValue() != -9223372036854775807L ? TimeFormat.formatSeconds(-l.longValue(), false) : "-"))
                .append(", ").append(CommonUtils.highlight(TimeFormat.formatSeconds(windowInfo.duration(), false)))
                .append("]\n").append("Period: ").append(CommonUtils.highlight(period));
    }

    /**
     * Passes IME content to the view. Returns false when the permission request throws, and true
     * only when the receive call returns null.
     */
    public boolean onCommitContent(InputContentInfoCompat f_2, int i, Bundle bundle) {
        View view = (View) this.target;
        int sdkInt = Build.VERSION.SDK_INT;
        boolean z = false;
        // Flag bit 1 triggers the permission request only on API 25 and later. Older versions skip
        // it and add no INPUT_CONTENT_INFO extra.
        if (sdkInt >= 25 && (i & 1) != 0) {
            try {
                f_2.requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return z;
            }
            InputContentInfo info = (InputContentInfo) f_2.unwrap();
            if (bundle == null) {
                bundle = new Bundle();
            } else {
                // The caller's bundle is copied, not modified, before the extra is added.
                bundle = new Bundle(bundle);
            }
            bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", info);
        }
        InputContentInfoCompat content;
        ClipData clipData = new ClipData(f_2.getDescription(), new ClipData.Item((content = f_2).getContentUri()));
        ContentInfoCompat.Builder builder = new ContentInfoCompat.Builder(clipData, 2);
        builder.setLinkUri(content.getLinkUri());
        builder.setExtras(bundle);
        if (ViewCompat.performReceiveContent(view, builder.build()) == null) {
            z = true;
        }
        return z;
    }

    @Override
    public void onCancel() {
        m0_2.b_2 b_2 = (m0_2.b_2) this.target;
        Intrinsics.checkNotNullParameter(b_2, "this$0");
        b_2.a();
    }

    @Override
    public Object execute() {
        Object obj = this.target;
        switch (this.kind) {
            case 24:
                return ((s8.d) obj).a();
            case 25:
                ((r8.j_2) obj).i.e();
                return null;
            case 26:
                return ((s8.c_2) obj).q();
            default: {
                r8.l_2 l_2 = (r8.l_2) obj;
                for (l8.s_2 s_2 : l_2.b.D()) {
                    l_2.c.a(s_2, 1);
                }
                return null;
            }
        }
    }

    @Override
    public boolean test(Object obj) {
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
            case 8: {
                EpgInfoPublisher epgInfoPublisher = (EpgInfoPublisher) this.target;
                EpgState epgState = (EpgState) obj;
                Logger logger = EpgInfoPublisher.LOG;
                // Equivalent to "EPG enabled OR source not remote". States from a non-remote
                // source always pass; remote ones pass only when EPG is enabled.
                return !(!epgInfoPublisher.settings().isEnabled() && epgState.source().isRemote());
            }
            case 16: {
                ImmutableCollection names = (ImmutableSet) this.target;
                UnmodifiableListIterator iterator = ((PlaylistEntry) obj).groups().listIterator(0);
                // An entry passes only when none of its groups is in names. An entry with no
                // groups passes.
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
                // The lookup key is lower-cased, so the target set must hold lower-case entries to
                // match.
                return ((Set) this.target).contains(FilenameUtils.getExtension(((ProgramFile) obj).path()).toLowerCase());
            default: {
                BillingLandingFragment billingLandingFragment = (BillingLandingFragment) this.target;
                BillingManager.PurchaseUpdate purchaseUpdate = (BillingManager.PurchaseUpdate) obj;
                long j = billingLandingFragment.lastPurchaseTime;
                // Passes only when lastPurchaseTime is non-zero and not later than the update's
                // purchase time; equal times pass. While lastPurchaseTime is 0, nothing passes.
                return !(j == 0L || j > purchaseUpdate.purchaseTime());
            }
        }
    }

    @Override
    public Object apply(Object obj, Object obj2) {
        switch (this.kind) {
            case 2: {
                PurchaseReporter purchaseReporter = (PurchaseReporter) this.target;
                PurchaseEvent purchaseEvent = (PurchaseEvent) obj;
                PurchaseResult purchaseResult = (PurchaseResult) obj2;
                BaseBundle bundle = purchaseReporter.createBundle(purchaseResult.purchase());
                // The new-purchase key is added only for new purchases. For others the key is
                // absent, not 0.
                if (purchaseResult.isNew()) {
                    bundle.putLong(purchaseReporter.newPurchaseKey, 1L);
                }
                return bundle;
            }
            default: {
                // Reduction step that folds one playlist entry into the overview accumulator. It
                // mutates and returns the same accumulator instance, so one accumulator must not
                // be shared between reductions.
                CancellationToken cancellationToken = (CancellationToken) this.target;
                PlaylistOverviewGenerator.Accumulator accumulator = (PlaylistOverviewGenerator.Accumulator) obj;
                PlaylistEntry entry = (PlaylistEntry) obj2;
                Logger logger = PlaylistOverviewGenerator.LOG;
                // Cancellation is checked once per entry, so a cancelled overview stops within one
                // entry instead of after the whole playlist.
                cancellationToken.throwIfCancelled();
                accumulator.total++;
                if (entry.tvgId() != null) {
                    accumulator.withTvgId++;
                }
                String url = entry.url();
                int start = TextScanner.skipWhitespace(0, url);
                if (UriUtils.startsWithIgnoreCase(start, url, "udp:")) {
                    accumulator.hasUdp = true;
                } else if (UriUtils.startsWithIgnoreCase(start, url, "rtp:")) {
                    accumulator.hasRtp = true;
                }
                PlaylistEntry.CatchupInfo catchupInfo = entry.catchupInfo();
                // A catchup mode of 0 does not count as catchup. Any other mode sets the flag.
                if (catchupInfo != null && catchupInfo.mode() != 0) {
                    accumulator.hasCatchup = true;
                }
                entry.title();
                PlaylistEntry.StreamOptions streamOptions = entry.streamOptions();
                if (streamOptions != null) {
                    accumulator.headers.f(streamOptions.headers());
                    int bufferMs = streamOptions.bufferMs();
                    // -1 means "no buffer" both on entries and in the accumulator. The first real
                    // value replaces -1, and after that the largest value wins: -1, then 3000,
                    // then 1500 leaves 3000.
                    if (bufferMs != -1) {
                        int maxBuffer = accumulator.maxBuffer;
                        accumulator.maxBuffer = maxBuffer != -1 ? Math.max(maxBuffer, bufferMs) : bufferMs;
                    }
                }
                String language = entry.language();
                if (!TextUtils.isEmpty(language)) {
                    ArrayList<String> languages = accumulator.languages;
                    // At most five languages are kept, in playlist order. Duplicates are not
                    // filtered, so a repeated language takes another slot.
                    if (languages.size() < 5) {
                        languages.add(language);
                    }
                }
                float timeShift = entry.timeShift();
                String shift;
                // Both 0 and -1 mean "no shift". Other values are truncated toward zero by the int
                // cast: 2.5 becomes "2", and 0.5 becomes "0", which is still recorded.
                if (timeShift != 0.0F && timeShift != -1.0F) {
                    shift = String.valueOf((int) timeShift);
                } else {
                    shift = null;
                }
                if (!TextUtils.isEmpty(shift)) {
                    ArrayList<String> timeShifts = accumulator.timeShifts;
                    // The same five-entry cap applies here as for languages.
                    if (timeShifts.size() < 5) {
                        timeShifts.add(shift);
                    }
                }
                accumulator.groups.addAll(entry.groups());
                return accumulator;
            }
        }
    }

    @Override
    public void accept(Object obj, Object obj2) {
        switch (this.kind) {
            case 4: {
                BillingManager billingManager = (BillingManager) this.target;
                List list = (List) obj;
                Throwable th = (Throwable) obj2;
                BehaviorSubject<List<PurchaseHistoryRecord>> purchaseHistory = billingManager.purchaseHistory;
                // A non-null list is emitted. Otherwise the throwable is forwarded as an error.
                if (list != null) {
                    purchaseHistory.onNext(list);
                } else {
                    purchaseHistory.onError(th);
                }
                return;
            }
            case 14: {
                InstallTask installTask = (InstallTask) this.target;
                InstallStats stats = (InstallStats) obj;
                Throwable th = (Throwable) obj2;
                ImmutableList labels = installTask.labels;
                InstallResult result;
                // The install counts as a success exactly when stats are non-null. hasEpgIds is
                // true when any channel had an EPG id.
                if (stats != null) {
                    Uri uri = installTask.uri;
                    PlaylistSettingsBase settings = installTask.settings;
                    LogosSettings logos = installTask.logos;
                    long currentTimeMillis = System.currentTimeMillis();
                    boolean hasEpgIds = stats.withEpgId() != 0;
                    result = new InstallResult(true, uri, settings, labels, logos, currentTimeMillis, hasEpgIds);
                } else {
                    Uri uri = installTask.uri;
                    PlaylistSettingsBase settings = installTask.settings;
                    LogosSettings logos = installTask.logos;
                    long currentTimeMillis = System.currentTimeMillis();
                    result = new InstallResult(false, uri, settings, labels, logos, currentTimeMillis, false);
                }
                // lastResult is replaced on both success and failure.
                Analytics.Installs.state().lastResult.set(com.google.common.base.Optional.of(result));
                InstallState installState = Analytics.Installs.state();
                boolean succeeded = stats != null;
                Preference successOnce = installState.successOnce;
                // successOnce latches: once true it stays true. While it is false, it takes the
                // latest outcome.
                if (!(Boolean) successOnce.get()) {
                    successOnce.set(succeeded);
                }
                return;
            }
            case 15: {
                InstallNotifier.Session session = (InstallNotifier.Session) this.target;
                InstallStats stats = (InstallStats) obj;
                Throwable th = (Throwable) obj2;
                // Every listener gets the same message. The failure text is used whenever stats
                // are null.
                int message = stats != null
                        ? by.rennelor.soltedor.R.string.fb_playlist_install_playlist_installation_result_success
                        : by.rennelor.soltedor.R.string.fb_playlist_install_playlist_installation_result_fail;
                UnmodifiableListIterator iterator = session.listeners.listIterator(0);
                while (iterator.hasNext()) {
                    ((ProgressTracker.Listener) iterator.next()).onResult(message);
                }
                return;
            }
            default: {
                SetupActivity setupActivity = (SetupActivity) this.target;
                Throwable th = (Throwable) obj;
                Boolean cancelled = (Boolean) obj2;
                Logger logger = SetupActivity.LOG;
                // A cancellation is only logged. A real failure sets tvCheckFailed, updates the
                // state with false and reports the throwable.
                if (cancelled) {
                    SetupActivity.LOG.debug("Android TV check cancelled.");
                } else {
                    SetupActivity.LOG.warn("Failed to check if system is android TV\n", th);
                    setupActivity.tvCheckFailed = true;
                    setupActivity.updateState(false);
                    Analytics.hub().notifyError(th);
                }
                return;
            }
        }
    }
}
