/*
 * Turns the bookmark of a recorded program into a recording record and hands it, with the current
 * channel and bookmark, to the session as a RecordingTask. The end time is fixed when the consumer
 * is created, while the start time is read from the session on each call.
 */
package app.tvinput;

import app.catchup.CatchupRecorder;
import app.catchup.RecordingTask;
import app.tvcontent.Bookmark;
import app.tvcontent.ProgramFullValue;
import app.tvcontent.RecordingBase;

import by.rennelor.soltedor.R;

import checks.Assertions;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.Objects;

import tuning.TuningInfo;

public final class RecordingStarter implements Consumer {
    public final RecordingSession owner;
    public final CatchupRecorder recorder;
    public final long endTimeUtcMillis;

    public RecordingStarter(RecordingSession recordingSession, CatchupRecorder dispatcher, long j) {
        this.owner = recordingSession;
        this.recorder = dispatcher;
        this.endTimeUtcMillis = j;
    }

    @Override
    public final void accept(Object obj) {
        Bookmark bookmark = (Bookmark) obj;
        RecordingSession recordingSession = this.owner;
        TuningInfo tuningInfo = recordingSession.channelTuner.getCurrentChannel();
        // A session with no current channel fails here with NullPointerException before anything
        // is built.
        Objects.requireNonNull(tuningInfo);
        long recordingStartTime = recordingSession.recordingStartTime;
        // The bookmark is cast to ProgramFullValue, so any other bookmark type throws
        // ClassCastException.
        ProgramFullValue program = (ProgramFullValue) bookmark;
        // A recording that starts late into the program is titled as partial.
        String str = recordingStartTime - program.startTimeUtcMillis >= RecordingSession.ONE_MINUTE_MILLIS
                ? recordingSession.getContext().getString(R.string.iptv_rec_program_recorded_partially, bookmark.getTitle())
                : bookmark.getTitle();
        String[] projection = RecordingBase.COLUMNS;
        // The condition passed is false for a high-definition program.
        Assertions.checkArgument("Recording of the program is prohibited", !program.isHighDefinition);
        RecordingBase.Builder builder = new RecordingBase.Builder(bookmark);
        // The builder starts from the bookmark; then id, input, title and both times are set from
        // the session and this consumer.
        builder.id = -1L;
        builder.inputId = recordingSession.channelId;
        builder.title = str;
        builder.startTimeUtcMillis = recordingSession.recordingStartTime;
        builder.endTimeUtcMillis = this.endTimeUtcMillis;
        ((CatchupRecorder) this.recorder).applyExpiry(builder, bookmark);
        long j2 = recordingSession.recordingStartTime;
        RecordingBase recordingBase = (RecordingBase) builder.build();
        recordingSession.onRecordingFinished(new RecordingTask(tuningInfo, bookmark, j2, recordingBase));
    }
}
