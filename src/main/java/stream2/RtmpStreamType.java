/*
 * RTMP streams under a leading "static" segment are live only. listingFor always returns LIVE, the
 * stream name is every segment after the first, and buildUrl puts "/static/" back in front of that
 * name.
 */
package stream2;

import checks.Assertions;
import com.google.common.collect.ImmutableList;

public final class RtmpStreamType extends StreamFormat {
	public static final RtmpStreamType INSTANCE = new RtmpStreamType();
	public static final StreamTypeMatcher matcher = new StreamTypeMatcher(4);

	@Override
	public String buildUrl(String streamName, StreamListing listing) {
		Assertions.checkArgument("live".equals(listing.getType()));
		return "/static/" + streamName;
	}

	@Override
	public TimeRangeListing listingFor(ImmutableList<String> ignored) {
		return StreamListing.LIVE;
	}

	public RtmpStreamType() {
		super("rtmp");
	}

	@Override
	public String streamName(ImmutableList<String> segments) {
		// E.g. [static, a, b] gives "a/b"; with exactly two segments the second is returned
		// without joining.
		return segments.size() == 2 ? segments.get(1) : SLASH_JOINER.join(segments.subList(1, segments.size()));
	}
}
