/*
 * Immutable RecordingsTask that holds a channel id, a list of recordings and a purge cutoff. All
 * three are set once in the constructor and returned unchanged by the getters, and equality and
 * hashing cover all three.
 */
package recordings;

import androidx.annotation.NonNull;

import app.tvcontent.RecordingBase;

import com.google.common.collect.ImmutableList;

public final class AutoRecordingsTask extends RecordingsTask {

    public final long channelId;
    public final ImmutableList<RecordingBase> recordings;
    public final long purgeProgramsBefore;

    public AutoRecordingsTask(long channelId, long purgeProgramsBefore, @NonNull ImmutableList<RecordingBase> recordings) {
        this.channelId = channelId;
        // A null list is rejected here, so the getters, equals and hashCode use the list without
        // checks.
        if (recordings == null) {
            throw new NullPointerException("Null recordings");
        }
        this.recordings = recordings;
        this.purgeProgramsBefore = purgeProgramsBefore;
    }

    @Override
    public long getChannelId() {
        return channelId;
    }

    @Override
    public long getPurgeProgramsBefore() {
        return purgeProgramsBefore;
    }

    @Override
    public @NonNull ImmutableList<RecordingBase> getRecordings() {
        return recordings;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any RecordingsTask with the same three values is equal, not only this class, because the
        // comparison goes through the abstract getters.
        if (o instanceof RecordingsTask) {
            RecordingsTask that = (RecordingsTask) o;
            return channelId == that.getChannelId()
                    && recordings.equals(that.getRecordings())
                    && purgeProgramsBefore == that.getPurgeProgramsBefore();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Mixes the fields in order, multiplying by 1000003 and then XORing; each long is folded
        // to an int by XORing its high and low halves.
        int h = 1;
        h *= 1000003;
        h ^= (int) ((channelId >>> 32) ^ channelId);
        h *= 1000003;
        h ^= recordings.hashCode();
        h *= 1000003;
        h ^= (int) ((purgeProgramsBefore >>> 32) ^ purgeProgramsBefore);
        return h;
    }
}
