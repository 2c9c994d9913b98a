package stream2;

import bh.s_2;

import sb.a_2;
import sb.h1_2;
import sb.z_2;

public final class FormatRegistry implements StreamFormat.FormatFactory {
  public static final FormatRegistry INSTANCE = new FormatRegistry();

  public final h1_2 formats;

  public FormatRegistry() {
    // Order matters: create returns the first non-null result, so an earlier matcher wins when two
    // accept the same path.
    Object[] matchers = {
        HlsStreamType.matcher,
        MpegTsStreamType.matcher,
        DashStreamType.matcher,
        SmoothStreamFormat.FACTORY,
        RtmpStreamType.matcher,
        RtspStreamType.matcher,
        WebRtcFormat.FACTORY,
        HdsStreamType.matcher,
        ShoutcastStreamType.matcher
    };
    // null-checks the matchers and wraps them into an immutable list
    s_2.t(9, matchers);
    formats = z_2.q(9, matchers);
  }

  @Override
  public final StreamFormat create(String streamNameHint, z_2 pathSegments) {
    a_2 iterator = formats.listIterator(0);
    while (iterator.hasNext()) {
      StreamFormat res = ((StreamFormat.FormatFactory) iterator.next()).create(streamNameHint, pathSegments);
      if (res != null) {
        return res;
      }
    }

    // No matcher accepted the path.
    return null;
  }
}
