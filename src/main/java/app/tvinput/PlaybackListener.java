/*
 * Playback callback for a time-shift session: metadata is ignored, and when playback ends, only in
 * builds where time-shift is supported, the session's saved volume is reset to -1 and its
 * controller is stopped.
 */
package app.tvinput;

import device.BuildFlags;

import app.playback.PlayerController;


public final class PlaybackListener implements app.callback.PlaybackListener {

  public final TimeShiftSession session;

  /**
   * The BaseOverlayService is held only as a TimeShiftSession.
   */
  public PlaybackListener(BaseOverlayService channelSession) {
    this.session = channelSession;
  }

  @Override
  public final void onMetadata(PlayerController playerController) {}

  @Override
  public final void onEnd() {
    if (BuildFlags.TIME_SHIFT_IS_SUPPORTED) {
      final TimeShiftSession timeShiftSession = session;
      timeShiftSession.savedVolume = -1.0f;
      timeShiftSession.stopController();
    }
  }
}
