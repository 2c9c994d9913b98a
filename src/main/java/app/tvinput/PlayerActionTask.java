/*
 * Deferred Rx Action on a TimeShiftSession, chosen by kind: 0 pauses the time-shift controller,
 * and any other kind unmutes the session and resumes the controller if it is paused. Without a
 * controller, kind 0 does nothing and the other kinds only unmute.
 */
package app.tvinput;

import by.rennelor.iptv.catchup.SrcEvaluateException;
import by.rennelor.iptv4atv.tvinput.service.exceptions.RecordingExpiredException;


import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;

import io.reactivex.rxjava3.functions.Action;
import app.playback.TimeFormat;
import timeshift.TimeShiftController;

public final class PlayerActionTask implements Action {

  public final int kind;
  public final TimeShiftSession player;

  public PlayerActionTask(TimeShiftSession player, int i) {
    this.kind = i;
    this.player = player;
  }

  @Override
  public final void run() throws SrcEvaluateException, RecordingExpiredException {
    switch (kind) {
      case 0: {
        TimeShiftSession player = this.player;
        TimeShiftController playerController = player.timeShiftController;
        if (playerController != null) {
          playerController.pause();
        }
        return;
      }
      default: {
        TimeShiftSession player = this.player;
        player.setMuted(false);
        TimeShiftController playerController = player.timeShiftController;
        if (playerController != null) {
          SimpleExoPlayer exoPlayer = playerController.player.player;
          // NEXT_SYNC is set before resuming so that later seeks snap to the next sync frame at or
          // after the target.
          exoPlayer.setSeekParameters(SeekParameters.NEXT_SYNC);
          // A controller that is already playing keeps playing; only its seek parameters change.
          if (playerController.isPaused()) {
            // Both positions are formatted only for the debug line.
            String resumePos = TimeFormat.formatTimestamp(playerController.positionTracker.getCurrentPosition());
            String playerPos = TimeFormat.formatSeconds(exoPlayer.getCurrentPosition(), false);
            TimeShiftController.LOG.debug("Resuming at: {} (pos: {})", resumePos, playerPos);
            playerController.resumePlayback();
            playerController.clearPause();
          }
        }
        return;
      }
    }
  }
}
