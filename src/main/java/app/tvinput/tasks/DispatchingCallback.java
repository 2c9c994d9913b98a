/*
 * Bundles many small callbacks into one class: it implements a tracing result callback, an RxJava
 * Predicate, BiFunction and Function3, and a Guava Function, and the kind given to the constructor
 * picks the branch each of those methods runs. A caller builds one instance per use and hands it
 * to a stream or collection operator, which then calls the matching interface method; SyncStarter,
 * for example, passes kind 9 to Iterables.transform, reaching apply(Object). Each method reads
 * kind on its own, so one number selects unrelated work in different methods. Arguments arrive as
 * Object and are cast per branch.
 */
package app.tvinput.tasks;

import app.tvcontent.TypedRow;
import app.tvcontent.Bookmark;
import app.tvcontent.ChannelMainView;
import app.tvcontent.ChannelPreviewsView;
import app.tvcontent.Preview;
import app.tvcontent.Program;
import app.tvcontent.ProgramFullValue;
import app.tvcontent.RecordingBase;

import android.content.ContentProviderOperation;
import android.media.tv.TvContract;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import androidx.lifecycle.Lifecycle;

import app.tracing.Traces;

import by.rennelor.iptv4atv.tvinput.service.configs.CatchupConfig;
import by.rennelor.iptv4atv.tvinput.service.exceptions.UnsupportedAudioException;
import by.rennelor.iptv4atv.tvinput.tvcontract.configs.InstallationConfig;
import by.rennelor.iptv4atv.tvinput.tvcontract.db.TvDao;
import by.rennelor.iptv4atv.tvinput.work.DependenciesImpl;
import by.rennelor.iptv4atv.ui.billing.BillingLandingFragment;
import by.rennelor.iptv4atv.ui.context.ContextMenuFragmentContainer;
import by.rennelor.iptv4atv.ui.main.UserAccountFragment;

import app.playback.TrackInfo;

import epg.EpgResource;

import com.google.android.exoplayer2.Format;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;
import com.google.common.base.CharMatcher;
import com.google.common.base.Optional;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.ImmutableSet;

import device.BuildFlags;

import app.logo.LogoResult;

import tvinput.logo.TimestampedValue;

import app.playlist.PlaylistOverviewBase;
import app.playlist.PlaylistOverviewGenerator;

import app.xmltv.XmlTvChannel;
import app.xmltv.XmlTvEntry;

import app.dispatch.PreviewChannels;

import perf.PerfTracer;

import java.io.InputStream;
import java.util.AbstractCollection;
import java.util.Collection;
import java.util.List;

import app.tvinput.actions.ParseStats;

import app.epg.pipeline.XmlTvChannelsTask;
import app.epg.pipeline.XmlTvProgramsTask;

import app.catchup.ProgramConverter;

import app.progress.AddedEvent;
import app.progress.ChannelEvent;
import app.progress.CleanupTimeEvent;
import app.progress.CountEvent;
import app.progress.DownloadTimeEvent;
import app.progress.DroppedEvent;
import app.progress.FailedEvent;
import app.progress.InsertTimeEvent;
import app.progress.MatchTimeEvent;
import app.progress.ParseTimeEvent;
import app.progress.ParsedEvent;
import app.progress.ProgressCounters;
import app.progress.RecoveredEvent;
import app.progress.RemovedEvent;
import app.progress.SkippedEvent;
import app.progress.UnchangedEvent;
import app.progress.UpdatedEvent;
import app.progress.WarningEvent;

import org.slf4j.Logger;

import app.recording.ProgramsWriter;

import io.reactivex.rxjava3.functions.BiFunction;
import io.reactivex.rxjava3.functions.Function3;
import io.reactivex.rxjava3.functions.Predicate;

import app.iptv.playlist.ChannelModel;
import app.iptv.playlist.HeaderBase;


import app.install.ContentResourcesCopier;

import app.playlist.install.InstallationInfo;
import app.playlist.install.ChannelStats;
import app.playlist.install.Result;

import v1.ChannelValidator;

import app.channel.TraceRecord;

import billing.BillingManager;

/**
 * A kind with no case in a method falls to that method's default branch, so the switch itself
 * never rejects a number. The default still casts its arguments to its own types, and mismatched
 * arguments throw ClassCastException.
 */
public final class DispatchingCallback implements
        Traces.TraceResultCallback,
        Predicate,
        BiFunction,
        Function3,
        Function {

    /**
     * Final and set once, so an instance keeps one behavior for life. The numbers are keys, not an
     * ordered range: kind 9 maps an EPG source to a string in apply(Object) but pairs two input
     * streams in apply(Object, Object).
     */
    public final int kind;

    public DispatchingCallback(int kind) {
        this.kind = kind;
    }

    /**
     * Validates a channel type string and returns normally when it is allowed, otherwise throws
     * IllegalArgumentException. Kind 2 accepts "TYPE_OTHER" and "TYPE_DVB_S2"; every other kind
     * accepts only "TYPE_PREVIEW".
     */
    public void checkChannelType(Object obj) {
        switch (kind) {
            case 2:
                {
                    String channelType = (String) obj;
                    // Static read keeps the owner's class initialization.
                    String typeColumn = ChannelMainView.internalProviderFlag;
                    // The comparisons put the literal first, so a null type does not throw
                    // NullPointerException; it fails both checks and throws
                    // IllegalArgumentException with the message "Illegal channel type: null".
                    if (!"TYPE_OTHER".equals(channelType) && !"TYPE_DVB_S2".equals(channelType)) {
                        throw new IllegalArgumentException("Illegal channel type: " + channelType);
                    }
                    return;
                }
            default:
                {
                    String channelType = (String) obj;
                    String[] projection = ChannelPreviewsView.PROJECTION;
                    if (!"TYPE_PREVIEW".equals(channelType)) {
                        throw new IllegalArgumentException("Illegal channel type: " + channelType);
                    }
                    return;
                }
        }
    }

    @Override
    public void onResult(PerfTracer.PerfTrace trace, Object obj, Throwable throwable) {
        ChannelStats stats = (ChannelStats) obj;
    }

    /**
     * Combines two values. Kind 7 copies the header's tvg uris into a playlist builder, 9 pairs
     * two input streams, 17 folds one progress event into the counters, 22 builds a copy source,
     * and all other kinds pair two lists.
     */
    @Override
    public Object apply(Object obj1, Object obj2) {
        switch (kind) {
            case 7:
                {
                    final PlaylistOverviewBase.PlaylistOverviewBuilder playlistBuilder = (PlaylistOverviewBase.PlaylistOverviewBuilder) obj1;
                    final HeaderBase header = (HeaderBase) obj2;
                    Logger log = PlaylistOverviewGenerator.LOG;
                    return playlistBuilder.setEpgUris(header.tvgUris());
                }
            case 9:
                return Pair.create((InputStream) obj1, (InputStream) obj2);
            case 17:
                {
                    // Kind 17 works as a reducer: it mutates the counters it receives and returns
                    // that same object, so a scan or reduce keeps one accumulator from its seed
                    // onward.
                    final ProgressCounters counters = (ProgressCounters) obj1;
                    final ChannelEvent channelEvent = (ChannelEvent) obj2;
                    // Every event is added to the counters first, whatever its type. The type
                    // checks below only update the totals on top of that.
                    counters.add(channelEvent);
                    // This check stands apart from the else-if chain, so a CountEvent subtype
                    // updates current and processed and can then also match one branch below.
                    // Current is overwritten while processed is summed: two events with processed
                    // 3 and 5 add 8, and current ends as the second event's value.
                    if (channelEvent instanceof CountEvent) {
                        CountEvent countEvent = (CountEvent) channelEvent;
                        counters.current = countEvent.current;
                        counters.processed.addAndGet(countEvent.processed);
                    }
                    // Only the first matching type in this chain is counted, so order matters if
                    // the types overlap. The added to unchanged branches read count through a
                    // CountEvent cast, so those event types must be CountEvent subtypes.
                    if (channelEvent instanceof AddedEvent) {
                        counters.added.addAndGet(((CountEvent) channelEvent).count);
                    } else if (channelEvent instanceof UpdatedEvent) {
                        counters.updated.addAndGet(((CountEvent) channelEvent).count);
                    } else if (channelEvent instanceof RemovedEvent) {
                        counters.removed.addAndGet(((CountEvent) channelEvent).count);
                    } else if (channelEvent instanceof SkippedEvent) {
                        counters.skipped.addAndGet(((CountEvent) channelEvent).count);
                    } else if (channelEvent instanceof FailedEvent) {
                        counters.failed.addAndGet(((CountEvent) channelEvent).count);
                    } else if (channelEvent instanceof UnchangedEvent) {
                        counters.unchanged.addAndGet(((CountEvent) channelEvent).count);
                    } else if (channelEvent instanceof ParsedEvent) {
                        // The same parse duration is recorded under each nonzero count, and zero
                        // counts are skipped. For example, channels 120, programs 0, icons 40,
                        // errors 2 and 350 ms record (120, 350) in channelTimes and (40, 350) in
                        // iconTimes, leave programTimes untouched and add 2 to parseErrors.
                        ParseStats stats = ((ParsedEvent) channelEvent).stats;
                        long durationMs = stats.getDurationMs();
                        int channels = stats.getChannels();
                        int programs = stats.getPrograms();
                        int icons = stats.getIcons();
                        int errors = stats.getErrors();
                        if (channels != 0) {
                            counters.channelTimes.add(channels, Long.valueOf(durationMs));
                        }
                        if (programs != 0) {
                            counters.programTimes.add(programs, Long.valueOf(durationMs));
                        }
                        if (icons != 0) {
                            counters.iconTimes.add(icons, Long.valueOf(durationMs));
                        }
                        if (errors != 0) {
                            counters.parseErrors.addAndGet(errors);
                        }
                    } else if (channelEvent instanceof WarningEvent) {
                        // Warning events change no counter here unless the COUNT_WARNINGS build
                        // flag is on. They still reach counters.add above.
                        if (BuildFlags.COUNT_WARNINGS) {
                            ParseStats stats = ((WarningEvent) channelEvent).stats;
                            int errors = stats.getErrors();
                            if (errors != 0) {
                                counters.warnings.addAndGet(errors);
                            }
                        }
                    } else if (channelEvent instanceof RecoveredEvent) {
                        // Recovered events are counted the same way, but under the COUNT_RECOVERED
                        // build flag.
                        if (BuildFlags.COUNT_RECOVERED) {
                            ParseStats stats = ((RecoveredEvent) channelEvent).stats;
                            int errors = stats.getErrors();
                            if (errors != 0) {
                                counters.recovered.addAndGet(errors);
                            }
                        }
                    } else if (channelEvent instanceof DownloadTimeEvent) {
                        // Each phase-time event adds its duration to that phase's own collection,
                        // so download, parse, match, insert and cleanup times are kept apart.
                        long durationMs = ((DownloadTimeEvent) channelEvent).durationMs;
                        counters.downloadTimes.add(durationMs);
                    } else if (channelEvent instanceof ParseTimeEvent) {
                        long durationMs = ((ParseTimeEvent) channelEvent).durationMs;
                        counters.parseTimes.add(durationMs);
                    } else if (channelEvent instanceof MatchTimeEvent) {
                        long durationMs = ((MatchTimeEvent) channelEvent).durationMs;
                        counters.matchTimes.add(durationMs);
                    } else if (channelEvent instanceof InsertTimeEvent) {
                        long durationMs = ((InsertTimeEvent) channelEvent).durationMs;
                        counters.insertTimes.add(durationMs);
                    } else if (channelEvent instanceof CleanupTimeEvent) {
                        long durationMs = ((CleanupTimeEvent) channelEvent).durationMs;
                        counters.cleanupTimes.add(durationMs);
                    } else if (channelEvent instanceof DroppedEvent) {
                        // Dropped events read count from their own type rather than through the
                        // CountEvent cast the branches above use.
                        counters.dropped.addAndGet(((DroppedEvent) channelEvent).count);
                    }
                    return counters;
                }
            case 22:
                return new ContentResourcesCopier.CopySource((Uri) obj1, (List) obj2);
            default:
                return Pair.create((List) obj1, (List) obj2);
        }
    }

    /**
     * Groups three values. Kind 8 makes a Triple of a list, a channel view and an Optional, 21
     * builds DependenciesImpl from the installation config, catchup config and installation info,
     * and every other kind makes a Triple of three lists.
     */
    @Override
    public Object apply(Object obj1, Object obj2, Object obj3) {
        switch (kind) {
            case 8:
                // The Triple's first, second and third match the argument order, and callers
                // destructure it in that order.
                return new kotlin.Triple<>((ImmutableList) obj1, (ChannelMainView) obj2, (Optional) obj3);
            case 21:
                {
                    final InstallationConfig installationConfig = (InstallationConfig) obj1;
                    final CatchupConfig catchupConfig = (CatchupConfig) obj2;
                    final InstallationInfo analytics = (InstallationInfo) obj3;
                    return new DependenciesImpl(installationConfig, catchupConfig, analytics);
                }
            case 25:
                {
                    final List pinStatuses = (List) obj1;
                    final List apilevelStatuses = (List) obj2;
                    final List thirdStatuses = (List) obj3;
                    return new kotlin.Triple<>(pinStatuses, apilevelStatuses, thirdStatuses);
                }
            default:
                {
                    final List pinStatuses = (List) obj1;
                    final List apilevelStatuses = (List) obj2;
                    final List thirdStatuses = (List) obj3;
                    return new kotlin.Triple<>(pinStatuses, apilevelStatuses, thirdStatuses);
                }
        }
    }

    /**
     * Some cases return straight away. The others store whether their collection is empty and
     * break to the shared return at the end, so they pass only non-empty input. The matches flag
     * is read only by kind 4.
     */
    @Override
    public boolean test(Object obj1) {
        boolean matches = false;
        boolean empty;
        switch (kind) {
            case 1:
                {
                    ChannelModel channel = (ChannelModel) obj1;
                    // Every ChannelModel passes. An object of another type still fails the cast
                    // with ClassCastException.
                    return true;
                }
            case 4:
                {
                    Result result = (Result) obj1;
                    LogoResult entry = (LogoResult) result.payload();
                    // A result that carries an error fails whatever its logo status is.
                    if (result.error() == null) {
                        int status = entry.getStatus();
                        // Passes only when status is 0 or 1 and the logo's hash is known.
                        if ((status == 0 || status == 1) && entry.getLogoTask().hashKnown) {
                            matches = true;
                        }
                    }
                    return matches;
                }
            case 6:
                // Passes trace records that have a result and drops those whose result is null.
                return ((TraceRecord) obj1).getResult() != null;
            case 11:
                // A channels task passes only when it found at least one channel. Programs tasks
                // (kind 15), lists (18, 20) and purchase updates (26) follow the same non-empty
                // rule.
                empty = ((XmlTvChannelsTask) obj1).channels().isEmpty();
                break;
            case 13:
                // Keeps only XMLTV channels that declare an icon.
                return ((XmlTvChannel) obj1).icon() != null;
            case 15:
                empty = ((XmlTvProgramsTask) obj1).programs().isEmpty();
                break;
            case 16:
                // Keeps only XMLTV entries that name a channel.
                return ((XmlTvEntry) obj1).channel() != null;
            case 18:
                {
                    AbstractCollection collection = (ImmutableList) obj1;
                    Logger log = ProgramsWriter.LOG;
                    empty = collection.isEmpty();
                    break;
                }
            case 19:
                // The recording-prohibited flag (ProgramFullValue keeps it in isHighDefinition) goes
                // into empty, so a bookmark passes only when its recording is not prohibited.
                empty = ((ProgramFullValue) (Bookmark) obj1).isHighDefinition;
                break;
            case 20:
                empty = ((List) obj1).isEmpty();
                break;
            case 24:
                {
                    Boolean value = (Boolean) obj1;
                    Logger log = BillingLandingFragment.LOG;
                    // This compares identity with Boolean.TRUE, so null gives false without a
                    // NullPointerException. Autoboxed true is the Boolean.TRUE instance, so it
                    // passes.
                    return value == Boolean.TRUE;
                }
            case 26:
                {
                    BillingManager.PurchaseUpdate purchasesResult = (BillingManager.PurchaseUpdate) obj1;
                    Logger log = BillingLandingFragment.LOG;
                    empty = purchasesResult.getPurchases().isEmpty();
                    break;
                }
            case 27:
                {
                    Lifecycle.Event event = (Lifecycle.Event) obj1;
                    Logger log = ContextMenuFragmentContainer.LOG;
                    // Only ON_START passes, and every other lifecycle event is filtered out. The
                    // constant is on the left, so a null event simply fails.
                    return Lifecycle.Event.ON_START == event;
                }
            default:
                {
                    Boolean value = (Boolean) obj1;
                    Logger log = UserAccountFragment.LOG;
                    return value == Boolean.TRUE;
                }
        }
        // Reached only by the cases that set empty, so they pass exactly when their input is
        // non-empty.
        return !empty;
    }

    /**
     * Maps one value. Kinds 0 to 5 turn billing objects and lists into SKU strings or lists, 7
     * describes an audio format, 10 to 13 build TV provider operations, values and uris, 14 to 20
     * lowercase strings or convert collections, and the default quotes header-style values.
     */
    @Override
    public Object apply(Object obj1) {
        switch (kind) {
            case 0:
                return ((SkuDetails) obj1).getSku();
            case 1:
                // Joins the SKUs with ";", so ["monthly", "yearly"] becomes "monthly;yearly" and
                // an empty list becomes "". Kind 2 does the same for a Purchase.
                return TextUtils.join(";", ((PurchaseHistoryRecord) obj1).getSkus());
            case 2:
                return TextUtils.join(";", ((Purchase) obj1).getSkus());
            case 3:
                // Returns the purchase's SKU list as it stands; kind 4 does the same for a history
                // record.
                return ((Purchase) obj1).getSkus();
            case 4:
                return ((PurchaseHistoryRecord) obj1).getSkus();
            case 5:
                // Joins with ",", so ["a", "b"] becomes "a,b" and an empty list gives "".
                return TextUtils.join(",", (List) obj1);
            case 6:
                return ((TimestampedValue) obj1).getValue();
            case 7:
                {
                    // Builds a "/"-joined string from the format fields in a fixed order: sample
                    // MIME type, bitrate, codecs, channel count, sample rate. Null strings and -1
                    // numbers are left out. For example, null MIME type and codecs, bitrate -1,
                    // 2 channels and sample rate 48000 give "2/48000".
                    final TrackInfo trackInfo = (TrackInfo) obj1;
                    int errorCode = UnsupportedAudioException.serialVersionUID;
                    Format format = trackInfo.getFormat();
                    ImmutableList.Builder builder = ImmutableList.builderWithExpectedSize(6);
                    String s = format.sampleMimeType;
                    if (s != null) {
                        builder.add(s);
                    }
                    final int p = format.bitrate;
                    if (p != -1) {
                        builder.add(String.valueOf(p));
                    }
                    s = format.codecs;
                    if (s != null) {
                        builder.add(s);
                    }
                    final int g = format.channelCount;
                    if (g != -1) {
                        builder.add(String.valueOf(g));
                    }
                    final int h2 = format.sampleRate;
                    if (h2 != -1) {
                        builder.add(String.valueOf(h2));
                    }
                    // When every field is absent the builder is empty and the result is "".
                    return TextUtils.join("/", builder.build());
                }
            case 8:
                {
                    Program program = (ProgramFullValue) obj1;
                    Logger log = ProgramConverter.LOG;
                    return ChannelValidator.validate(program.getChannelId());
                }
            case 9:
                {
                    EpgResource source = (EpgResource) obj1;
                    // This is the branch SyncStarter uses. The resource must be a Uri, and any
                    // other type throws ClassCastException.
                    return ((Uri) source.getResource()).toString();
                }
            case 10:
                {
                    Uri uri = (Uri) obj1;
                    Logger log = TvDao.LOG;
                    // Only builds the delete operation and does not run it. It takes effect when a
                    // batch of such operations is applied through a ContentResolver.
                    return ContentProviderOperation.newDelete(uri).build();
                }
            case 11:
                {
                    TimestampedValue update = (TimestampedValue) obj1;
                    // Changes only the logo hash column of the one channel row; timeMillis holds its id.
                    return ContentProviderOperation.newUpdate(TvContract.buildChannelUri(update.timeMillis))
                            .withValue(ChannelMainView.internalProviderFlag, update.value)
                            .build();
                }
            case 12:
                return ((Preview) obj1).toContentValues();
            case 13:
                {
                    TypedRow channel = (ChannelPreviewsView) obj1;
                    Logger log = PreviewChannels.LOG;
                    // Turns the preview channel's row id into that channel's content uri in the TV
                    // provider.
                    return TvContract.buildChannelUri(channel.getRowId());
                }
            case 14:
                // Lowercases using the device's default locale, so the result can differ between
                // locales.
                return ((String) obj1).toLowerCase();
            case 15:
                // Guava's copyOf throws NullPointerException if the list holds a null element.
                return ImmutableList.copyOf((List) obj1);
            case 16:
                // A cast only: the same list object is returned.
                return (ImmutableList) obj1;
            case 17:
                // Drops duplicates and keeps the order of first occurrence, so ["a", "b", "a"]
                // becomes [a, b]. A null element throws NullPointerException.
                return ImmutableSet.copyOf((List) obj1);
            case 18:
                // Gives a list view of the set in the set's iteration order.
                return ((ImmutableSet) obj1).asList();
            case 19:
                return (Object) obj1;
            case 20:
                {
                    Collection collection = (Collection) obj1;
                    // An ImmutableMultiset that is not a partial view is returned as the same
                    // object. Any other collection is copied, sized by its distinct elements when
                    // known.
                    return ImmutableMultiset.copyOf(collection);
                }
            default:
                {
                    // A value is left as is only when it is non-empty and each character is
                    // printable ASCII, not a space and none of ()<>@,;:\"/[]?=.
                    String value = (String) obj1;
                    // Values that are not plain tokens get quoted and escaped.
                    if (!CharMatcher.ascii().and(CharMatcher.javaIsoControl().negate()).and(CharMatcher.isNot(' ')).and(CharMatcher.noneOf("()<>@,;:\\\"/[]?=")).matchesAllOf(value) || value.isEmpty()) {
                        // The 16 spare characters cover the two quotes and a few escapes, and the
                        // builder grows if more are needed.
                        final StringBuilder stringBuilder = new StringBuilder(value.length() + 16);
                        stringBuilder.append('"');
                        for (int i = 0; i < value.length(); i++) {
                            final char charAt = value.charAt(i);
                            // Only carriage return, backslash and double quote get a backslash in
                            // front. So a b becomes "a b", x"y becomes "x\"y", and the empty
                            // string becomes "".
                            if (charAt == '\r' || charAt == '\\' || charAt == '"') {
                                stringBuilder.append('\\');
                            }
                            stringBuilder.append(charAt);
                        }
                        value = stringBuilder.append('"').toString();
                    }
                    return value;
                }
        }
    }
}
