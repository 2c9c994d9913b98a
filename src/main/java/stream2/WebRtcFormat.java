/*
 * The WebRTC stream format: its paths are "/streamName/" followed by a file name built from the
 * listing. It reads listings back through StreamFormat.parseListing with "webrtc" as the only
 * variant prefix.
 */
package stream2;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

public final class WebRtcFormat extends StreamFormat {
  public static final ImmutableSet TYPE = ImmutableSet.of("webrtc");
  public static final WebRtcFormat INSTANCE = new WebRtcFormat();
  public static final StreamTypeMatcher FACTORY = new StreamTypeMatcher(8);

  public WebRtcFormat() {
    super("webrtc");
  }

  @Override
  public final String buildUrl(String streamName, StreamListing listing) {
    // Live gives "/ch1/webrtc"; an archive from 100 to 200 gives "/ch1/archive-100-200", since the
    // base name is used only for live.
    final String fileName = buildFileName("webrtc", listing, null);
    return "/" + streamName + "/" + fileName;
  }

  @Override
  public final TimeRangeListing listingFor(ImmutableList pathSegments) {
    // A leading "webrtc" part is stripped first, so "webrtc-rewind-60" parses as a rewind of 60.
    return parseListing(pathSegments, TYPE);
  }
}
