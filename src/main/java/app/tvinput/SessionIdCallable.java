/*
 * Returns the channel id of the session tuner's current channel, or null when no channel is tuned.
 */
package app.tvinput;

import by.rennelor.iptv4atv.tvinput.service.TvSession;
import tuning.TuningInfo;

import java.util.concurrent.Callable;

public final class SessionIdCallable implements Callable {
  public final TvSession service;

  public SessionIdCallable(TvSession service) {
    this.service = service;
  }

  @Override
  public final Long call() {
    TuningInfo tuningInfo = service.channelTuner.getCurrentChannel();
    return tuningInfo != null ? tuningInfo.getChannelId() : null;
  }
}
