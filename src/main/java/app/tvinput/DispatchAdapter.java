/*
 * Packs many small stream callbacks into one class. The kind fixed at construction selects what
 * the two-, three- and four-argument apply, onResult and the one-argument test do. check, the
 * five-argument apply, accept and the two-argument test ignore kind. The callbacks cover recording
 * permission and counts, debug-overlay text, performance-trace metrics, simple filters, error
 * counting by type and matching of playback events. Each method casts its arguments to the types
 * its kind expects.
 */
package app.tvinput;

import android.database.Cursor;
import android.text.SpannableStringBuilder;
import android.util.Base64;
import android.util.JsonReader;
import android.util.Pair;

import analytics.Analytics;
import app.catchup.CatchupRecPublisher;
import app.debugview.DebugOverlayViewModel;
import app.playback.TimeFormat;
import playlist.ListPair;
import app.playlist.install.ChannelStats;
import app.progress.InstallationProgressBase;
import app.progress.ErrorState;
import app.settings.DebugPrefs;
import app.task.Condition;
import io.reactivex.rxjava3.functions.BiPredicate;
import app.tracing.Traces;
import app.tvcontent.RecordingBase;
import by.rennelor.iptv4atv.player.source.UnexpectedMediaStreamTypeException;
import by.rennelor.iptv4atv.tvinput.service.TvSessionMemoryTrimmer;
import by.rennelor.soltedor.R;
import by.rennelor.utils.network.http.InvalidHttpResponseException;

import checks.Assertions;
import com.google.common.collect.ConcurrentHashMultiset;
import io.reactivex.rxjava3.functions.BiFunction;

import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.common.collect.ImmutableList;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.firestore.FirebaseFirestoreException;

import io.reactivex.rxjava3.functions.BiConsumer;
import com.google.common.base.Optional;
import v3.ChangeEvent;
import io.reactivex.rxjava3.functions.Predicate;
import io.reactivex.rxjava3.functions.Function4;
import io.reactivex.rxjava3.functions.Function5;
import io.reactivex.rxjava3.functions.Function3;
import io.grpc.StatusException;
import io.grpc.StatusRuntimeException;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Objects;


import org.slf4j.Logger;

import perf.PerfTracer;
import recordings.RecordingsTask;
import solver.SolverMath;
import timeshift.TimeShiftCatchup;
import timeshift.TimeShiftController;
import tuning.TuningInfo;
import exceptions.ExceptionHelper;

public final class DispatchAdapter implements Function4, Condition, Predicate, Traces.TraceResultCallback,
        Function3, BiPredicate, BiFunction, BiConsumer, Function5 {
    // Selects which behaviour the shared methods perform.
    public final int kind;

    public DispatchAdapter(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object obj, Object obj2) {
        // Kind 0 decides whether recording is allowed: in AUTO mode the incoming flag passes
        // through, and in any other mode the answer is true only for FORCE_ENABLE. Example:
        // (false, AUTO) gives false, (false, FORCE_ENABLE) gives true.
        switch (this.kind) {
            case 0:
                Boolean bool = (Boolean) obj;
                DebugPrefs.CanRecordMode can_record_mode = (DebugPrefs.CanRecordMode) obj2;
                return can_record_mode.equals(DebugPrefs.CanRecordMode.AUTO) ? bool : can_record_mode.equals(DebugPrefs.CanRecordMode.FORCE_ENABLE);
            // Kind 13 folds recording counts into a running total, so 3 and a task holding 2
            // recordings give 5.
            case 13:
                Integer num = (Integer) obj;
                RecordingsTask recordingsTask = (RecordingsTask) obj2;
                Logger logger = CatchupRecPublisher.LOG;
                return Integer.valueOf(num.intValue() + recordingsTask.getRecordings().size());
            // Every other kind pairs the Float and the Boolean unchanged.
            default:
                return Pair.create((Float) obj, (Boolean) obj2);
        }
    }

    @Override
    public boolean check() {
        // Ignores kind and returns the remote-config flag read under this key.
        return Analytics.remoteConfig().getBoolean("def_player_settings_network_single_connection");
    }

    /**
     * Kind 18 builds the player state line of the debug overlay from the playback state, the
     * loading flag, the playback speed, the first-frame flag and the seeking flag. For example
     * (3, true, 1.0, true, false) gives "ready loading rendering x1.0".
     */
    @Override
    public Object apply(Object obj, Object obj2, Object obj3, Object obj4, Object obj5) {
        Integer state = (Integer) obj;
        Boolean loading = (Boolean) obj2;
        Float speed = (Float) obj3;
        Boolean rendering = (Boolean) obj4;
        Boolean seeking = (Boolean) obj5;
        // Player states run from 1 (idle) to 4 (ended).
        String[] stateNames = {"idle", "buffering", "ready", "ended"};
        // A state of 0 or above 4 falls outside the array and throws
        // ArrayIndexOutOfBoundsException; the flags follow in a fixed order before the speed.
        SpannableStringBuilder text = new SpannableStringBuilder().append(Assertions.label(stateNames[state - 1]));
        if (loading) {
            text.append(" loading");
        }
        if (rendering) {
            text.append(" rendering");
        }
        if (seeking) {
            text.append(" seeking");
        }
        return text.append(" x").append(Assertions.label(String.valueOf(speed)));
    }

    @Override
    public Object apply(Object obj, Object obj2, Object obj3, Object obj4) {
        switch (this.kind) {
            // Kind 7 is true when the first flag is off while the third is on, or the second is
            // off while the fourth is on. Example: (true, false, false, true) fails the first pair
            // but passes the second, so it gives true.
            case 7:
                Boolean bool = (Boolean) obj;
                Boolean bool2 = (Boolean) obj2;
                Boolean bool3 = (Boolean) obj3;
                Boolean bool4 = (Boolean) obj4;
                boolean first = !bool.booleanValue() && bool3.booleanValue();
                boolean second = !bool2.booleanValue() && bool4.booleanValue();
                return first || second;
            default:
                // Other kinds join three text parts on separate lines after a State heading, and
                // add a Last Error line only when the optional error is present.
                CharSequence charSequence = (CharSequence) obj;
                CharSequence charSequence2 = (CharSequence) obj2;
                CharSequence charSequence3 = (CharSequence) obj3;
                Optional errorInfo = (Optional) obj4;
                Logger logger = DebugOverlayViewModel.LOG;
                SpannableStringBuilder append = new SpannableStringBuilder().append("State: ").append(charSequence).append("\n").append(charSequence2).append("\n").append(charSequence3);
                if (errorInfo.isPresent()) {
                    append.append("\nLast Error: ").append((CharSequence) errorInfo.get());
                }
                return append;
        }
    }

    @Override
    public void onResult(PerfTracer.PerfTrace perfTrace, Object obj, Throwable th) {
        switch (this.kind) {
            // Kind 3 counts a non-null result as success; the cache-hit metric comes from the
            // pair's second Boolean and is recorded only on success, so a null result records just
            // one metric, with value 0.
            case 3:
                Pair pair = (Pair) obj;
                Logger logger = TuneTable.log;
                boolean z = pair != null;
                perfTrace.putMetric(R.string.fb_perf_success, z ? 1 : 0);
                if (z) {
                    perfTrace.putMetric(R.string.fb_perf_tune_channel_lookup_cache_hit, ((Boolean) pair.second).booleanValue() ? 1 : 0);
                    return;
                }
                return;
            // Kind 4 likewise treats a non-null list as success and then records its size as the
            // channel count.
            case 4:
                List list = (List) obj;
                Logger logger2 = TuneTable.log;
                boolean z2 = list != null;
                perfTrace.putMetric(R.string.fb_perf_success, z2 ? 1 : 0);
                if (z2) {
                    perfTrace.putMetric(R.string.fb_perf_tune_channels_count, list.size());
                    return;
                }
                return;
            // Kinds 12 and 14 judge success by the absence of an error, not by the result, and
            // record a count of 0 for a null result, so a failed task still reports both metrics.
            case 12:
                List list2 = (List) obj;
                Logger logger3 = CatchupRecPublisher.LOG;
                perfTrace.putMetric(R.string.fb_perf_success, th == null ? 1 : 0);
                perfTrace.putMetric(R.string.fb_perf_recordings_auto_purge_removed, list2 != null ? list2.size() : 0L);
                return;
            case 14:
                Integer num = (Integer) obj;
                Logger logger4 = CatchupRecPublisher.LOG;
                perfTrace.putMetric(R.string.fb_perf_success, th == null ? 1 : 0);
                perfTrace.putMetric(R.string.fb_perf_recordings_auto_added, num != null ? num.intValue() : 0L);
                return;
            case 25:
                ChannelStats stats = (ChannelStats) obj;
                return;
            case 26:
                ChannelStats stats2 = (ChannelStats) obj;
                return;
            case 27:
                ChannelStats stats3 = (ChannelStats) obj;
                return;
            case 28:
                ChannelStats stats4 = (ChannelStats) obj;
                return;
            default:
                ChannelStats stats5 = (ChannelStats) obj;
                return;
        }
    }

    @Override
    public Object apply(Object obj, Object obj2, Object obj3) {
        switch (this.kind) {
            // Kind 19 builds the timeshift block of the debug overlay: paused or playing, then the
            // start and position timestamps on their own lines.
            case 19:
                Boolean bool = (Boolean) obj;
                Long l = (Long) obj2;
                Long l2 = (Long) obj3;
                SpannableStringBuilder append = new SpannableStringBuilder().append("Timeshift: ").append(Assertions.label(bool.booleanValue() ? "paused" : "playing")).append("\nStart: ").append(Assertions.label(TimeFormat.formatTimestamp(l.longValue()))).append("\nPos: ").append(Assertions.label(TimeFormat.formatTimestamp(l2.longValue())));
                // The offset from now is shown only for a known position; a position 30,000 ms
                // behind the current time gives formatSeconds -30,000.
                if (!l2.equals(TimeShiftController.unknownPosition)) {
                    append.append(" (").append(Assertions.label(TimeFormat.formatSeconds(l2.longValue() - System.currentTimeMillis(), true))).append(")");
                }
                return append;
            default:
                List list = (List) obj;
                List list2 = (List) obj2;
                Long l3 = (Long) obj3;
                // The two lists are passed through ImmutableList.copyOf before being combined. The
                // third argument takes no part in the result.
                return new ListPair(ImmutableList.copyOf(list), ImmutableList.copyOf(list2));
        }
    }

    @Override
    public boolean test(Object obj) {
        switch (this.kind) {
            case 2:
                Logger logger = TuneTable.log;
                // Kind 2 compares by identity, so only the CHANNELS_CHANGED constant itself
                // passes.
                return ChangeEvent.CHANNELS_CHANGED == obj;
            case 5:
                // Kinds 5 and 6 use the Boolean itself as the verdict; a null value throws
                // NullPointerException when unboxed.
                Boolean bool = (Boolean) obj;
                Logger logger2 = TvSessionMemoryTrimmer.LOG;
                return bool.booleanValue();
            case 6:
                return ((Boolean) obj).booleanValue();
            case 8:
                // Kind 8 matches an exact zero speed; -0.0f also equals 0.0f here, while NaN never
                // passes.
                return ((Float) obj).floatValue() == 0.0f;
            case 9:
                return ((RecordingBase) obj).isAutoAdded();
            case 10:
                // Kinds 10 and 11 keep only non-empty lists.
                ImmutableList frozenList = (ImmutableList) obj;
                Logger logger3 = CatchupRecPublisher.LOG;
                return !frozenList.isEmpty();
            case 11:
                List list = (List) obj;
                Logger logger4 = CatchupRecPublisher.LOG;
                return !list.isEmpty();
            case 16:
                Throwable th = (Throwable) obj;
                Logger logger5 = TimeShiftCatchup.LOG;
                // Kind 16 passes when ExceptionHelper.findCause returns a non-null
                // UnexpectedMediaStreamTypeException for the error.
                return ExceptionHelper.findCause(th, UnexpectedMediaStreamTypeException.class) != null;
            case 21:
                return ((Boolean) ((Pair) obj).second).booleanValue();
            default:
                // Every other kind passes installation progress whose stats are still null.
                return !(((InstallationProgressBase) obj).getStats() != null);
        }
    }

    @Override
    public void accept(Object obj, Object obj2) {
        ConcurrentHashMultiset countingMap = (ConcurrentHashMultiset) obj;
        ErrorState errorState = (ErrorState) obj2;
        // Ignores kind and counts each error once under its class's simple name. An
        // InvalidHttpResponseException gets its status code appended after a colon, so a 404 is
        // counted as InvalidHttpResponseException:404, apart from other codes.
        String simpleName = errorState.error.getClass().getSimpleName();
        Throwable th = errorState.error;
        countingMap.add(th instanceof InvalidHttpResponseException ? SolverMath.concatBuilder(simpleName, ":").append(((InvalidHttpResponseException) th).statusCode).toString() : simpleName, 1);
    }

    @Override
    public boolean test(Object obj, Object obj2) {
        // Ignores kind: two playback events match when their sessions have the same channel and
        // their recordings are equal by Objects.equals, so two events with no recording match on
        // channel alone; a missing session throws NullPointerException.
        SessionPlaybackPosition.PlaybackEvent playbackEvent = (SessionPlaybackPosition.PlaybackEvent) obj;
        SessionPlaybackPosition.PlaybackEvent playbackEvent2 = (SessionPlaybackPosition.PlaybackEvent) obj2;
        Logger logger = CatchupRecPublisher.LOG;
        TuningInfo session = playbackEvent.getSession();
        Objects.requireNonNull(session);
        long channelId = session.getChannelId();
        TuningInfo session2 = playbackEvent2.getSession();
        Objects.requireNonNull(session2);
        return channelId == session2.getChannelId() && Objects.equals(playbackEvent.getRecording(), playbackEvent2.getRecording());
    }
}
