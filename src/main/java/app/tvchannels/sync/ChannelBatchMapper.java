package app.tvchannels.sync;

import collect.AudioTrackGroups;

import java.util.List;

public interface ChannelBatchMapper {

    /**
     * The implementations here return the installed channels in the same order as the tasks.
     */
    AudioTrackGroups map(List tasks);
}
