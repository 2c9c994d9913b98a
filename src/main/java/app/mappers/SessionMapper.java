package app.mappers;

import android.media.tv.TvContract;

import app.tvcontent.RecordingBase;
import app.tvinput.TimeShiftSession;
import tuning.TuningInfo;
import tuning.TuningInfoValue;

import io.reactivex.rxjava3.functions.Function;

/**
 * Functions of a time-shift session, chosen by kind. Kind 13 turns a recorded program into the
 * tuning that plays it: its channel, loaded through the session's tuner, with the recording as the
 * time-shift program.
 */
public final class SessionMapper implements Function {

    public final TimeShiftSession session;
    public final int kind;

    public SessionMapper(TimeShiftSession session, int kind) {
        this.session = session;
        this.kind = kind;
    }

    @Override
    public final Object apply(Object o) {
        switch (kind) {
            case 13: {
                RecordingBase recording = (RecordingBase) o;
                return session.channelTuner.loadChannel(TvContract.buildChannelUri(recording.getChannelId()))
                        .map(channel -> (TuningInfo) new TuningInfoValue(
                                channel.getChannelId(), channel.getChannelInfo(), recording));
            }
            default:
                throw new IllegalArgumentException("Unknown kind: " + kind);
        }
    }
}
