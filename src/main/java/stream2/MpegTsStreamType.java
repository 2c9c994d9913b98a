/*
 * Describes MPEG-TS streams, whose paths take three shapes: a listing type and one argument as the
 * last two segments, a type and two arguments as the last three, or a final file segment.
 * listingFor and streamName test the shapes in the same order, so the trailing segments taken for
 * the listing are left out of the stream name.
 */
package stream2;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import work.impl.MiscUtils;

public final class MpegTsStreamType extends StreamFormat {
	public static final ImmutableSet<String> mpegtsName = ImmutableSet.of("mpegts");
	public static final MpegTsStreamType INSTANCE = new MpegTsStreamType();
	public static final StreamTypeMatcher matcher = new StreamTypeMatcher(3);

	/**
	 * Joins the first componentCount path segments into the stream name.
	 */
	public static String joinSegments(int componentCount, ImmutableList<String> segments) {
		// A single segment is returned as it is; more segments are joined with slashes, e.g. count
		// 2 with [a, b, c] gives "a/b".
		return (componentCount == 1 ? (String) segments.get(0) : SLASH_JOINER.join(segments.subList(0, componentCount)));
	}

	public static boolean hasStreamDirectory(ImmutableList<String> segments) {
		// At least three segments are needed so one remains for the name; e.g. [cam, T, 5] matches
		// when T is in KNOWN_TYPES.
		if (segments.size() < 3) {
			return false;
		}
		return StreamListing.KNOWN_TYPES.contains(segments.get(segments.size() - 2));
	}

	public static boolean hasDeepStreamDirectory(ImmutableList<String> segments) {
		// Same test one segment further back, needing at least four segments, e.g. [cam, T, 5, 9].
		if (segments.size() < 4) {
			return false;
		}
		return StreamListing.KNOWN_TYPES.contains(segments.get(segments.size() - 3));
	}

	public MpegTsStreamType() {
		super("mpegts");
	}

	@Override
	public String buildUrl(String streamName, StreamListing listing) {
		// Live listings get no extension; other listings end in ".ts".
		String ext = "live".equals(listing.getType()) ? null : ".ts";
		return MiscUtils.newBuilderThree("/", streamName, "/").append(buildFileName("mpegts", listing, ext)).toString();
	}

	@Override
	public TimeRangeListing listingFor(ImmutableList<String> segments) {
		// The shorter shape is tried first, so a path that fits both shapes is read as a type plus
		// one argument.
		if (hasStreamDirectory(segments)) {
			return StreamListing.fromStrings(segments.get(segments.size() - 2), segments.get(segments.size() - 1), null);
		} else if (hasDeepStreamDirectory(segments)) {
			return StreamListing.fromStrings(segments.get(segments.size() - 3), segments.get(segments.size() - 2), segments.get(segments.size() - 1));
		} else {
			return parseListing(segments, mpegtsName);
		}
	}

	@Override
	public String streamName(ImmutableList<String> segments) {
		// For [a, b, T, 5] with T a known type the name is "a/b"; for [a, T, 5, 9] under the
		// deeper shape it is "a".
		if (hasStreamDirectory(segments)) {
			return joinSegments(segments.size() - 2, segments);
		} else if (hasDeepStreamDirectory(segments)) {
			return joinSegments(segments.size() - 3, segments);
		} else {
			return joinSegments(segments.size() - 1, segments);
		}
	}
}
