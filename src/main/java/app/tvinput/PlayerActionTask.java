package app.tvinput;

import by.rennelor.iptv.catchup.SrcEvaluateException;
import by.rennelor.iptv4atv.tvinput.service.exceptions.RecordingExpiredException;

import app.playback.TimeFormat;
import timeshift.TimeShiftController;

/**
 * kind 0 pauses. Any other kind unmutes and resumes a paused controller.
 */
public final class PlayerActionTask implements qh.a_2 {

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
        // Unmuting happens even when there is no controller.
        player.setMuted(false);
        TimeShiftController playerController = player.timeShiftController;
        if (playerController != null) {
          w8.k0_2 exoPlayer = playerController.player.exoPlayer;
          exoPlayer.z(w8.b0_2.d);
          // Resume and clear run only while paused. On a playing session this branch only unmutes
          // and applies the exoPlayer setting.
          if (playerController.isPaused()) {
            String resumePos = TimeFormat.formatTime(playerController.positionTracker.getPosition());
            String playerPos = TimeFormat.formatDuration(exoPlayer.j(), false);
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
