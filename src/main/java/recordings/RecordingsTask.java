/*
 * Abstract task that carries a channel id, recordings and a purge cutoff; subclasses supply the
 * three values.
 */
package recordings;

import androidx.annotation.NonNull;

import app.tvcontent.RecordingBase;

import com.google.common.collect.ImmutableList;

public abstract class RecordingsTask {
    
    public abstract long getChannelId();

    public abstract @NonNull ImmutableList<RecordingBase> getRecordings();

    public abstract long getPurgeProgramsBefore();
    
    @Override
    public final String toString() {
        // Prints only the number of recordings, not the recordings themselves.
        return "RecordingsTask{channelId=" + getChannelId() + ", recordings=" + getRecordings().size() + ", purgeProgramsBefore=" + getPurgeProgramsBefore() + "}";
    }
}
