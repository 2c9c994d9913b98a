/*
 * Builds the work that publishes recent-channel previews for one channel, selected by id. Id 0
 * takes the owner's Long source and hands each value to an id 1 mapper through flatMapCompletable.
 * It adds a completion callback, an error consumer and a performance trace. Any other id treats
 * its argument as a time window, queries programs in that window, the channel row and the
 * channel's programs now. It then zips the three, merges in a sticky preview and applies a trim
 * step sized by the recent config.
 */
package app.tvinput;

import android.media.tv.TvContract;

import by.rennelor.iptv4atv.tvinput.service.configs.AutoValueRecent;
import by.rennelor.iptv4atv.tvinput.service.configs.PreviewsConfig;
import by.rennelor.iptv4atv.tvinput.tvcontract.db.ProgramsDao;
import by.rennelor.iptv4atv.tvinput.tvcontract.db.TvDao;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Function;
import app.fcm.MultiEventHandler;
import app.dispatch.PreviewsTrimmer;
import app.dispatch.StickyPreviews;
import app.playlist.install.ProcessingFunction;
import app.sharedconfig.CallbackRunnable;
import com.google.common.base.Optional;
import app.tracing.Traces;
import app.tvcontent.ChannelMainView;
import app.tvcontent.Preview;
import app.functions2.SwitchFunction;
import checks.Assertions;
import app.tvinput.tasks.DispatchingCallback;
import workers.UpdateTvContentDatabase;

public final class RecentPreviewsMapper implements Function {
  public final int id;
  public final RecentChannelsPublisher owner;
  public final long channelId;

  public RecentPreviewsMapper(RecentChannelsPublisher owner, long channelId, int id) {
    this.id = id;
    this.owner = owner;
    this.channelId = channelId;
  }

  @Override
  public final Object apply(Object arg1) throws Throwable {
    switch (id) {
      case 0: {
        Single<Long> updateSignals = owner.source;

        // The nested mapper shares owner and channelId, and its id of 1 sends it to the default
        // branch with the emitted Long as argument.
        return updateSignals.flatMapCompletable(new RecentPreviewsMapper(owner, channelId, 1))
            .doOnComplete(new CallbackRunnable(owner, 3))
            .doOnError(new RecentChannelsConsumer(owner, 1))
            .compose(
                Traces.tracedCompletable(
                    by.rennelor.soltedor.R.string.fb_perf_recent_channels_publisher_publish_trace,
                    new MultiEventHandler(21)
                )
            );
      }
      default: {
        Long updateSignal = (Long) arg1;
        PreviewsConfig.Recent config = owner.getRecentConfig();
        long window = updateSignal;
        // The recent config must be enabled before any query is built, or the check fails.
        Assertions.verify(((AutoValueRecent) config).enabled);

        ProgramsDao programs = new ProgramsDao(ProgramsDao.PROGRAMS_URI, ProgramsDao.Factory.INSTANCE, RecentChannelsPublisher.LOG);
        Single currentWindow = programs.query(programs.selections.forWindow(window), Preview.view);
        Single channel = TvDao
            .observeRow(TvContract.buildChannelUri(channelId), ChannelMainView.descriptor);

        Assertions.verify(channelId == channelId);

        Maybe pipeline = owner.channels
            .queryPrograms(channelId, System.currentTimeMillis());

        // If the channel has no programs now, an absent Optional is emitted so the zip below still
        // gets a value.
        Single recentPreviews = pipeline
            .map(new ProcessingFunction(27))
            .switchIfEmpty(Single.just(Optional.absent()));

        PreviewsConfig.Sticky stickyConfig = config.getSticky();
        Preview sticky = StickyPreviews
            .createStickyPreview(window, stickyConfig.getTvApp());

        // zip waits for one value from each of the three sources before combining them.
        Single untrimmed =
            Single.zip(currentWindow, channel, recentPreviews, new DispatchingCallback(8))
                .flatMap(new UpdateTvContentDatabase(window, config, 3))
                .flatMap(new SwitchFunction(11, sticky, stickyConfig));

        Function trimmer;

        int maxPreviews = ((AutoValueRecent) config).maxPreviews;
        // -1 means no cap and selects ProcessingFunction(21). Any other value must be positive, so
        // 0 or -2 fail the check, while 5 builds PreviewsTrimmer with a cap of 5.
        if (maxPreviews == -1) {
          trimmer = new ProcessingFunction(21);
        } else {
          Assertions.checkArgument(maxPreviews > 0, "Invalid maxPreviews: %d", maxPreviews);
          trimmer = new PreviewsTrimmer(maxPreviews, 0);
        }

        return trimmer.apply(untrimmed);
      }
    }
  }
}
