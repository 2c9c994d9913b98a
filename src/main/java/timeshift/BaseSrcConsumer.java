/*
 * Receives the resolved base source URI for a TimeShiftCatchup, stores it in target.mediaUri and
 * reports time-shift as available to the host's TV session. In mode 0 it then starts a catchup
 * stream at the recorded program's start time and resumes the player. In any other mode it only
 * keeps the URI for later seeks. TimeShiftCatchup subscribes it with mode 1 from its constructor
 * when no recording is given, and uses mode 0 as the success step of playRecording.
 */
package timeshift;

import android.media.tv.TvInputManager;
import android.net.Uri;

import app.tvcontent.ProgramDetailsValue;
import app.tvcontent.RecordingBase;

import app.tvinput.TimeShiftSession;

import app.tvstatus.TimeShiftStatusUtil;

import by.rennelor.iptv.catchup.SrcEvaluateException;
import by.rennelor.iptv4atv.tvinput.service.exceptions.RecordingExpiredException;

import fileaccess.UriMasker;

import org.slf4j.Logger;

import io.reactivex.rxjava3.functions.Consumer;

public final class BaseSrcConsumer implements Consumer {

    /** 0: play the recorded program, otherwise: only keep the base src. */
    public final int mode;
    public final TimeShiftCatchup target;

    public BaseSrcConsumer(TimeShiftCatchup target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void accept(Object o) throws SrcEvaluateException, RecordingExpiredException {
        switch (mode) {
            case 0: {
                Uri uri = (Uri) o;
                Uri maskedUri = UriMasker.maskUri(uri);
                Logger logger = TimeShiftCatchup.LOG;
                logger.debug("Got base src for time-shift: {}", maskedUri);
                // mediaUri must be set before startTimeShift runs, because startTimeShift throws
                // IllegalStateException while it is null.
                target.mediaUri = uri;
                TimeShiftStatusUtil.notifyTimeShiftStatus(((TimeShiftSession) target.host).tvSession,
                    TvInputManager.TIME_SHIFT_STATUS_AVAILABLE);

                RecordingBase recordedProgram = target.recordedProgram;
                logger.debug("Playing recorded program: {}", recordedProgram);

                target.startTimeShift(((ProgramDetailsValue) recordedProgram).startTime);
                target.player2.resumePlayback();
                return;
            }
            default: {
                Uri uri = (Uri) o;
                Uri maskedUri = UriMasker.maskUri(uri);
                // Only the masked URI goes to the log; the unmasked one is what gets stored.
                TimeShiftCatchup.LOG.debug("Got base src for recording: {}", maskedUri);
                target.mediaUri = uri;
                TimeShiftStatusUtil.notifyTimeShiftStatus(((TimeShiftSession) target.host).tvSession,
                    TvInputManager.TIME_SHIFT_STATUS_AVAILABLE);
                return;
            }
        }
    }
}
