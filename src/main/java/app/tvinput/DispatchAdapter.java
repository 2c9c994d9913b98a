package app.tvinput;

import android.database.Cursor;
import android.text.SpannableStringBuilder;
import android.util.Base64;
import android.util.JsonReader;
import android.util.Pair;

import analytics.Analytics;
import app.catchup.CatchupRecPublisher;
import app.debugview.DebugOverlayViewModel;
import app.dispatch2.DispatchEvent;
import app.playback.TimeFormat;
import app.playlist.install.ChannelLists;
import app.playlist.install.ChannelStats;
import app.playlist.install.Mapper;
import app.progress.ErrorState;
import app.settings.DebugPrefs;
import app.task.Condition;
import app.task.PairPredicate;
import app.tracing.Traces;
import app.tvcontent.RecordingBase;
import by.rennelor.iptv4atv.player.source.UnexpectedMediaStreamTypeException;
import by.rennelor.iptv4atv.tvinput.service.TvSessionMemoryTrimmer;
import by.rennelor.soltedor.R;
import by.rennelor.utils.network.http.InvalidHttpResponseException;

import checks.Assertions;
import closeables.Closeables;
import com.google.common.collect.ConcurrentHashMultiset;
import io.reactivex.rxjava3.functions.BiFunction;
import components.ComponentSupport;
import components.IgnoredEvent;

import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.common.collect.ImmutableList;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.firestore.FirebaseFirestoreException;

import io.reactivex.rxjava3.functions.BiConsumer;
import database.DbSchema;
import encoders.Defaults;
import encoding.JsonEncoder;
import errors.ErrorInfo;
import events.TvEvent;
import io.reactivex.rxjava3.functions.Consumer;
import functions.BooleanCheck;
import functions.JsonValueReader;
import io.reactivex.rxjava3.functions.Predicate;
import io.reactivex.rxjava3.functions.Function4;
import functions.Ranker;
import io.reactivex.rxjava3.functions.Function3;
import io.grpc.StatusException;
import io.grpc.StatusRuntimeException;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Objects;

import mapping.ValueMapper;
import options.OptionChecker;

import org.slf4j.Logger;

import perf.PerfTracer;
import platform.DeviceInfo;
import recordings.RecordingsTask;
import remote.Response;
import report.EntryList;
import report.FileEntry;
import report.LibraryBuild;
import report.MemoryMapping;
import report.Report;
import report.ThreadEntry;
import rpc.Converter;
import rpc.GrpcErrors;
import rpc.Validator;
import serialization.JsonAdapters;
import solver.SolverMath;
import store.Snapshot;
import text.TextUtil;
import timeshift.TimeShiftCatchup;
import timeshift.TimeShiftController;
import tuning.TuningInfo;
import util.ErrorUtils;
import wrappers.Wrapper;

/**
 * Each interface method switches on kind, so an instance only does something meaningful for the
 * kinds that method handles. Any other kind falls to that method's default branch. Arguments are
 * cast without checks, so a wrong type throws ClassCastException.
 */
public final class DispatchAdapter implements Function4, Condition, Predicate, Traces.TraceResultCallback,
        Function3, PairPredicate, Ranker, JsonValueReader, BooleanCheck, MediaCodecUtil.ScoreProvider,
        BiFunction, BiConsumer, ValueMapper, ComponentSupport.ComponentCollector,
        OptionChecker, Closeables.Holder.Closer,
        Continuation, Converter, Validator,
        Consumer {
    // Selects which behaviour the shared methods perform.
    public final int kind;

    public DispatchAdapter(int kind) {
        this.kind = kind;
    }

    @Override
    public List collectComponents(ComponentRegistrar componentRegistrar) {
        return componentRegistrar.getComponents();
    }

    /**
     * Kind 0 logs the throwable's message as a warning. Every other kind treats the argument as a
     * Cursor and closes it.
     */
    @Override
    public void accept(Object obj) {
        switch (this.kind) {
            case 0:
                Throwable th = (Throwable) obj;
                Assertions.logWarning("Impression store read fail: " + th.getMessage());
                return;
            default:
                ((Cursor) obj).close();
                return;
        }
    }

    @Override
    public Object apply(Object obj, Object obj2) {
        // Kind 0 returns the given boolean only in AUTO mode. Otherwise the result is true only
        // for FORCE_ENABLE. Kind 13 is a running total, for example 3 plus a task with 2
        // recordings gives 5.
        switch (this.kind) {
            case 0:
                Boolean bool = (Boolean) obj;
                DebugPrefs.CanRecordMode can_record_mode = (DebugPrefs.CanRecordMode) obj2;
                return can_record_mode.equals(DebugPrefs.CanRecordMode.AUTO) ? bool : can_record_mode.equals(DebugPrefs.CanRecordMode.FORCE_ENABLE);
            case 13:
                Integer num = (Integer) obj;
                RecordingsTask recordingsTask = (RecordingsTask) obj2;
                Logger logger = CatchupRecPublisher.LOG;
                return Integer.valueOf(num.intValue() + recordingsTask.getRecordings().size());
            default:
                return Pair.create((Float) obj, (Boolean) obj2);
        }
    }

    /**
     * Every kind reads the same analytics flag.
     */
    @Override
    public boolean check() {
        return Analytics.remoteConfig().getBoolean("def_player_settings_network_single_connection");
    }

    @Override
    public Object apply(Object obj, Object obj2, Object obj3, Object obj4) {
        // Kind 7 is true when either the first argument is false and the third true, or the second
        // is false and the fourth true. For example (false, true, true, false) gives true.
        switch (this.kind) {
            case 7:
                Boolean bool = (Boolean) obj;
                Boolean bool2 = (Boolean) obj2;
                Boolean bool3 = (Boolean) obj3;
                Boolean bool4 = (Boolean) obj4;
                boolean first = !bool.booleanValue() && bool3.booleanValue();
                boolean second = !bool2.booleanValue() && bool4.booleanValue();
                return first || second;
            default:
                CharSequence charSequence = (CharSequence) obj;
                CharSequence charSequence2 = (CharSequence) obj2;
                CharSequence charSequence3 = (CharSequence) obj3;
                ErrorInfo errorInfo = (ErrorInfo) obj4;
                Logger logger = DebugOverlayViewModel.LOG;
                // The three parts go on separate lines. The "Last Error" line is added only when
                // errorInfo reports an error.
                SpannableStringBuilder append = new SpannableStringBuilder().append("State: ").append(charSequence).append("\n").append(charSequence2).append("\n").append(charSequence3);
                if (errorInfo.hasError()) {
                    append.append("\nLast Error: ").append((CharSequence) errorInfo.getError());
                }
                return append;
        }
    }

    /**
     * Kind 0 gives 1 to codecs whose names start with "OMX.google" or "c2.android". Below SDK 26
     * it gives -1 to the MTK raw audio decoder, and 0 to everything else. Other kinds score only
     * the "OMX.google" prefix.
     */
    @Override
    public int getScore(Object obj) {
        switch (this.kind) {
            case 0:
                String str = ((MediaCodecInfo) obj).name;
                if (str.startsWith("OMX.google") || str.startsWith("c2.android")) {
                    return 1;
                }
                return (DeviceInfo.SDK_INT < 26 && str.equals("OMX.MTK.AUDIO.DECODER.RAW")) ? -1 : 0;
            default:
                return ((MediaCodecInfo) obj).name.startsWith("OMX.google") ? 1 : 0;
        }
    }

    @Override
    public void onResult(PerfTracer.PerfTrace perfTrace, Object obj, Throwable th) {
        // Kinds 3 and 4 derive success from a non-null result, not from th. Kinds 12 and 14 derive
        // it from th being null. Kinds 25 to 28 and the default record nothing.
        switch (this.kind) {
            case 3:
                Pair pair = (Pair) obj;
                Logger logger = TuneTable.log;
                boolean z = pair != null;
                perfTrace.putMetric(R.string.fb_perf_success, z ? 1 : 0);
                if (z) {
                    // Pair.second holds whether the channel lookup hit the cache. It is read only
                    // when the pair is non-null.
                    perfTrace.putMetric(R.string.fb_perf_tune_channel_lookup_cache_hit, ((Boolean) pair.second).booleanValue() ? 1 : 0);
                    return;
                }
                return;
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
            case 12:
                List list2 = (List) obj;
                Logger logger3 = CatchupRecPublisher.LOG;
                perfTrace.putMetric(R.string.fb_perf_success, th == null ? 1 : 0);
                // A null result is recorded as 0 removed rather than skipped.
                perfTrace.putMetric(R.string.fb_perf_recordings_auto_purge_removed, list2 != null ? list2.size() : 0L);
                return;
            case 14:
                Integer num = (Integer) obj;
                Logger logger4 = CatchupRecPublisher.LOG;
                perfTrace.putMetric(R.string.fb_perf_success, th == null ? 1 : 0);
                // A null count is recorded as 0 added.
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
    public boolean isOptionSupported(int i, int i2, int i3, int i4, int i5) {
        // Every option combination is reported as unsupported.
        return false;
    }

    @Override
    public void handleEvent(DispatchEvent dispatchEvent) {
        String value = (String) (Object) dispatchEvent;
    }

    public Object readValue(JsonReader jsonReader) throws IOException {
        // Kinds 12 and 13 both read a generic entry. Kinds 17 and the default both read a generic
        // object.
        switch (this.kind) {
            case 10:
                return JsonAdapters.readMap(jsonReader);
            case 11:
                JsonEncoder jsonEncoder = JsonAdapters.encoder;
                jsonReader.beginObject();
                String filename = null;
                byte[] contents = null;
                while (jsonReader.hasNext()) {
                    String nextName0 = jsonReader.nextName();
                    if (nextName0.equals("filename")) {
                        String nextString0 = jsonReader.nextString();
                        if (nextString0 != null) {
                            filename = nextString0;
                        } else {
                            throw new NullPointerException("Null filename");
                        }
                    } else if (nextName0.equals("contents")) {
                        // Flag 2 is Base64.NO_WRAP, so the contents must be encoded without line
                        // breaks.
                        byte[] decoded = Base64.decode(jsonReader.nextString(), 2);
                        if (decoded != null) {
                            contents = decoded;
                        } else {
                            throw new NullPointerException("Null contents");
                        }
                    } else {
                        // Unknown keys are skipped, so extra fields in the input are tolerated.
                        jsonReader.skipValue();
                    }
                }
                jsonReader.endObject();
                // All missing fields go into one message. If both are absent it reads "Missing
                // required properties: filename contents".
                String missing = "";
                if (filename == null) {
                    missing = " filename";
                }
                if (contents == null) {
                    missing = missing + " contents";
                }
                if (missing.isEmpty()) {
                    return new FileEntry(filename, contents);
                }
                throw new IllegalStateException("Missing required properties:" + missing);
            case 12:
                return JsonAdapters.readEntry(jsonReader);
            case 13:
                return JsonAdapters.readEntry(jsonReader);
            case 14:
                JsonEncoder jsonEncoder2 = JsonAdapters.encoder;
                jsonReader.beginObject();
                String str = null;
                String str2 = null;
                String str3 = null;
                while (jsonReader.hasNext()) {
                    String nextName = jsonReader.nextName();
                    char c = 65535;
                    // The hash code only narrows the candidate key, and equals confirms it. A
                    // value of 65535 means no known key, and that value is skipped.
                    int hashCode = nextName.hashCode();
                    if (hashCode != -609862170) {
                        if (hashCode != 3002454) {
                            if (hashCode == 230943785 && nextName.equals("buildId")) {
                                c = 2;
                            }
                        } else if (nextName.equals("arch")) {
                            c = 1;
                        }
                    } else if (nextName.equals("libraryName")) {
                        c = 0;
                    }
                    if (c == 0) {
                        String nextString = jsonReader.nextString();
                        if (nextString != null) {
                            str = nextString;
                        } else {
                            throw new NullPointerException("Null libraryName");
                        }
                    } else if (c == 1) {
                        String nextString2 = jsonReader.nextString();
                        if (nextString2 != null) {
                            str2 = nextString2;
                        } else {
                            throw new NullPointerException("Null arch");
                        }
                    } else if (c != 2) {
                        jsonReader.skipValue();
                    } else {
                        String nextString3 = jsonReader.nextString();
                        if (nextString3 != null) {
                            str3 = nextString3;
                        } else {
                            throw new NullPointerException("Null buildId");
                        }
                    }
                }
                jsonReader.endObject();
                String str4 = "";
                // Missing names are listed in the order arch, libraryName, buildId, which differs
                // from the JSON key order.
                if (str2 == null) {
                    str4 = " arch";
                }
                if (str == null) {
                    str4 = str4 + " libraryName";
                }
                if (str3 == null) {
                    str4 = TextUtil.concat(str4, " buildId");
                }
                if (str4.isEmpty()) {
                    // The constructor takes arch first, then libraryName, then buildId.
                    return new LibraryBuild(str2, str, str3);
                }
                throw new IllegalStateException("Missing required properties:" + str4);
            case 15:
                JsonEncoder jsonEncoder3 = JsonAdapters.encoder;
                jsonReader.beginObject();
                String str5 = null;
                Integer num = null;
                EntryList entryList = null;
                while (jsonReader.hasNext()) {
                    String nextName2 = jsonReader.nextName();
                    char c2 = 65535;
                    int hashCode2 = nextName2.hashCode();
                    if (hashCode2 != -1266514778) {
                        if (hashCode2 != 3373707) {
                            if (hashCode2 == 2125650548 && nextName2.equals("importance")) {
                                c2 = 2;
                            }
                        } else if (nextName2.equals("name")) {
                            c2 = 1;
                        }
                    } else if (nextName2.equals("frames")) {
                        c2 = 0;
                    }
                    if (c2 == 0) {
                        // Each frame in the array is read by a kind 17 adapter.
                        entryList = JsonAdapters.readArray(jsonReader, new DispatchAdapter(17));
                    } else if (c2 == 1) {
                        String nextString4 = jsonReader.nextString();
                        if (nextString4 != null) {
                            str5 = nextString4;
                        } else {
                            throw new NullPointerException("Null name");
                        }
                    } else if (c2 != 2) {
                        jsonReader.skipValue();
                    } else {
                        // Importance must be a JSON number. It is required even though an int
                        // field cannot hold null.
                        num = Integer.valueOf(jsonReader.nextInt());
                    }
                }
                jsonReader.endObject();
                String str6 = "";
                if (str5 == null) {
                    str6 = " name";
                }
                if (num == null) {
                    str6 = str6 + " importance";
                }
                if (entryList == null) {
                    str6 = TextUtil.concat(str6, " frames");
                }
                if (str6.isEmpty()) {
                    return new ThreadEntry(str5, num.intValue(), entryList);
                }
                throw new IllegalStateException("Missing required properties:" + str6);
            case 16:
                JsonEncoder jsonEncoder4 = JsonAdapters.encoder;
                // Unlike the other readers, this one performs no required-field checks before
                // building.
                MemoryMapping.Builder builder = new MemoryMapping.Builder();
                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    String nextName3 = jsonReader.nextName();
                    switch (nextName3) {
                        case "name":
                            String nextString5 = jsonReader.nextString();
                            if (nextString5 == null) {
                                throw new NullPointerException("Null name");
                            }
                            builder.name = nextString5;
                            break;
                        case "size":
                            builder.size = jsonReader.nextLong();
                            break;
                        case "uuid":
                            // The uuid arrives as NO_WRAP Base64 and is turned into a String using
                            // Report.CHARSET.
                            builder.uuid = new String(Base64.decode(jsonReader.nextString(), 2), Report.CHARSET);
                            break;
                        case "baseAddress":
                            builder.baseAddress = jsonReader.nextLong();
                            break;
                        default:
                            jsonReader.skipValue();
                            break;
                    }
                }
                jsonReader.endObject();
                return builder.build();
            case 17:
                return JsonAdapters.readObject(jsonReader);
            default:
                return JsonAdapters.readObject(jsonReader);
        }
    }

    @Override
    public Object apply(Object obj, Object obj2, Object obj3) {
        // Kind 19 builds the timeshift debug text from the paused flag, the start time and the
        // position.
        switch (this.kind) {
            case 19:
                Boolean bool = (Boolean) obj;
                Long l = (Long) obj2;
                Long l2 = (Long) obj3;
                SpannableStringBuilder append = new SpannableStringBuilder().append("Timeshift: ").append(Assertions.label(bool.booleanValue() ? "paused" : "playing")).append("\nStart: ").append(Assertions.label(TimeFormat.formatTimestamp(l.longValue()))).append("\nPos: ").append(Assertions.label(TimeFormat.formatTimestamp(l2.longValue())));
                // The relative offset is omitted while the position equals the unknown marker.
                // Otherwise it is the position minus the current wall-clock milliseconds, so a
                // position 10 s in the past gives -10000.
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
                return new ChannelLists(ImmutableList.copyOf(list), ImmutableList.copyOf(list2));
        }
    }

    @Override
    public void onIgnored(IgnoredEvent ignoredEvent) {
    }

    @Override
    public boolean test(Object obj) {
        switch (this.kind) {
            case 2:
                Logger logger = TuneTable.log;
                // Kind 2 compares by identity against the CHANNELS_CHANGED constant.
                return TvEvent.CHANNELS_CHANGED == obj;
            case 5:
                Boolean bool = (Boolean) obj;
                Logger logger2 = TvSessionMemoryTrimmer.LOG;
                return bool.booleanValue();
            case 6:
                return ((Boolean) obj).booleanValue();
            case 8:
                // Kind 8 matches only an exact 0.0f.
                return ((Float) obj).floatValue() == 0.0f;
            case 9:
                return ((RecordingBase) obj).isAutoAdded();
            case 10:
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
                // Kind 16 matches when ErrorUtils.findCause locates an
                // UnexpectedMediaStreamTypeException for th.
                return ErrorUtils.findCause(th, UnexpectedMediaStreamTypeException.class) != null;
            case 21:
                return ((Boolean) ((Pair) obj).second).booleanValue();
            default:
                // The default kind keeps only mappers that have no stats.
                return !(((Mapper) obj).getStats() != null);
        }
    }

    @Override
    public Object then(Task task) throws Exception {
        switch (this.kind) {
            case 21:
                // Kind 21 unwraps the response data on success. On failure it passes the original
                // exception on as a failed task.
                return task.isSuccessful() ? Tasks.forResult(((Response) task.getResult()).getData()) : Tasks.forException(task.getException());
            case 24:
                Snapshot snapshot = (Snapshot) task.getResult();
                // An absent snapshot yields null only when it came from the cache. Otherwise it is
                // reported as UNAVAILABLE.
                if (snapshot.isPresent()) {
                    return snapshot;
                }
                if (snapshot.isFromCache()) {
                    return null;
                }
                throw new FirebaseFirestoreException("Failed to get document from cache. (However, this document may exist on the server. Run again without setting source to CACHE to attempt to retrieve the document from the server.)", FirebaseFirestoreException.Code.UNAVAILABLE);
            default:
                int mode = GrpcErrors.MODE;
                if (task.isSuccessful()) {
                    return (Void) task.getResult();
                }
                Exception exception = task.getException();
                // gRPC status exceptions are converted first. If the converted result is a
                // Firestore exception, it is rethrown as it stands.
                if (exception instanceof StatusException) {
                    exception = GrpcErrors.exceptionFromStatus(((StatusException) exception).getStatus());
                } else if (exception instanceof StatusRuntimeException) {
                    exception = GrpcErrors.exceptionFromStatus(((StatusRuntimeException) exception).getStatus());
                }
                if (exception instanceof FirebaseFirestoreException) {
                    throw exception;
                }
                // Any other failure is wrapped with code UNKNOWN, keeping the original exception
                // as the cause.
                throw new FirebaseFirestoreException(exception.getMessage(), FirebaseFirestoreException.Code.UNKNOWN, exception);
        }
    }

    @Override
    public void accept(Object obj, Object obj2) {
        // Each call adds 1 under the error's simple class name. HTTP failures are keyed with their
        // status code, for example "InvalidHttpResponseException:404".
        ConcurrentHashMultiset countingMap = (ConcurrentHashMultiset) obj;
        ErrorState errorState = (ErrorState) obj2;
        String simpleName = errorState.error.getClass().getSimpleName();
        Throwable th = errorState.error;
        countingMap.add(th instanceof InvalidHttpResponseException ? SolverMath.concatBuilder(simpleName, ":").append(((InvalidHttpResponseException) th).statusCode).toString() : simpleName, 1);
    }

    @Override
    public Object apply(Object obj) {
        switch (this.kind) {
            case 19:
                // Kind 19 serialises the report as UTF-8 JSON. An IOException during encoding is
                // ignored, and whatever was written so far is returned.
                Report report = (Report) obj;
                Defaults defaults = Defaults.NONE;
                JsonEncoder jsonEncoder = JsonAdapters.encoder;
                jsonEncoder.getClass();
                StringWriter stringWriter = new StringWriter();
                try {
                    jsonEncoder.encode(report, stringWriter);
                } catch (IOException unused) {
                }
                return stringWriter.toString().getBytes(Charset.forName("UTF-8"));
            case 22:
                return ((Wrapper) obj).unwrap();
            case 25:
                // Kinds 25 to 27 and the default all read column 0 of the current row as a Long.
                // The cursor must already be positioned on a row.
                return Long.valueOf(((Cursor) obj).getLong(0));
            case 26:
                Cursor cursor = (Cursor) obj;
                int i = DbSchema.VERSION;
                return Long.valueOf(cursor.getLong(0));
            case 27:
                Cursor cursor2 = (Cursor) obj;
                int i2 = DbSchema.VERSION;
                return Long.valueOf(cursor2.getLong(0));
            default:
                return Long.valueOf(((Cursor) obj).getLong(0));
        }
    }

    @Override
    public boolean test(Object obj, Object obj2) {
        // Two playback events match when they have the same channel id and equal recordings, and
        // two null recordings count as equal. Either session being null throws
        // NullPointerException.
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
