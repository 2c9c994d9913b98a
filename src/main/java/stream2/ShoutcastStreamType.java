/*
 * Describes SHOUTCAST streams, found by a final "shoutcast" segment on http or https. They are
 * live only, and their URL is the stream directory plus a file name built from "shoutcast" with no
 * extension.
 */
package stream2;

import checks.Assertions;
import com.google.common.collect.ImmutableList;

public final class ShoutcastStreamType extends StreamFormat {
	public static final ShoutcastStreamType INSTANCE = new ShoutcastStreamType();
	public static final StreamTypeMatcher matcher = new StreamTypeMatcher(6);

	public ShoutcastStreamType() {
		super("shoutcast");
	}

	@Override
	public String buildUrl(String streamName, StreamListing listing) {
		Assertions.checkArgument("live".equals(listing.getType()));
		// Only live listings pass; the stream name comes from the inherited StreamFormat rule.
		return "/" + streamName + "/" + buildFileName("shoutcast", listing, null);
	}

	@Override
	public TimeRangeListing listingFor(ImmutableList<String> ignored) {
		return StreamListing.LIVE;
	}
}
