package app.playlist.install;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.net.Uri;

import app.analytics.Analytics;
import app.appcheck.DispatchingCallbacks;
import app.channel.ChannelMatch;
import app.channel.InstalledChannel;
import app.db.CursorMapper;
import app.dispatch.BrowsableRequest;
import app.dispatch.CallbackDispatcher;
import app.dispatch.PreviewChannels;
import app.dispatch.PreviewUpdates;
import app.epg.EpgFormats;
import app.epg.tasks.EpgPredicates;
import app.epg.tasks.EpgTaskLoggers;
import app.epg.tasks.EpgTaskMappers;
import app.files.FileStream;
import app.files.FunctionDispatcher;
import app.files.StreamDescriptor;
import app.functions.SwitchFunction;
import app.iptv.playlist.Header;
import app.iptv.playlist.HeaderBase;
import app.iptv.playlist.M3uParser;
import app.logo.LogoResult;
import app.logo.tasks.LogoRequest;
import app.logo.tasks.LogoTask;
import app.playlist.PlaylistOverview;
import app.playlist.PlaylistOverviewBase;
import app.playlist.PlaylistOverviewGenerator;
import app.results.UriHolder;
import app.sort.Comparators;
import app.streams.StreamUtils;
import app.tvcontent.BrowsableChannel;
import app.tvcontent.ChannelPreviewsView;
import app.tvcontent.ChannelUris;
import app.tvcontent.Program;
import app.tvcontract.ProgramBase;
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

import sb.g0_2;
import sb.h1_2;
import sb.j1;
import sb.k1_2;

/** Functions of the install pipeline, selected by {@link #type}. */
public final class ProcessingFunction implements qh.j_2 {
    public final int type;

    public ProcessingFunction(int i) {
        this.type = i;
    }

    @Override
    public Object apply(Object obj) throws EpgStreamHelper$NotEpgException, IOException {
        // Each case casts obj to the input its type expects. A mismatched input fails with
        // ClassCastException, and any type above 28 falls into the default branch.
        switch (this.type) {
            case 0:
                return (List) obj;
            case 1:
                return ((LogoResult) obj).getLogoTask().getTimestamp();
            case 2:
                return ((Mapper) obj).getValue();
            case 3: {
                Cursor cursor = (Cursor) obj;
                Uri uri = ChannelUris.channelsUri;
                CursorMapper mapper = new CursorMapper(cursor, 6);
                ProcessingFunction singleFactory = new ProcessingFunction(4);
                ResourceReleaser releaser = new ResourceReleaser(1);
                return new bi.c0_2<>(mapper, singleFactory, releaser);
            }
            case 4:
                return mh.c0_2.j((Cursor) obj);
            case 5: {
                sb.z_2 digitsInfoList = (sb.z_2) obj;
                Uri uri2 = ChannelUris.channelsUri;
                return gf.b_2.K(digitsInfoList, new FilterPredicate(2));
            }
            case 6: {
                // Any cursor result counts as a successful availability check.
                Cursor success = (Cursor) obj;
                Logger logger = TvDao.log;
                return Boolean.TRUE;
            }
            case 7: {
                // An error during the check is logged and turned into FALSE, so the caller sees
                // "unavailable" rather than an error.
                Throwable error = (Throwable) obj;
                Logger logger2 = TvDao.log;
                Uri uri3 = v1.a_2.a_3.a;
                logger2.warn("Got error while checking DB ({}) availability.\n", uri3, error);
                return Boolean.FALSE;
            }
            case 8: {
                UriHolder uriHolder = (UriHolder) obj;
                Logger logger3 = TvDao.log;
                gb.a_2.r(uriHolder.uri != null);
                Uri uri4 = uriHolder.uri;
                // A holder without a URI fails here with NullPointerException instead of passing
                // null on.
                Objects.requireNonNull(uri4);
                return uri4;
            }
            case 9:
                return sb.z_2.B((List) obj);
            case 10: {
                String name = ((File) obj).getName();
                String extension = yk.e_2.b(name);
                // Files whose extension is m3u or m3u8, in any case, are rejected as not EPG by
                // throwing. Any other name returns null.
                if ("m3u".equalsIgnoreCase(extension) || "m3u8".equalsIgnoreCase(extension)) {
                    throw new EpgStreamHelper$NotEpgException(name);
                }
                return null;
            }
            case 11: {
                mh.h_2 flowable = (mh.h_2) obj;
                return new wh.b0_2<>(flowable);
            }
            case 12: {
                LogoResult logoResult = (LogoResult) ((Mapper) obj).getValue();
                LogoTask task = logoResult.getLogoTask();
                long timestamp = task.getTimestamp();
                int value = task.getValue();
                return new TimestampedValue(value, timestamp);
            }
            case 13: {
                StreamDescriptor descriptor = (StreamDescriptor) obj;
                // The display name is lower-cased and trimmed, and every occurrence of gf.b_2.c[0]
                // becomes a space.
                String name2 = yk.e_2.g(descriptor.getName()).replace(gf.b_2.c[0], ' ').toLowerCase().trim();
                mh.c0_2<InputStream> stream2 = descriptor.getStream();
                return new FileStream(name2, stream2, -1L, 0L);
            }
            case 14: {
                ChannelMatch pair = (ChannelMatch) obj;
                mh.c0_2 stream3 = ((StreamDescriptor) pair.getEntry()).getStream();
                SwitchFunction mapper = new SwitchFunction(pair, 18);
                return new bi.s_2<>(stream3, mapper);
            }
            case 15: {
                InstalledChannel installedChannel = (InstalledChannel) obj;
                long channelId = installedChannel.getChannelId();
                Uri logoUri = installedChannel.getLogoUri();
                Objects.requireNonNull(logoUri);
                Integer logoHash = installedChannel.getLogoHash();
                LogoRequest request;
                // The flag, not the int, tells whether a hash is known. Without a stored hash the
                // request carries false and 0, so 0 there is not a real hash.
                if (logoHash != null) {
                    int intValue = logoHash;
                    request = new LogoRequest<>(channelId, logoUri, true, intValue);
                } else {
                    request = new LogoRequest<>(channelId, logoUri, false, 0);
                }
                return request;
            }
            case 16: {
                mh.h_2 headers = (mh.h_2) obj;
                Logger logger4 = PlaylistOverviewGenerator.LOG;
                // One shared flow feeds two branches: the header's tvg URIs (type 17) and the
                // per-channel accumulator (type 18). The two are joined by DispatchingCallback(7),
                // and the result is built by type 19.
                mh.h_2 shared = headers.w().B(2);
                mh.c0_2 stream4 = (mh.c0_2) shared.A(new FunctionDispatcher(1));
                ProcessingFunction tvgFn = new ProcessingFunction(17);
                bi.s_2 tvgStream = new bi.s_2<>(stream4, tvgFn);
                mh.h_2 dispatched = mh.h_2.q(new DispatchingCallbacks(0).e(shared));
                ThreadAffinity.ThreadChecker checker = new ThreadAffinity.ThreadChecker();
                PlaylistOverviewGenerator.Accumulator accumulator = new PlaylistOverviewGenerator.Accumulator();
                CallbackDispatcher collector = new CallbackDispatcher(checker, 20);
                wh.q0_2 collected = new wh.q0_2<>(dispatched, accumulator, collector);
                ProcessingFunction accFn = new ProcessingFunction(18);
                mh.c0_2 stream5 = mh.c0_2.u(
                        new bi.s_2<>(collected, accFn), tvgStream, new DispatchingCallback(7));
                ProcessingFunction builderFn = new ProcessingFunction(19);
                return new bi.s_2<>(stream5, builderFn);
            }
            case 17: {
                HeaderBase data = (HeaderBase) obj;
                Logger logger5 = PlaylistOverviewGenerator.LOG;
                // Drops tvg URIs that StreamUtils does not support and those matching
                // M3uParser.TEMPLATE_PATTERN. Surviving URIs keep their order.
                boolean dropped = false;
                sb.z_2.a_2 uris = sb.z_2.x(data.tvgUris().size());
                sb.a_2 it = data.tvgUris().listIterator(0);
                while (it.hasNext()) {
                    Uri uri5 = (Uri) it.next();
                    boolean supported = StreamUtils.isSupported(uri5);
                    Logger logger6 = PlaylistOverviewGenerator.LOG;
                    if (!supported) {
                        logger6.warn("Invalid tvg uri: [{}] (unsupported by StreamUtils). Drop.", uri5);
                    } else {
                        if (!M3uParser.TEMPLATE_PATTERN.matcher(uri5.toString()).matches()) {
                            uris.c(uri5);
                            continue;
                        }
                        logger6.warn("Unsupported tvg uri: [{}] (url as template). Drop.", uri5);
                    }
                    dropped = true;
                }
                // The header is rebuilt only when something was dropped; otherwise the original
                // instance is returned unchanged.
                if (dropped) {
                    Header.Builder builder = data.toBuilder();
                    h1_2 tvgUris = uris.g();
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
                h1_2 emptyList = h1_2.e;
                overview.setEpgUris(emptyList);
                overview.setChannelsCount(0);
                overview.setLogoCount(0);
                overview.setHasTimeShift(false);
                overview.setHasCache(false);
                overview.setHasUdp(false);
                overview.setHasRtp(false);
                overview.setCatchups(k1_2.r);
                overview.setCatchupDaysMax(-1);
                overview.setDisplayNumbersFromTagPreview(emptyList);
                overview.setDisplayNumbersFromDurationPreview(emptyList);
                overview.setGroups(j1.p);

                overview.setChannelsCount(accumulator.channelsCount);
                overview.setLogoCount(accumulator.logoCount);
                overview.setHasTimeShift(accumulator.hasTimeShift);
                // hasCache is false in both passes; the accumulator never supplies it.
                overview.setHasCache(false);
                overview.setHasUdp(accumulator.hasUdp);
                overview.setHasRtp(accumulator.hasRtp);
                g0_2<String> catchups = accumulator.catchups.h();
                overview.setCatchups(catchups);
                overview.setCatchupDaysMax(accumulator.catchupDaysMax);
                overview.setDisplayNumbersFromTagPreview(sb.z_2.B(accumulator.displayNumbersFromTagPreview));
                overview.setDisplayNumbersFromDurationPreview(sb.z_2.B(accumulator.displayNumbersFromDurationPreview));
                overview.setGroups(accumulator.groups.e());

                return overview;
            }
            case 19:
                return ((PlaylistOverviewBase.PlaylistOverviewBuilder) obj).build();
            case 20: {
                ProgramBase program = (Program) obj;
                int requestCode = PreviewBrowsableDisabledReceiver.REQUEST_CODE;
                Uri buildChannelUri = TvContract.buildChannelUri(program.getChannelId());
                bi.n_2 channelRow = TvDao.observeRow(buildChannelUri, ChannelPreviewsView.descriptor);
                SwitchFunction mapper = new SwitchFunction(program, 19);
                return new bi.s_2<>(channelRow, mapper);
            }
            case 21: {
                mh.c0_2 channels = (mh.c0_2) obj;
                return new vh.l_2<>(channels);
            }
            case 22: {
                List items = (List) obj;
                Logger logger9 = PreviewUpdates.logger;
                // Sorting works on a new list, so the caller's list keeps its order.
                ArrayList arrayList = new ArrayList<>(items);
                arrayList.sort(new Comparators(4));
                return arrayList;
            }
            case 23:
                // Throws NumberFormatException when the last path segment is not a number, and
                // returns -1 when the path has no segments.
                return ContentUris.parseId((Uri) obj);
            case 24: {
                TypedRow channelPreview = (ChannelPreviewsView) obj;
                Logger logger10 = PreviewChannels.logger;
                long rowId = channelPreview.getRowId();
                Context appContext = Analytics.getAppContext();
                SeekOrLogoTask task = new SeekOrLogoTask(appContext, rowId, 1);
                mh.a_2 completeStream = new vh.j_2(task, 1).o(mi.a_2.b).b(new DispatchingCallbacks(3));
                mh.c0_2 preview = mh.c0_2.j(channelPreview);
                return new bi.d<>(preview, completeStream);
            }
            case 25: {
                ChannelPreviewsView channelPreview2 = (ChannelPreviewsView) obj;
                Logger logger11 = PreviewChannels.logger;
                mh.c0_2 stream;
                // An already browsable channel passes straight through. Otherwise a browsable
                // request is combined with an observation of the same channel row.
                if (channelPreview2.isBrowsable()) {
                    PreviewChannels.logger.debug("Previews channel is browsable already: {}", channelPreview2);
                    stream = mh.c0_2.j(channelPreview2);
                } else {
                    long rowId2 = channelPreview2.getRowId();
                    BrowsableRequest request = new BrowsableRequest(rowId2);
                    mh.a_2 completeStream2 = new vh.j_2(request, 1).b(new DispatchingCallbacks(3));
                    gb.a_2.D(channelPreview2.getRowId() != -1L);
                    Uri buildChannelUri2 = TvContract.buildChannelUri(channelPreview2.getRowId());
                    bi.n_2 channelRow2 = TvDao.observeRow(buildChannelUri2, ChannelPreviewsView.descriptor);
                    bi.d merged = new bi.d<>(channelRow2, completeStream2);
                    DispatchingCallbacks progressCallback = new DispatchingCallbacks(1);
                    stream = new bi.m_2<>(merged, progressCallback);
                }
                return stream;
            }
            case 26:
                return ((ChannelPreviewsView) obj).getRowId();
            case 27: {
                BrowsableChannel channelData = (BrowsableChannel) obj;
                return new rb.m_2<>(Objects.requireNonNull(channelData));
            }
            case 28: {
                InputStream inputStream = (InputStream) obj;
                bl.a_2 buffer = new bl.a_2(1024);
                // c is the write offset in the current array buffer.d. Each read is limited to the
                // room left in that array. When the array is full, buffer.c is called with its
                // length and writing restarts at offset 0. Reading stops only when read returns
                // -1.
                synchronized (buffer) {
                    int c = buffer.e - buffer.c;
                    byte[] bArr2 = buffer.d;
                    for (int read = inputStream.read(bArr2, c, bArr2.length - c); read != -1;
                            read = inputStream.read(buffer.d, c, buffer.d.length - c)) {
                        c += read;
                        buffer.e += read;
                        byte[] bArr3 = buffer.d;
                        if (c == bArr3.length) {
                            buffer.c(bArr3.length);
                            c = 0;
                        }
                    }
                }
                return buffer.e();
            }
            default: {
                // Tasks are split by EpgFormats.PRIMARY_TYPES and SECONDARY_TYPES. Secondary tasks
                // are logged through a LimitEntriesLogger before both streams are combined.
                mh.u_2 tasks = ((mh.u_2) obj).B().R(2);
                g0_2<String> primaryTypes = EpgFormats.PRIMARY_TYPES;
                CallbackDispatcher primaryFilter = new CallbackDispatcher(primaryTypes, 17);
                mh.u_2 primaryTasks = new zh.a0_2<>(tasks, primaryFilter);
                g0_2<String> secondaryTypes = EpgFormats.SECONDARY_TYPES;
                CallbackDispatcher secondaryFilter = new CallbackDispatcher(secondaryTypes, 17);
                EpgPredicates secondaryPredicate = new EpgPredicates(secondaryFilter, 0);
                mh.u_2 secondaryTasks = new zh.a0_2<>(tasks, secondaryPredicate);
                LimitEntriesLogger logger = new LimitEntriesLogger("XmlTvTasksProducer", 20);
                tl.a_2 first = (tl.a_2) primaryTasks.N(new EpgTaskMappers(0));
                tl.a_2 second = (tl.a_2) secondaryTasks.N(new EpgTaskLoggers(logger, 1));
                int bufferSize = mh.h_2.a;
                // Both sources must exist. A null source fails at once, and the message names
                // which one.
                if (first == null) {
                    throw new NullPointerException("source1 is null");
                }
                if (second == null) {
                    throw new NullPointerException("source2 is null");
                }
                return (mh.h_2) mh.h_2.p(new tl.a_2[]{first, second})
                        .m(sh.a_2.a, true, 2, bufferSize)
                        .A(new EpgTaskMappers(26));
            }
        }
    }
}
