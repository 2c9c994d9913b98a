/*
 * Treats any rtsp URI as a live stream. Its name is the whole path joined with slashes, e.g. [a,
 * b] gives "a/b", and its URL is "/" plus that name.
 */
package stream2;

import checks.Assertions;
import com.google.common.collect.ImmutableList;

public final class RtspStreamType extends StreamFormat {
	public static final RtspStreamType INSTANCE = new RtspStreamType();
	public static final StreamTypeMatcher matcher = new StreamTypeMatcher(5);

	public RtspStreamType() {
		super("rtsp");
	}

	@Override
	public String buildUrl(String streamName, StreamListing listing) {
		// Listings that are not live are rejected.
		Assertions.checkArgument("live".equals(listing.getType()));
		return "/" + streamName;
	}

	@Override
	public TimeRangeListing listingFor(ImmutableList<String> ignored) {
		return StreamListing.LIVE;
	}

	@Override
	public String streamName(ImmutableList<String> segments) {
		return SLASH_JOINER.join(segments);
	}
}
