/*
 * Holds the debug overlay's state as RxJava subjects and observables, which the constructor builds
 * from the service and the video overlay. Text pieces pass through separate subjects, and all of
 * them share the application context that formatters use for strings and colours. Dropped-frame
 * statistics come from a 5-second interval that feeds two mapping stages. Overlay text comes
 * either from a published observable over the video overlay or from one fixed "unsupported" line,
 * depending on a build flag. Static helpers format kilobyte counts, and LogHistory keeps a rolling
 * window of log lines.
 */
package app.debugview;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import analytics.Analytics;
import app.dispatch.CallbackDispatcher;
import org.apache.commons.io.FileUtils;
import io.reactivex.rxjava3.internal.operators.observable.ObservableMap;
import io.reactivex.rxjava3.internal.operators.observable.ObservableCreate;
import io.reactivex.rxjava3.core.Observable;
import app.tvinput.TvDiagnosticsMapper;

import by.rennelor.iptv4atv.tvinput.service.IptvTvInputService;
import by.rennelor.soltedor.R;

import device.BuildFlags;

import checks.Assertions;
import app.util.StringUtils;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.subjects.BehaviorSubject;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.SingleSubject;

import java.util.ArrayDeque;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DebugOverlayViewModel {

    public static final Logger LOG = LoggerFactory.getLogger("DebugOverlayVM");
    
    /**
     * This caps the lines that LogHistory keeps, so the ninth line added evicts the first.
     */
    private static final int MAX_LOG_HISTORY = 8;
    public final CompositeDisposable frameStats;
    public final CompositeDisposable playerStats;
    /**
     * Application context from the service; DebugInfoFormatter reads the app name through it and
     * StatusFormatter the problem colour.
     */
    public final Context context;
    public final SingleSubject<CharSequence> debugText;
    public final PublishSubject<String> deviceName;
    public final PublishSubject<CharSequence> videoInfo;
    /**
     * A BehaviorSubject hands its latest text to each new subscriber at once, whereas the
     * PublishSubjects above pass on only items emitted after subscription.
     */
    public final BehaviorSubject<CharSequence> mediaLines;
    public final BehaviorSubject<CharSequence> volumeLines;
    public final BehaviorSubject<CharSequence> playerLines;
    public final BehaviorSubject<CharSequence> formatLines;
    public final BehaviorSubject<CharSequence> speedLines;
    public final BehaviorSubject<CharSequence> renderLines;
    public final BehaviorSubject<CharSequence> summaryLines;
    public final Observable<CharSequence> overlayText;
    public final Observable frameDropStats;
    public final Observable debugViewEnabled;

    public DebugOverlayViewModel(IptvTvInputService tvService, VideoOverlay videoOverlay) {
        frameStats = new CompositeDisposable();
        playerStats = new CompositeDisposable();
        debugText = SingleSubject.create();
        deviceName = PublishSubject.create();
        videoInfo = PublishSubject.create();
        mediaLines = BehaviorSubject.create();
        volumeLines = BehaviorSubject.create();
        playerLines = BehaviorSubject.create();
        formatLines = BehaviorSubject.create();
        speedLines = BehaviorSubject.create();
        renderLines = BehaviorSubject.create();
        summaryLines = BehaviorSubject.create();
        context = tvService.getApplicationContext();
        // Watches the troubleshoot debug-view preference as an observable and falls back to false
        // when the preference is unset.
        debugViewEnabled = Analytics.instance.component.getPreferencesProvider()
                .getBoolean(tvService.getString(R.string.prefs_context_menu_troubleshoot_debug_view),
                        Boolean.FALSE).asObservable();

        // Polls dropped frame statistics every 5 seconds
        Observable dropFrameTriggers =
                Observable
                        .interval(0L, 5000L, TimeUnit.MILLISECONDS, Schedulers.computation());
        // Each tick passes through the two mappers in order; interval is cold, so polling starts
        // only on subscription, with the first tick at once because the initial delay is 0.
        TvDiagnosticsMapper toticks = new TvDiagnosticsMapper(12);
        ObservableMap wtihTicks = new ObservableMap(dropFrameTriggers, toticks);
        TvDiagnosticsMapper dropFrames = new TvDiagnosticsMapper(13);
        frameDropStats = new ObservableMap(wtihTicks, dropFrames);

        if (BuildFlags.OVERLAY_LAYOUT_SUPPORTED) {

            // With overlay layout support, the text comes from the video overlay through the
            // dispatcher; publish() lets subscribers share one source, but items flow only after
            // connect() is called on it.
            CallbackDispatcher sink = new CallbackDispatcher(videoOverlay, 13);
            ObservableCreate componentRelay = new ObservableCreate(sink);
            Observable packedSink = componentRelay.publish();
            overlayText = packedSink;

        } else {

            // Without support, each subscriber gets this single fixed line and then completion.
            SpannableStringBuilder unsupportedString = new SpannableStringBuilder();
            unsupportedString.append("Overlay layout: ").append(Assertions.toSpannable("unsupported"));
            Observable unsupportedText = Observable.just(unsupportedString);
            overlayText = unsupportedText;
        }
    }

    /**
     * The input is taken as kilobytes, so 2048 becomes 2,097,152 bytes and displays as "2 MB".
     */
    public static String formatKilobytes(long bytes) {
        return FileUtils.byteCountToDisplaySize(bytes * 1024L);
    }

    public static String parseKilobytes(String input) {
        // Empty input gives "-"; anything else must be a decimal integer, or Long.parseLong throws
        // NumberFormatException.
        return StringUtils.isEmpty(input) ? "-" : formatKilobytes(Long.parseLong(input));
    }

    // Joins the most recent log lines, dropping the oldest beyond the limit
    public static final class LogHistory implements Function {

        /**
         * Lines persist between calls, so each stream of log lines needs its own LogHistory
         * instance.
         */
        public final ArrayDeque<String> history = new ArrayDeque<>();

        @Override
        public final Object apply(Object obj) {
            String log = (String) obj;
            history.addLast(log);
            // After the ninth line the size is 9, which exceeds 8, so the oldest line goes and
            // lines two to nine remain joined by newlines.
            if (history.size() > MAX_LOG_HISTORY) {
                history.pollFirst();
            }
            return TextUtils.join("\n", history);
        }
    }
}
