/*
 * Describes the DASH format, named "dash". URLs point at an index file with the ".mpd" extension
 * inside the stream's directory, and listings are parsed from path segments named "index".
 */
package stream2;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import work.impl.MiscUtils;

public final class DashStreamType extends StreamFormat {
	public static final ImmutableSet<String> indexName = ImmutableSet.of("index");
	public static final DashStreamType INSTANCE = new DashStreamType();
	/**
	 * Factory of kind 0, which returns INSTANCE for http or https paths ending in a ".mpd"
	 * segment.
	 */
	public static final StreamTypeMatcher matcher = new StreamTypeMatcher(0);

	public DashStreamType() {
		super("dash");
	}

	@Override
	public String buildUrl(String streamName, StreamListing listing) {
		// For stream "cam" the result is "/cam/" followed by what buildFileName makes from
		// "index", the listing and ".mpd".
		return MiscUtils.newBuilderThree("/", streamName, "/").append(buildFileName("index", listing, ".mpd")).toString();
	}

	@Override
	public TimeRangeListing listingFor(ImmutableList<String> segments) {
		return parseListing(segments, indexName);
	}
}
