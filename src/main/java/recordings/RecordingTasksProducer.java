package recordings;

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
}
