/*
 * Immutable value pairing a channel's TuningInfo and BrowsableChannel with a playback position,
 * exposed as a SessionPlaybackPosition.PlaybackEvent.
 */
package app.tvinput;

import app.tvcontent.BrowsableChannel;
import tuning.TuningInfo;

public final class ChannelState extends SessionPlaybackPosition.PlaybackEvent {

    public final TuningInfo session;
    public final BrowsableChannel recording;
    public final long position;

    public ChannelState(TuningInfo session, BrowsableChannel recording, long position) {
        this.session = session;
        this.recording = recording;
        this.position = position;
    }

    @Override
    public final long getPosition() {
        return position;
    }

    @Override
    public final BrowsableChannel getRecording() {
        return recording;
    }

    @Override
    public final TuningInfo getSession() {
        return session;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Compares against any PlaybackEvent through its getters. Session and recording may be
        // null on either side and then match only another null; position must match exactly.
        if (obj instanceof SessionPlaybackPosition.PlaybackEvent) {
            SessionPlaybackPosition.PlaybackEvent that = (SessionPlaybackPosition.PlaybackEvent) obj;
            return (session == null ? that.getSession() == null : session.equals(that.getSession()))
                    && (recording == null ? that.getRecording() == null : recording.equals(that.getRecording()))
                    && position == that.getPosition();
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Seeds with the session hash (0 if null) XOR 1000003 and multiplies by 1000003. It folds
        // in the recording hash the same way, then XORs the position's high and low 32 bits. For
        // position 5 that last term is (int)(0 ^ 5) = 5.
        int h = ((session == null ? 0 : session.hashCode()) ^ 1000003) * 1000003;
        h = ((recording != null ? recording.hashCode() : 0) ^ h) * 1000003;
        return h ^ (int) (position >>> 32 ^ position);
    }
}
