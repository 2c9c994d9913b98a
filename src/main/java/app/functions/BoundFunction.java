package app.functions;

import android.net.Uri;

import app.catchup.CatchupRecorder;
import app.tvinput.RecordingSession;

import app.tvinput.ChannelTuner;
import app.tvcontent.Preview;

import com.google.common.collect.ImmutableList;

import it.unimi.dsi.fastutil.longs.LongCollection;

import java.util.List;

import io.reactivex.rxjava3.functions.Function;

/**
 * A function bound to an owner object. Kind 15 loads the channel of a URI through the owning
 * {@link ChannelTuner}; kind 20 picks the obsolete previews (see the case). Kind 10 (a task) finishes
 * a catch-up recorder's recording.
 */
public final class BoundFunction implements Function<Object, Object>, Runnable {

    public final Object owner;
    public final int kind;

    public BoundFunction(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final Object apply(Object value) {
        switch (kind) {
            case 15:
                return ((ChannelTuner) owner).loadChannel((Uri) value);
            case 20: {
                // Kind 20 keeps the previews whose live channel is no longer among the owner's
                // channel ids: the obsolete previews.
                LongCollection channelIds = (LongCollection) owner;
                ImmutableList.Builder obsolete = ImmutableList.builder();
                for (Object item : (List) value) {
                    Preview preview = (Preview) item;
                    if (!channelIds.contains(preview.getLiveChannelId())) {
                        obsolete.add(preview);
                    }
                }
                return obsolete.build();
            }
            default:
                throw new IllegalStateException("Unknown function kind " + kind);
        }
    }

    /**
     * Kind 10: the recorder's session finishes the recording: it looks up the recorded program
     * and stores the recording up to now (RecordingSession.onProgramInfo).
     */
    @Override
    public final void run() {
        CatchupRecorder recorder = (CatchupRecorder) owner;
        ((RecordingSession) recorder.callback).onProgramInfo(recorder);
    }
}
