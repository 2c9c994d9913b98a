/*
 * Runs one of two deferred jobs, chosen by the type passed to the constructor, so one RxJava
 * Action can be scheduled for either. Type 0 casts target to PlayerController and argument to a
 * load error info. It then hands both, with timeMs as the delay, to each controller listener's
 * onLoadStarted. Any other type casts target to RecordingSession and argument to CatchupRecorder,
 * builds a recording from the session's start time to timeMs with a generated title, and reports
 * it finished. The objects passed must fit the type, or the casts fail with ClassCastException
 * when the task runs.
 */
package app.playback;

import app.playback3.LoadErrorHandlingPolicy;

import java.util.Objects;

import app.catchup.CatchupRecorder;
import app.catchup.RecordingTask;
import app.common.CommonUtils;
import app.tvcontent.RecordingBase;
import app.tvinput.RecordingSession;
import by.rennelor.soltedor.R;
import io.reactivex.rxjava3.functions.Action;
import tuning.TuningInfo;

/**
 * Deferred action: {@link #type} 0 notifies player listeners about a load retry,
 * any other type finishes a recording that has no program.
 */
public final class DeferredTask implements Action {
    public final int type;
    public final Object target;
    public final Object argument;
    /**
     * Holds the retry delay for type 0 and the recording end time in UTC milliseconds for other
     * types.
     */
    public final long timeMs;

    public DeferredTask(Object target, Object argument, long timeMs, int type) {
        this.type = type;
        this.target = target;
        this.argument = argument;
        this.timeMs = timeMs;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0: {
                PlayerController managed = (PlayerController) target;
                LoadErrorHandlingPolicy.LoadErrorInfo loadEventInfo = (LoadErrorHandlingPolicy.LoadErrorInfo) argument;
                long delay = timeMs;
                for (PlayerController.Listener listener : managed.listeners) {
                    listener.onLoadStarted(loadEventInfo, delay);
                }
                return;
            }
            default: {
                RecordingSession session = (RecordingSession) target;
                CatchupRecorder item = (CatchupRecorder) argument;
                long endTime = timeMs;
                TuningInfo tuningInfo = session.channelTuner.getCurrentChannel();
                // Fails with NullPointerException when the tuner has no current channel, before
                // any recording is built.
                Objects.requireNonNull(tuningInfo);

                String startTime = CommonUtils.formatTime(session.recordingStartTime);

                String recordingTitle = session.getContext().getString(
                        R.string.iptv_rec_channel_no_program_title,
                        tuningInfo.getChannelInfo().getDisplayName(),
                        startTime
                );

                RecordingBase.Builder fakeProgramRecording = new RecordingBase.Builder();
                fakeProgramRecording.inputId = session.channelId;
                fakeProgramRecording.channelId = tuningInfo.getChannelId();
                fakeProgramRecording.title = recordingTitle;
                fakeProgramRecording.startTimeUtcMillis = session.recordingStartTime;
                fakeProgramRecording.endTimeUtcMillis = endTime;
                // The recorder fills in expiry before build, so the built recording already
                // carries it.
                item.applyExpiry(fakeProgramRecording, null);

                long recordingStartTime = session.recordingStartTime;
                RecordingBase recording = (RecordingBase) fakeProgramRecording.build();
                // The task carries a null program, which matches the no-program title built above.
                session.onRecordingFinished(
                        new RecordingTask(tuningInfo, null, recordingStartTime, recording)
                );
            }
        }
    }
}
