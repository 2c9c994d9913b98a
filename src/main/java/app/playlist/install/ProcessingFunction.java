/*
 * Gathers many small stream functions used by the install, EPG and preview pipelines into one
 * class, and chooses the behaviour by the integer kind given at construction. Each kind casts its
 * input to the type it expects, so a wrong input fails with ClassCastException. Some kinds build
 * further ProcessingFunction instances of other kinds. Kind 16 chains kinds 17, 18 and 19 into a
 * playlist overview, and kind 3 uses kind 4 inside Single.using. The two converter entry points
 * rethrow checked exceptions from apply unchecked, so they can be used with to(...).
 */
package app.playlist.install;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.net.Uri;

import analytics.Analytics;
import app.appcheck.DispatchingCallbacks;
import app.channel.ChannelMatch;
import app.channel.InstalledChannel;
import sources.StateSupplier;
import app.dispatch.BrowsableRequest;
import app.dispatch.CallbackDispatcher;
import app.dispatch.PreviewChannels;
import app.dispatch.PreviewUpdates;
import epg.FileExtensions;
import app.epg.pipeline.TestPredicate;
import app.epg.tasks.EpgTaskLoggers;
import app.epg.pipeline.RxStepMapper;
import app.files.FileStream;
import app.files.FunctionDispatcher;
import app.files.StreamDescriptor;
import app.analytics3.SwitchFunction;
import app.iptv.playlist.Header;
import app.iptv.playlist.HeaderBase;
import app.iptv.playlist.M3uParser;
import app.logo.LogoResult;
import logos.LogoRequest;
import app.playlist.PlaylistOverview;
import app.playlist.PlaylistOverviewBase;
import app.playlist.PlaylistOverviewGenerator;
import app.results.UriHolder;
import sorting.ProgramComparator;
import helpers.ArrayUtils;
import app.tvcontent.BrowsableChannel;
import app.tvcontent.ChannelPreviewsView;
import app.tvcontent.ChannelUris;
import app.tvcontent.Program;
import app.tvcontent.TypedRow;
import app.tvinput.FilterPredicate;
import app.tvinput.ResourceReleaser;
import app.tvinput.SeekOrLogoTask;
import tvinput.logo.TimestampedValue;
import app.tvinput.tasks.DispatchingCallback;
import app.util.ThreadAffinity;

import by.rennelor.iptv4atv.tvinput.tvcontract.db.TvDao;
import by.rennelor.iptv4atv.tvinput.tvcontract.epg.EpgStreamHelper$NotEpgException;
import by.rennelor.iptv4atv.tvinput.tvcontract.previews.PreviewBrowsableDisabledReceiver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.helpers.LimitEntriesLogger;


import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.UnmodifiableListIterator;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableConverter;
import io.reactivex.rxjava3.internal.util.ExceptionHelper;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableConverter;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;

import org.reactivestreams.Publisher;

/** Functions of the install pipeline, selected by {@link #type}. */
public final class ProcessingFunction implements Function, FlowableConverter, ObservableConverter {
    /**
     * Kinds 0 to 28 have their own cases. Every other value, including a negative one, runs the
     * default branch, which expects an Observable of EPG tasks.
     */
    public final int type;

    public ProcessingFunction(int i) {
        this.type = i;
    }

    @Override
    public Object apply(Object obj) throws EpgStreamHelper$NotEpgException, IOException {
        switch (this.type) {
            // Kind 0 only casts, so a non-List input fails here rather than further downstream.
            case 0:
                return (List) obj;
            case 1:
                return ((LogoResult) obj).getLogoTask().getChannelId();
            case 2:
                return ((Result) obj).payload();
            case 3: {
                Cursor cursor = (Cursor) obj;
                Uri uri = ChannelUris.channelsUri;
                StateSupplier mapper = new StateSupplier(cursor, 6);
                ProcessingFunction singleFactory = new ProcessingFunction(4);
                ResourceReleaser releaser = new ResourceReleaser(1);
                // Single.using creates the resource with StateSupplier kind 6 on each
                // subscription, builds the Single with kind 4, and releases the resource through
                // ResourceReleaser kind 1 when that Single ends or is disposed.
                return Single.using(mapper, singleFactory, releaser);
            }
            case 4:
                return Single.just((Cursor) obj);
            case 5: {
                ImmutableList digitsInfoList = (ImmutableList) obj;
                Uri uri2 = ChannelUris.channelsUri;
                // Iterables.filter returns a live, lazy view rather than a copy, so
                // FilterPredicate kind 2 is evaluated again on each iteration.
                return Iterables.filter(digitsInfoList, new FilterPredicate(2));
            }
            case 6: {
                Cursor success = (Cursor) obj;
                Logger logger = TvDao.log;
                // Kind 6 maps any successful cursor to TRUE. Kind 7 is its error counterpart: it
                // logs the error and returns FALSE, so the two together turn a DB check into a
                // boolean instead of an error.
                return Boolean.TRUE;
            }
            case 7: {
                Throwable error = (Throwable) obj;
                Logger logger2 = TvDao.log;
                Uri uri3 = TvContract.Channels.CONTENT_URI;
                // The single placeholder takes the URI, and slf4j treats the trailing Throwable as
                // the logged exception, including its stack trace.
                logger2.warn("Got error while checking DB ({}) availability.\n", uri3, error);
                return Boolean.FALSE;
            }
            case 8: {
                UriHolder uriHolder = (UriHolder) obj;
                Logger logger3 = TvDao.log;
                // A holder without a URI throws IllegalArgumentException, so downstream only
                // receives a non-null Uri.
                Preconditions.checkArgument(uriHolder.uri != null);
                Uri uri4 = uriHolder.uri;
                Objects.requireNonNull(uri4);
                return uri4;
            }
            case 9:
                // ImmutableList.copyOf throws NullPointerException if the list holds a null
                // element.
                return ImmutableList.copyOf((List) obj);
            case 10: {
                String name = ((File) obj).getName();
                String extension = FilenameUtils.getExtension(name);
                // The extension check ignores case: for "list.M3U8" the extension "M3U8" matches
                // and NotEpgException is thrown. Any other name falls through to null.
                if ("m3u".equalsIgnoreCase(extension) || "m3u8".equalsIgnoreCase(extension)) {
                    throw new EpgStreamHelper$NotEpgException(name);
                }
                return null;
            }
            case 11: {
                Flowable flowable = (Flowable) obj;
                // Kind 11 keeps only completion or error; InstallTransformer uses it as its second
                // flow when the content-resolver flag is off.
                return flowable.ignoreElements();
            }
            case 12: {
                // The Result payload must be a LogoResult. The value is the request's existing
                // hash, and the channel id goes into the second argument of TimestampedValue.
                LogoResult logoResult = (LogoResult) ((Result) obj).payload();
                LogoRequest task = logoResult.getLogoTask();
                long timestamp = task.getChannelId();
                int value = task.getExistedHash();
                return new TimestampedValue(value, timestamp);
            }
            case 13: {
                StreamDescriptor descriptor = (StreamDescriptor) obj;
                // The display name is lower-cased and trimmed, and every underscore
                // becomes a space.
                String name2 = FilenameUtils.removeExtension(descriptor.getName()).replace('_', ' ').toLowerCase().trim();
                Single<InputStream> stream2 = descriptor.getStream();
                // For a descriptor named "My_Guide.xml" the name becomes "my guide"; the stream
                // Single is handed on as it is.
                return new FileStream(name2, stream2, -1L, 0L);
            }
            case 14: {
                ChannelMatch pair = (ChannelMatch) obj;
                // The match entry must be a StreamDescriptor. SwitchFunction kind 18 combines the
                // stream's value with the whole pair.
                Single stream3 = ((StreamDescriptor) pair.getEntry()).getStream();
                SwitchFunction mapper = new SwitchFunction(pair, 18);
                return stream3.map(mapper);
            }
            case 15: {
                InstalledChannel installedChannel = (InstalledChannel) obj;
                long channelId = installedChannel.getChannelId();
                Uri logoUri = installedChannel.getLogoUri();
                // Every channel that reaches kind 15 needs a logo URI; a null URI throws
                // NullPointerException before any request is built.
                Objects.requireNonNull(logoUri);
                Integer logoHash = installedChannel.getLogoHash();
                LogoRequest request;
                // A stored hash gives a request flagged true that carries the hash; without one,
                // the request is flagged false and carries 0.
                if (logoHash != null) {
                    int intValue = logoHash;
                    request = new LogoRequest<>(channelId, logoUri, true, intValue);
                } else {
                    request = new LogoRequest<>(channelId, logoUri, false, 0);
                }
                return request;
            }
            case 16: {
                Flowable headers = (Flowable) obj;
                Logger logger4 = PlaylistOverviewGenerator.LOG;
                // The header Flowable feeds two branches: the tvg header (FunctionDispatcher kind
                // 1, then kind 17) and the channel statistics reduce. autoConnect(2) starts it
                // only once both are subscribed, which Single.zip does when the result is
                // subscribed.
                Flowable shared = headers.publish().autoConnect(2);
                Single stream4 = (Single) shared.to(new FunctionDispatcher(1));
                ProcessingFunction tvgFn = new ProcessingFunction(17);
                Single tvgStream = stream4.map(tvgFn);
                Flowable dispatched = Flowable.fromPublisher(new DispatchingCallbacks(0).apply(shared));
                ThreadAffinity.ThreadChecker checker = new ThreadAffinity.ThreadChecker();
                PlaylistOverviewGenerator.Accumulator accumulator = new PlaylistOverviewGenerator.Accumulator();
                CallbackDispatcher collector = new CallbackDispatcher(checker, 20);
                // reduce feeds every element into the same Accumulator through CallbackDispatcher
                // kind 20, with the ThreadChecker created alongside it.
                Single collected = dispatched.reduce(accumulator, collector);
                ProcessingFunction accFn = new ProcessingFunction(18);
                // Zips the overview builder from kind 18 with the filtered header through
                // DispatchingCallback kind 7; an error on either side fails the whole Single.
                Single stream5 = Single.zip(
                        collected.map(accFn), tvgStream, new DispatchingCallback(7));
                ProcessingFunction builderFn = new ProcessingFunction(19);
                // Kind 19 turns the zipped builder into the final overview.
                return stream5.map(builderFn);
            }
            case 17: {
                HeaderBase data = (HeaderBase) obj;
                Logger logger5 = PlaylistOverviewGenerator.LOG;
                boolean dropped = false;
                // dropped records whether any URI was removed, and uris collects the kept ones in
                // their original order.
                ImmutableList.Builder uris = ImmutableList.builderWithExpectedSize(data.tvgUris().size());
                UnmodifiableListIterator it = data.tvgUris().listIterator(0);
                while (it.hasNext()) {
                    Uri uri5 = (Uri) it.next();
                    boolean supported = ArrayUtils.isSupportedUri(uri5);
                    Logger logger6 = PlaylistOverviewGenerator.LOG;
                    if (!supported) {
                        logger6.warn("Invalid tvg uri: [{}] (unsupported by StreamUtils). Drop.", uri5);
                    } else {
                        // A supported URI that is not a template is kept, and continue skips
                        // setting the flag. For example, with one plain supported URL and one
                        // template URL, the first is kept and the second is logged and dropped.
                        if (!M3uParser.TEMPLATE_PATTERN.matcher(uri5.toString()).matches()) {
                            uris.add(uri5);
                            continue;
                        }
                        logger6.warn("Unsupported tvg uri: [{}] (url as template). Drop.", uri5);
                    }
                    dropped = true;
                }
                // When nothing was dropped, the original header object is returned unchanged;
                // otherwise it is replaced by a Header built from the kept URIs.
                if (dropped) {
                    Header.Builder builder = data.toBuilder();
                    ImmutableList tvgUris = uris.build();
                    if (tvgUris == null) {
                        throw new NullPointerException("Null tvgUris");
                    }
                    data = new Header(tvgUris);
                }
                return data;
            }
            case 18: {
                PlaylistOverviewGenerator.Accumulator accumulator = (PlaylistOverviewGenerator.Accumulator) obj;
                Logger logger8 = PlaylistOverviewGenerator.LOG;

                PlaylistOverview.Builder overview = new PlaylistOverview.Builder();

                // Defaults for every property first.
                ImmutableList emptyList = ImmutableList.of();
                overview.setEpgUris(emptyList);
                overview.setChannelsCount(0);
                overview.setLogoCount(0);
                overview.setHasTimeShift(false);
                overview.setHasCache(false);
                overview.setHasUdp(false);
                overview.setHasRtp(false);
                overview.setCatchups(ImmutableSet.of());
                overview.setCatchupDaysMax(-1);
                overview.setDisplayNumbersFromTagPreview(emptyList);
                overview.setDisplayNumbersFromDurationPreview(emptyList);
                overview.setGroups(ImmutableMultiset.of());

                // Every property except hasCache is then overwritten from the accumulator, and
                // hasCache stays false. The collections are copied into immutable lists, sets and
                // multisets.
                overview.setChannelsCount(accumulator.channelsCount);
                overview.setLogoCount(accumulator.logoCount);
                overview.setHasTimeShift(accumulator.hasTimeShift);
                overview.setHasCache(false);
                overview.setHasUdp(accumulator.hasUdp);
                overview.setHasRtp(accumulator.hasRtp);
                ImmutableSet<String> catchups = accumulator.catchups.build();
                overview.setCatchups(catchups);
                overview.setCatchupDaysMax(accumulator.catchupDaysMax);
                overview.setDisplayNumbersFromTagPreview(ImmutableList.copyOf(accumulator.displayNumbersFromTagPreview));
                overview.setDisplayNumbersFromDurationPreview(ImmutableList.copyOf(accumulator.displayNumbersFromDurationPreview));
                overview.setGroups(accumulator.groups.build());

                // Returns the builder rather than the overview; kind 19 calls build() after the
                // zip.
                return overview;
            }
            case 19:
                return ((PlaylistOverviewBase.PlaylistOverviewBuilder) obj).build();
            case 20: {
                Program program = (Program) obj;
                int requestCode = PreviewBrowsableDisabledReceiver.DEFAULT_VALUE;
                Uri buildChannelUri = TvContract.buildChannelUri(program.getChannelId());
                // Reads the program's channel row as a ChannelPreviewsView; SwitchFunction kind 19
                // then receives that row together with the program.
                Single channelRow = TvDao.observeRow(buildChannelUri, ChannelPreviewsView.descriptor);
                SwitchFunction mapper = new SwitchFunction(program, 19);
                return channelRow.map(mapper);
            }
            case 21: {
                Single channels = (Single) obj;
                // Drops the Single's value and keeps only success or error.
                return Completable.fromSingle(channels);
            }
            case 22: {
                List items = (List) obj;
                Logger logger9 = PreviewUpdates.logger;
                // Sorts a copy with ProgramComparator kind 4, so an immutable or shared input list
                // is left as it was.
                ArrayList arrayList = new ArrayList<>(items);
                arrayList.sort(new ProgramComparator(4));
                return arrayList;
            }
            case 23:
                // Parses the last path segment as the id: a URI ending in /channel/42 gives 42. A
                // non-numeric last segment throws NumberFormatException.
                return ContentUris.parseId((Uri) obj);
            case 24: {
                TypedRow channelPreview = (ChannelPreviewsView) obj;
                Logger logger10 = PreviewChannels.logger;
                long rowId = channelPreview.getRowId();
                Context appContext = Analytics.context();
                SeekOrLogoTask task = new SeekOrLogoTask(appContext, rowId, 1);
                Completable completeStream = Completable.fromAction(task).subscribeOn(Schedulers.computation()).compose(new DispatchingCallbacks(3));
                Single preview = Single.just(channelPreview);
                // delaySubscription emits the row only after the completable completes. That
                // completable runs SeekOrLogoTask kind 1 on the computation scheduler and is
                // composed with DispatchingCallbacks kind 3.
                return preview.delaySubscription(completeStream);
            }
            case 25: {
                ChannelPreviewsView channelPreview2 = (ChannelPreviewsView) obj;
                Logger logger11 = PreviewChannels.logger;
                Single stream;
                // An already browsable channel is passed on as it is. Otherwise BrowsableRequest
                // runs for the row on subscription, the channel row is then read again from the
                // provider, and DispatchingCallbacks kind 1 sees the fresh row.
                if (channelPreview2.isBrowsable()) {
                    PreviewChannels.logger.debug("Previews channel is browsable already: {}", channelPreview2);
                    stream = Single.just(channelPreview2);
                } else {
                    long rowId2 = channelPreview2.getRowId();
                    BrowsableRequest request = new BrowsableRequest(rowId2);
                    Completable completeStream2 = Completable.fromAction(request).compose(new DispatchingCallbacks(3));
                    // This check runs when apply is called, before the request runs: a row id of
                    // -1 throws IllegalStateException immediately.
                    Preconditions.checkState(channelPreview2.getRowId() != -1L);
                    Uri buildChannelUri2 = TvContract.buildChannelUri(channelPreview2.getRowId());
                    Single channelRow2 = TvDao.observeRow(buildChannelUri2, ChannelPreviewsView.descriptor);
                    Single merged = channelRow2.delaySubscription(completeStream2);
                    DispatchingCallbacks progressCallback = new DispatchingCallbacks(1);
                    stream = merged.doOnSuccess(progressCallback);
                }
                return stream;
            }
            case 26:
                return ((ChannelPreviewsView) obj).getRowId();
            case 27: {
                BrowsableChannel channelData = (BrowsableChannel) obj;
                // A null input fails with NullPointerException; an Optional is returned only for a
                // present channel.
                return Optional.of(Objects.requireNonNull(channelData));
            }
            case 28: {
                InputStream inputStream = (InputStream) obj;
                ByteArrayOutputStream buffer = new ByteArrayOutputStream(1024);
                // Reading stops only when read returns -1.
                buffer.write(inputStream);
                // The whole input is read into memory in a buffer that starts at 1024 bytes and
                // grows, and the returned stream reads that in-memory copy.
                return buffer.toInputStream();
            }
            default: {
                // Tasks are split by type: XMLTV files (FileExtensions.XML_EXTENSIONS), and the files
                // of no known type (not in FileExtensions.ALL_EXTENSIONS). The latter are logged
                // through a LimitEntriesLogger before both streams are combined.
                Observable tasks = ((Observable) obj).publish().autoConnect(2);
                ImmutableSet<String> primaryTypes = FileExtensions.XML_EXTENSIONS;
                CallbackDispatcher primaryFilter = new CallbackDispatcher(primaryTypes, 17);
                Observable primaryTasks = tasks.filter(primaryFilter);
                ImmutableSet<String> secondaryTypes = FileExtensions.ALL_EXTENSIONS;
                CallbackDispatcher secondaryFilter = new CallbackDispatcher(secondaryTypes, 17);
                TestPredicate secondaryPredicate = new TestPredicate(secondaryFilter, 0);
                Observable secondaryTasks = tasks.filter(secondaryPredicate);
                LimitEntriesLogger logger = new LimitEntriesLogger("XmlTvTasksProducer", 20);
                Publisher first = (Publisher) primaryTasks.to(new RxStepMapper(0));
                Publisher second = (Publisher) secondaryTasks.to(new EpgTaskLoggers(logger, 1));
                int bufferSize = Flowable.bufferSize();
                if (first == null) {
                    throw new NullPointerException("source1 is null");
                }
                if (second == null) {
                    throw new NullPointerException("source2 is null");
                }
                // mergeDelayError lets both branches finish before it reports an error from
                // either; the merged Flowable then goes through RxStepMapper kind 26.
                return (Flowable) Flowable.mergeDelayError(first, second)
                        .to(new RxStepMapper(26));
            }
        }
    }

    /**
     * As a converter ({@code flowable.to(...)}) the flowable is handed to {@link #apply(Object)}
     * (kind 16: the playlist overview of the lines, in SwitchFunction kind 18).
     */
    /** As a converter ({@code observable.to(...)}): the observable goes to {@link #apply(Object)} (kind 29 and up). */
    @Override
    public Object apply(Observable upstream) {
        // ExceptionHelper.wrapOrThrow rethrows an Error, passes a RuntimeException through as it
        // is, and wraps a checked exception such as NotEpgException or IOException in a
        // RuntimeException.
        try {
            return apply((Object) upstream);
        } catch (Exception e) {
            throw ExceptionHelper.wrapOrThrow(e);
        }
    }

    @Override
    public Object apply(Flowable upstream) {
        // Same wrapping for the Flowable path, which InstallTransformer uses through step.to(...)
        // with kind 11.
        try {
            return apply((Object) upstream);
        } catch (Exception e) {
            throw ExceptionHelper.wrapOrThrow(e);
        }
    }
}
