package app.tvinput;

import flags.Features;

import app.playback.PlayerController;
import playerevents.PlaybackCallback;

public final class PlaybackListener implements PlaybackCallback {

  public final TimeShiftSession session;

  /**
   * The ChannelSession is held only as a TimeShiftSession.
   */
  public PlaybackListener(ChannelSession channelSession) {
    this.session = channelSession;
  }

  @Override
  public final void onAttach(PlayerController playerController) {}

  @Override
  public final void onStop() {
    // Only with volumeControl enabled. The volume is reset to -1 before the controller stops.
    if (Features.volumeControl) {
      final TimeShiftSession timeShiftSession = session;
      timeShiftSession.volume = -1.0f;
      timeShiftSession.stopController();
    }
  }
}
