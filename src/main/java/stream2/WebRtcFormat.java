package stream2;

import sb.o1_2;
import sb.z_2;

public final class WebRtcFormat extends StreamFormat {
  public static final o1_2 TYPE = new o1_2<>("webrtc");
  public static final WebRtcFormat INSTANCE = new WebRtcFormat();
  public static final StreamTypeMatcher FACTORY = new StreamTypeMatcher(8);

  public WebRtcFormat() {
    super("webrtc");
  }

  @Override
  public final String buildUrl(String streamName, StreamListing listing) {
    // For example, "/cam/archive-100-200" for an archive listing and "/cam/webrtc" for live.
    final String fileName = buildFileName("webrtc", listing, null);
    return "/" + streamName + "/" + fileName;
  }

  @Override
  public final TimeRangeListing listingFor(z_2 pathSegments) {
    // A leading part found in TYPE is dropped before parsing, so a bare "webrtc" reads as live.
    return parseListing(pathSegments, TYPE);
  }
}
