package recordings;

import app.archive.TvUpdateFunction;
import app.tvcontent.ChannelPlaybackView;
import io.reactivex.rxjava3.core.Maybe;
import by.rennelor.iptv4atv.tvinput.service.configs.CatchupConfig;
import by.rennelor.iptv4atv.tvinput.tvcontract.db.ProgramsDao;

import org.slf4j.helpers.LimitEntriesLogger;

public final class RecordingTasksProducer {

    public final ProgramsDao programsDao = ProgramsDao.create(new LimitEntriesLogger("RecordingTasksProducer", 20));
    public final boolean enabled;
    public final String channelId;
    public final CatchupConfig catchupConfig;

    /**
     * enabled is always true. The DAO logs through a LimitEntriesLogger built with a limit of 20.
     */
    public RecordingTasksProducer(String channelId, CatchupConfig catchupConfig) {
        enabled = true;
        this.channelId = channelId;
        this.catchupConfig = catchupConfig;
    }

    /**
     * The auto recordings of the channel's catch-up programs up to now, as one task (TvUpdateFunction
     * kind 5); empty when the channel has no catch-up or no program to record.
     */
    public Maybe produce(ChannelPlaybackView channel, long now) {
        return (Maybe) new TvUpdateFunction(this, now, 5).apply(channel);
    }
}
