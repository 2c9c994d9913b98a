/*
 * Builds the channel lookup request: getArguments asks the callable for a Long and stores it under
 * arg.channel_uri, leaving the bundle empty when the callable returns null.
 */
package by.rennelor.iptv4atv.tvinput.service.messages;


import android.os.Bundle;

import app.tvinput.SessionIdCallable;

public final class ChannelRequest implements Messages.Request {

  public final SessionIdCallable channelUriSource;

  public ChannelRequest(SessionIdCallable service) {
    this.channelUriSource = service;
  }

  @Override
  public String getAction() {
    return "session.channel.get";
  }

  @Override
  public Bundle getArguments() {
    Bundle bundle = new Bundle();
    Long uri = channelUriSource.call();
    if (uri != null) {
      bundle.putLong("arg.channel_uri", uri);
    }
    return bundle;
  }
}
