/*
 * Describes the HDS format, named "hds". URLs point at a manifest file with the ".f4m" extension
 * inside the stream's directory, and listings are parsed from segments named "manifest".
 */
package stream2;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import work.impl.MiscUtils;

public final class HdsStreamType extends StreamFormat {
	public static final ImmutableSet<String> manifestName = ImmutableSet.of("manifest");
	public static final HdsStreamType INSTANCE = new HdsStreamType();
	/**
	 * Factory of kind 1, which returns INSTANCE for http or https paths ending in a ".f4m"
	 * segment.
	 */
	public static final StreamTypeMatcher matcher = new StreamTypeMatcher(1);

	public HdsStreamType() {
		super("hds");
	}

	@Override
	public String buildUrl(String streamName, StreamListing listing) {
		// For stream "cam" the result is "/cam/" followed by what buildFileName makes from
		// "manifest", the listing and ".f4m".
		return MiscUtils.newBuilderThree("/", streamName, "/").append(buildFileName("manifest", listing, ".f4m")).toString();
	}

	@Override
	public TimeRangeListing listingFor(ImmutableList<String> segments) {
		return parseListing(segments, manifestName);
	}
}
