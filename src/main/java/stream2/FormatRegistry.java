/*
 * Picks a StreamFormat for a stream by asking a fixed, ordered list of format factories in turn.
 * INSTANCE is the shared registry.
 */
package stream2;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.UnmodifiableListIterator;


public final class FormatRegistry implements StreamFormat.FormatFactory {
  public static final FormatRegistry INSTANCE = new FormatRegistry();

  public final ImmutableList formats;

  public FormatRegistry() {
    // Array order is the lookup order: an earlier factory that recognises the path wins over any
    // later one that would also match.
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
    formats = ImmutableList.copyOf(matchers);
  }

  @Override
  public final StreamFormat create(String streamNameHint, ImmutableList pathSegments) {
    // Returns the first non-null result, or null when no factory recognises the name hint and path
    // segments.
    UnmodifiableListIterator iterator = formats.listIterator(0);
    while (iterator.hasNext()) {
      StreamFormat res = ((StreamFormat.FormatFactory) iterator.next()).create(streamNameHint, pathSegments);
      if (res != null) {
        return res;
      }
    }

    return null;
  }
}
