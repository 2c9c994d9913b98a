package app.archive;

import app.tvcontent.Preview;
import app.tvcontent.BrowsableChannel;
import app.tvcontent.Bookmark;
import app.tvcontent.Catchup;
import app.tvcontent.ChannelMainView;
import app.tvcontent.ChannelPlaybackView;
import app.tvcontent.ChannelPreviewsView;
import app.tvcontent.TvChannel;

import android.media.tv.TvContract;
import android.net.Uri;

import by.rennelor.iptv4atv.tvinput.service.configs.PreviewsConfig;
import by.rennelor.iptv4atv.tvinput.service.configs.RecentImpl;
import by.rennelor.iptv4atv.tvinput.tvcontract.db.TvDao;

import app.core.CallbackRouter;
import app.functions.ResultMapper;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import checks.Verify;

import app.util.StringUtils;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.internal.functions.ObjectHelper;
import io.reactivex.rxjava3.operators.ScalarSupplier;


import contract.TvContractExt;

import events.ChangeEvent;

import files.FileWalker;

import inputs.TvInputs;

import java.io.File;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import mappers.ProgramFunctions;



import predicates.RecordingPredicates;


import org.slf4j.Logger;

import app.dispatch.PreviewChannels;
import app.dispatch.PreviewUpdater;
import app.dispatch.PreviewUpdates;
import app.dispatch.RecentPreviews;
import app.dispatch.StickyPreviews;

import recordings.AutoRecordingsTask;
import recordings.RecordingTasksProducer;



import tuples.Triple;


/**
 * Input and result types depend on kind; payload and timestamp carry the context bound for each
 * kind.
 */
public final class TvUpdateFunction implements Function {

    @Override
    public Object apply(Object o) {
        switch(kind) {
            // Case 0 maps each item of the source through a kind 1 function bound to params and
            // collects the results into a list.
            case 0: {
                final Observable source = (Observable) payload;
                final LogsPacker.Params params = (LogsPacker.Params) o;
                // The (payload, timestamp, kind) constructor is used, so params becomes the
                // payload.
                final TvUpdateFunction mapper = new TvUpdateFunction(params, timestamp, 1);
                // The prefetch of 2 is checked here and then passed to the concat-map below.
                ObjectHelper.verifyPositive(2, "prefetch");
                final Observable mapped;
                // a source holding a single known value is mapped directly
                if (source instanceof ScalarSupplier) {
                    final Object value = ((ScalarSupplier) source).get();
                    // A null scalar gives an empty source, and so an empty list.
                    mapped = value == null ? Observable.empty() : Observable.just(value).concatMap(mapper);
                } else {
                    // Items are mapped one at a time, so the list keeps source order.
                    mapped = source.concatMap(mapper, 2);
                }
                return mapped.toList();
            }
            // Case 1 walks the file tree, expands each file through BoundFunction kind 0, then
            // routes, filters and maps the results.
            case 1: {
                final LogsPacker.Params params = (LogsPacker.Params) payload;
                final File file = (File) o;
                final Observable walked = FileWalker.walk(file, false, null, null)
                        .flatMap(new BoundFunction(params, file, timestamp, 0));
                final Observable routed = walked.takeUntil(new CallbackRouter(3));
                final Observable filtered = routed.filter(new CallbackRouter(4));
                return filtered.map(new ResultMapper(9));
            }
            // Case 2 copies the channel with the bound timestamp; the event is not read.
            case 2: {
                final ChannelPreviewsView channel = (ChannelPreviewsView) payload;
                final ChangeEvent event = (ChangeEvent) o;
                Logger channelsLogger = PreviewChannels.logger;
                final TvChannel.Builder builder = channel.toBuilder();
                builder.setTimestamp(timestamp);
                return builder.build();
            }
            // Case 3 inserts or updates this channel's recent preview. The triple holds the
            // current previews, the channel and an optional program.
            case 3: {
                final PreviewsConfig.Recent recent = (PreviewsConfig.Recent) payload;
                final Triple triple = (Triple) o;
                Logger recentLogger = RecentPreviews.logger;
                final List previews = (List) triple.first;
                final ChannelMainView channel = (ChannelMainView) triple.second;
                final BrowsableChannel program = (BrowsableChannel) ((Optional) triple.third).orNull();
                final long channelId = channel.id();
                // The channel must already be stored; -1 stands for no id.
                Verify.check(channelId != -1L);
                Preview existing = null;
                int maxWeight = 0;
                // Finds the highest regular weight and this channel's preview; a second match
                // fails the state check. Weights of -1 or at least 2147482647 neither raise the
                // maximum nor match.
                for (Preview preview : (List<Preview>) previews) {
                    final int weight = preview.weight();
                    // only weights in the regular range are taken into account
                    if (weight != -1 && weight < 2147482647) {
                        maxWeight = Math.max(maxWeight, weight);
                        if (preview.internalProviderId() == channelId) {
                            Verify.checkState("Multiple recent previews for same channel. " + existing + ", " + preview,
                                    existing == null);
                            existing = preview;
                        }
                    }
                }
                // An existing preview keeps its weight; a new one goes above all others, e.g.
                // weights 3 and 5 give 6, and no previews give 1.
                final int newWeight = existing != null ? existing.weight() : maxWeight + 1;
                Logger updaterLogger = PreviewUpdater.logger;
                final RecentImpl config = (RecentImpl) recent;
                // Reached only with recent previews enabled.
                Verify.check(config.enabled);
                final BrowsableChannel source;
                // Program details are used only when configured; otherwise the channel supplies
                // title, description and poster.
                if (config.useProgramInfo) {
                    source = program;
                } else {
                    source = null;
                }
                final long id = channel.id();
                final Uri channelUri = TvContract.buildChannelUri(id);
                final Uri intentUri = Uri.parse("soltedor://navigate/tv/channel/" + id);
                Preview.Builder builder;
                long noId;
                if (source != null) {
                    String[] projection = Preview.projection;
                    Verify.checkArgument("Use Preview.toBuilder() instead",
                            !source.getClass().isAssignableFrom(Preview.class));
                    builder = new Preview.Builder(source);
                    noId = -1L;
                    // The copied id is reset, so only an existing preview's id is written below.
                    builder.id = -1L;
                } else {
                    noId = -1L;
                    String[] projection = Preview.projection;
                    builder = new Preview.Builder();
                }
                if (source != null) {
                    final String poster = source.posterArtUri();
                    // A missing poster falls back to the channel logo.
                    builder.posterArtUri = poster == null
                            ? TvContract.buildChannelLogoUri(channel.id()).toString()
                            : poster;
                    // The channel name replaces the title only when the program has neither a
                    // title nor an episode title.
                    if (StringUtils.isNullOrEmpty(source.title()) && StringUtils.isNullOrEmpty(source.episodeTitle())) {
                        builder.title = channel.displayName();
                        builder.description = source.description();
                    }
                } else {
                    builder.title = channel.displayName();
                    builder.description = channel.description();
                    String poster;
                    if (program == null || (poster = program.posterArtUri()) == null) {
                        poster = TvContract.buildChannelLogoUri(channel.id()).toString();
                    }
                    builder.posterArtUri = poster;
                }
                builder.channelId = timestamp;
                builder.internalProviderId = id;
                builder.intentUri = intentUri;
                // The preview video is the channel URI tagged with this app's TV input id.
                builder.previewVideoUri = channelUri.buildUpon()
                        .appendQueryParameter("input", TvInputs.inputId())
                        .build();
                // An existing row keeps its id so the update targets it; a new row carries -1.
                builder.id = existing != null ? existing.id() : noId;
                builder.type = 6;
                builder.posterArtAspectRatio = RecentPreviews.posterArtAspectRatio;
                builder.weight = newWeight;
                final Preview updated = (Preview) builder.build();
                Single result;
                // An equal preview skips the write and returns the list unchanged.
                if (existing != null) {
                    if (existing.equals(updated)) {
                        RecentPreviews.logger.debug("Preview is up-to-date. Nothing to update.");
                        result = Single.just(previews);
                    } else {
                        result = PreviewUpdater.update(updated, previews);
                    }
                } else {
                    PreviewUpdater.logger.debug("Adding new preview: {}", updated);
                    // A new preview is inserted first, then combined with the list by
                    // PreviewUpdates.
                    final Single insert = TvDao.insert(TvContractExt.Previews.contentUri, updated,
                            Preview.valuesMapper);
                    final PreviewUpdates addToList = new PreviewUpdates(previews, updated, 1);
                    result = insert.flatMap(addToList);
                }
                return result;
            }

            // Case 4 refreshes sticky previews with an expiry computed from the bound timestamp
            // and the configured lifetime, completing without a value.
            case 4: {
                final PreviewsConfig.Sticky sticky = (PreviewsConfig.Sticky) payload;
                final ImmutableList previews = (ImmutableList) o;
                Logger stickyLogger = StickyPreviews.logger;
                final Single update = StickyPreviews.update(sticky,
                        StickyPreviews.expiry(timestamp, sticky.lifetime()), previews);
                return Completable.fromSingle(update);
            }
            // Case 5 builds auto-recording tasks for this channel's catch-up programs.
            case 5: {
                final RecordingTasksProducer producer = (RecordingTasksProducer) payload;
                final ChannelPlaybackView channel = (ChannelPlaybackView) o;
                final Catchup catchup = channel.config().catchup();
                // Catch-up config is required here; null fails at once.
                Objects.requireNonNull(catchup);
                final Catchup sourceCatchup = catchup.forSource(producer.config.sourceKey());
                Maybe result;
                // No catch-up for this source means nothing to record.
                if (sourceCatchup == null) {
                    result = Maybe.empty();
                } else {
                    final int days = sourceCatchup.days();
                    // The window ends at timestamp and starts days earlier, e.g. 3 days before
                    // 1,000,000,000 ms is 740,800,000.
                    final long from = timestamp - TimeUnit.DAYS.toMillis(days);
                    final Single programs = producer.programs.query(channel.id(), from, timestamp,
                            Bookmark.DEFAULT);
                    final Observable flattened = programs.flatMapObservable(new ProgramFunctions(7));
                    final Observable filtered = flattened.filter(new RecordingPredicates(19));
                    final BoundFunction toTask = new BoundFunction(producer, sourceCatchup, timestamp, 1);
                    final Single tasks = filtered.map(toTask).toList();
                    final Maybe filteredTasks = tasks.filter(new RecordingPredicates(20));
                    // The next step is bound with the window start as its timestamp, not the
                    // current time.
                    result = filteredTasks.map(new TvUpdateFunction(channel, from, 6));
                }
                return result;
            }

            // Default: packs the recordings into one task for the channel, stamped with the window
            // start passed from case 5.
            default: {
                final ChannelPlaybackView channel = (ChannelPlaybackView) payload;
                final List recordings = (List) o;
                final long channelId = channel.id();
                final ImmutableList tasks = ImmutableList.copyOf(recordings);
                return new AutoRecordingsTask(channelId,
                        timestamp,
                        tasks
                );
            }
        }
    }


    public final int kind;

    public final long timestamp;
    public final Object payload;

    /**
     * Both constructors set the same fields and differ only in argument order.
     */
    public TvUpdateFunction(long timestamp, Object payload, int kind) {
        this.kind=kind;
        this.timestamp=timestamp;
        this.payload = payload;
    }

    public TvUpdateFunction(Object payload, long timestamp, int kind) {
        this.kind=kind;
        this.payload = payload;
        this.timestamp = timestamp;
    }
}
