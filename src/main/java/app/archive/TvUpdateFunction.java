/*
 * Holds several unrelated Rx mapping steps in one Function, chosen by kind, all sharing the
 * timestamp and payload fields. Kind 0 maps a stream of files through kind 1, which walks each
 * file and packs what it finds, and collects the results into a list. Kinds 2, 3 and 4 build
 * preview programs: a plain one, a per-channel "recent" preview that is inserted or updated, and
 * sticky previews. Kind 5 loads a channel's catch-up programs and maps the filtered task list
 * through a new instance of kind 6, the default, which wraps them in an AutoRecordingsTask.
 */
package app.archive;

import app.tvcontent.Preview;
import app.tvcontent.BrowsableChannel;
import app.tvcontent.Bookmark;
import app.tvcontent.Catchup;
import app.tvcontent.ChannelMainView;
import app.tvcontent.ChannelPlaybackView;
import app.tvcontent.ChannelPreviewsView;
import app.tvcontent.PreviewData;

import android.media.tv.TvContract;
import android.net.Uri;

import by.rennelor.iptv4atv.tvinput.service.configs.PreviewsConfig;
import by.rennelor.iptv4atv.tvinput.service.configs.AutoValueRecent;
import by.rennelor.iptv4atv.tvinput.tvcontract.db.TvDao;

import app.core.CallbackRouter;
import app.functions.ResultMapper;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import checks.Assertions;

import app.util.StringUtils;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.internal.functions.ObjectHelper;
import io.reactivex.rxjava3.operators.ScalarSupplier;


import analytics.Analytics;

import v3.ChangeEvent;

import files.FileWalker;

import kotlin.Triple;

import java.io.File;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import app.epg.pipeline.RxStepMapper;



import app.tvinput.tasks.DispatchingCallback;


import org.slf4j.Logger;

import app.dispatch.PreviewChannels;
import app.dispatch.PreviewUpdater;
import app.dispatch.PreviewUpdates;
import app.dispatch.RecentPreviews;
import app.dispatch.StickyPreviews;

import recordings.AutoRecordingsTask;
import recordings.RecordingTasksProducer;





public final class TvUpdateFunction implements Function {

    @Override
    public Object apply(Object o) {
        switch(kind) {
            case 0: {
                final Observable source = (Observable) payload;
                final ArchiveWriter.Packer params = (ArchiveWriter.Packer) o;
                // Each file is mapped by kind 1 with the same pack parameters and timestamp.
                final TvUpdateFunction mapper = new TvUpdateFunction(params, timestamp, 1);
                // Checks the prefetch of 2 passed to concatMap below; the check throws only for
                // non-positive values.
                ObjectHelper.verifyPositive(2, "prefetch");
                final Observable mapped;
                // a source holding a single known value is mapped directly
                if (source instanceof ScalarSupplier) {
                    final Object value = ((ScalarSupplier) source).get();
                    // A null scalar value means the source is empty, so nothing is mapped.
                    mapped = value == null ? Observable.empty() : Observable.just(value).concatMap(mapper);
                } else {
                    // concatMap subscribes to one inner stream at a time, so results keep the
                    // order of the source files.
                    mapped = source.concatMap(mapper, 2);
                }
                // The result is a Single holding every mapped item, or an empty list for an empty
                // source.
                return mapped.toList();
            }
            case 1: {
                final ArchiveWriter.Packer params = (ArchiveWriter.Packer) payload;
                final File file = (File) o;
                final Observable walked = FileWalker.walk(file, false, null, null)
                        .flatMapSingle(new ArchiveStep(params, file, timestamp, 0));
                // takeUntil with a predicate still emits the item that matches, then completes and
                // disposes the walk.
                final Observable routed = walked.takeUntil(new CallbackRouter(3));
                final Observable filtered = routed.filter(new CallbackRouter(4));
                return filtered.map(new ResultMapper(9));
            }
            case 2: {
                final ChannelPreviewsView channel = (ChannelPreviewsView) payload;
                final ChangeEvent event = (ChangeEvent) o;
                Logger channelsLogger = PreviewChannels.logger;
                final PreviewData.Builder builder = channel.getProgramBuilder();
                // The built program takes the timestamp field as its id; the change event itself
                // is not read.
                builder.setId(timestamp);
                return builder.build();
            }
            case 3: {
                final PreviewsConfig.Recent recent = (PreviewsConfig.Recent) payload;
                final Triple triple = (Triple) o;
                Logger recentLogger = RecentPreviews.logger;
                final List previews = (List) triple.getFirst();
                final ChannelMainView channel = (ChannelMainView) triple.getSecond();
                final BrowsableChannel program = (BrowsableChannel) ((Optional) triple.getThird()).orNull();
                final long channelId = channel.getRowId();
                // The channel must already have a row id.
                Assertions.check(channelId != -1L);
                Preview existing = null;
                int maxWeight = 0;
                for (Preview preview : (List<Preview>) previews) {
                    final int weight = preview.getWeight();
                    // only weights in the regular range are taken into account
                    if (weight != -1 && weight < 2147482647) {
                        maxWeight = Math.max(maxWeight, weight);
                        if (preview.getLiveChannelId() == channelId) {
                            // At most one recent preview may exist per channel; a second one fails
                            // this state check.
                            Assertions.checkState("Multiple recent previews for same channel. " + existing + ", " + preview,
                                    existing == null);
                            existing = preview;
                        }
                    }
                }
                // An existing preview keeps its weight, and a new one goes above all the others.
                // For example, weights 3, -1 and 7 give maxWeight 7, so the new weight is 8; with
                // no previews the new weight is 1.
                final int newWeight = existing != null ? existing.getWeight() : maxWeight + 1;
                Logger updaterLogger = PreviewUpdates.logger;
                final AutoValueRecent config = (AutoValueRecent) recent;
                // This step requires the recent-previews config to be enabled.
                Assertions.check(config.enabled);
                final BrowsableChannel source;
                // Program details are copied only when configured; otherwise the channel builds
                // the preview, though the program's poster may still be used below.
                if (config.useProgramInfo) {
                    source = program;
                } else {
                    source = null;
                }
                final long id = channel.getRowId();
                final Uri channelUri = TvContract.buildChannelUri(id);
                final Uri intentUri = Uri.parse("soltedor://navigate/tv/channel/" + id);
                Preview.PreviewBuilder builder;
                long noId;
                if (source != null) {
                    String[] projection = Preview.projection2;
                    // Rejects a source whose class is Preview or a supertype of Preview.
                    Assertions.checkArgument("Use Preview.toBuilder() instead",
                            !source.getClass().isAssignableFrom(Preview.class));
                    builder = new Preview.PreviewBuilder(source);
                    noId = -1L;
                    // Copying from a program must not carry its row id into the preview.
                    builder.id = -1L;
                } else {
                    noId = -1L;
                    String[] projection = Preview.projection2;
                    builder = new Preview.PreviewBuilder();
                }
                if (source != null) {
                    final String poster = source.getPosterArtUri();
                    // A missing program poster falls back to the channel logo URI.
                    builder.posterArtUri = poster == null
                            ? TvContract.buildChannelLogoUri(channel.getRowId()).toString()
                            : poster;
                    // The channel name replaces the title only when the program has no title (a
                    // program here has no episode title).
                    if (StringUtils.isNullOrEmpty(source.getTitle())) {
                        builder.title = channel.getDisplayName();
                        builder.shortDescription = source.getShortDescription();
                    }
                } else {
                    builder.title = channel.getDisplayName();
                    // The channels of this input carry no description.
                    builder.shortDescription = null;
                    String poster;
                    // If there is no program, or it has no poster, the channel logo URI is used.
                    if (program == null || (poster = program.getPosterArtUri()) == null) {
                        poster = TvContract.buildChannelLogoUri(channel.getRowId()).toString();
                    }
                    builder.posterArtUri = poster;
                }
                // channelId takes this instance's timestamp field, while liveChannelId is the TV
                // channel's row id.
                builder.channelId = timestamp;
                builder.liveChannelId = id;
                builder.intentUri = intentUri;
                // The video URI is the channel URI with an input query parameter added.
                builder.previewVideoUri = channelUri.buildUpon()
                        .appendQueryParameter("input", Analytics.inputId())
                        .build();
                // Reusing the existing row id makes the update target the same row; otherwise the
                // id stays -1.
                builder.id = existing != null ? existing.getId() : noId;
                builder.type = 6;
                builder.posterArtAspectRatio = RecentPreviews.posterArtAspectRatio;
                builder.weight = newWeight;
                final Preview updated = (Preview) builder.build();
                Single result;
                if (existing != null) {
                    // An equal preview means nothing is written and the current list is passed on
                    // unchanged.
                    if (existing.equals(updated)) {
                        RecentPreviews.logger.debug("Preview is up-to-date. Nothing to update.");
                        result = Single.just(previews);
                    } else {
                        result = PreviewUpdates.updatePreview(updated, previews);
                    }
                } else {
                    PreviewUpdates.logger.debug("Adding new preview: {}", updated);
                    final Single insert = TvDao.insertRowSingle(TvContract.PreviewPrograms.CONTENT_URI, updated,
                            Preview.view);
                    final PreviewUpdater addToList = new PreviewUpdater(previews, updated, 1);
                    // The insert runs first, and its result then feeds PreviewUpdater with the
                    // list and the new preview.
                    result = insert.flatMap(addToList);
                }
                return result;
            }

            case 4: {
                final PreviewsConfig.Sticky sticky = (PreviewsConfig.Sticky) payload;
                final ImmutableList previews = (ImmutableList) o;
                Logger stickyLogger = StickyPreviews.logger;
                final Single update = StickyPreviews.updateStickyPreviews(sticky,
                        StickyPreviews.createStickyPreview(timestamp, sticky.getTvApp()), previews);
                // Only completion or error of the sticky update is passed on; its value is
                // dropped.
                return Completable.fromSingle(update);
            }
            case 5: {
                final RecordingTasksProducer producer = (RecordingTasksProducer) payload;
                final ChannelPlaybackView channel = (ChannelPlaybackView) o;
                final Catchup catchup = channel.getOptions().getCatchup();
                // A channel without catch-up options fails here with a NullPointerException.
                Objects.requireNonNull(catchup);
                final Catchup sourceCatchup = catchup.withDays(producer.catchupConfig.daysIfMissing());
                Maybe result;
                // A null from withDays yields an empty Maybe, and no programs are loaded.
                if (sourceCatchup == null) {
                    result = Maybe.empty();
                } else {
                    final int days = sourceCatchup.getDays();
                    // The window spans the catch-up days before timestamp. For example, 3 days
                    // gives from = timestamp - 259,200,000 ms.
                    final long from = timestamp - TimeUnit.DAYS.toMillis(days);
                    final Single programs = producer.programsDao.loadPrograms(channel.getId(), from, timestamp,
                            Bookmark.TABLE);
                    final Observable flattened = programs.flattenAsObservable(new RxStepMapper(7));
                    final Observable filtered = flattened.filter(new DispatchingCallback(19));
                    final ArchiveStep toTask = new ArchiveStep(producer, sourceCatchup, timestamp, 1);
                    final Single tasks = filtered.map(toTask).toList();
                    final Maybe filteredTasks = tasks.filter(new DispatchingCallback(20));
                    // The default kind receives the channel as payload and from as its timestamp.
                    result = filteredTasks.map(new TvUpdateFunction(channel, from, 6));
                }
                return result;
            }

            default: {
                final ChannelPlaybackView channel = (ChannelPlaybackView) payload;
                final List recordings = (List) o;
                final long channelId = channel.getId();
                // copyOf throws for null elements, so the task holds a fixed list free of nulls.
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
    /**
     * The payload's type depends on kind and is cast inside apply.
     */
    public final Object payload;

    /**
     * Both constructors set the same three fields and differ only in argument order.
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
