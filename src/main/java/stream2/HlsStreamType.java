/*
 * Represents one HLS playlist kind, named "hls:" plus the playlist name, which StreamTypeMatcher
 * picks from an ".m3u8" file name. buildUrl chooses one of three layouts by playlist name and
 * listing type, and listingFor accepts a name from either playlist set.
 */
package stream2;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import format.FlatBufferEnums;
import work.impl.MiscUtils;

public final class HlsStreamType extends StreamFormat {
	public static final ImmutableSet<String> hlsNames;
	public final String name2;
	public static final StreamTypeMatcher matcher;

	static {
		// hlsNames is the union of both playlist sets, so an index name or a variant name is
		// accepted as the listing's file name.
		ImmutableSet.Builder<String> builder = ImmutableSet.builderWithExpectedSize(HlsPlaylistNames.playlistNames.size() + HlsPlaylistNames.variantNames.size());
		builder.addAll(HlsPlaylistNames.playlistNames);
		builder.addAll(HlsPlaylistNames.variantNames);
		hlsNames = builder.build();
		matcher = new StreamTypeMatcher(2);
	}

	public HlsStreamType(String playlistName) {
		// For playlist "video1" the format name becomes "hls:video1".
		super("hls:".concat(playlistName));
		this.name2 = playlistName;
	}

	@Override
	public String buildUrl(String streamName, StreamListing listing) {
		// The index playlist always uses the plain "/stream/" layout. Other playlists use their
		// own name, directly for live listings and as a "name-" prefix for the rest.
		boolean index = "index".equals(this.name2);
		boolean live2 = "live".equals(listing.getType());
		if (index) {
			return MiscUtils.newBuilderThree("/", streamName, "/").append(buildFileName("index", listing, ".m3u8")).toString();
		} else if (live2) {
			return MiscUtils.newBuilderThree("/", streamName, "/").append(buildFileName(this.name2, listing, ".m3u8")).toString();
		} else {
			String fileName = buildFileName(this.name2, listing, ".m3u8");
			// Archive listings drop the first eight characters of the built file name before the
			// prefix is added.
			if ("archive".equals(listing.getType())) {
				fileName = fileName.substring(8);
			}
			return FlatBufferEnums.newBuilderFive("/", streamName, "/", this.name2, "-").append(fileName).toString();
		}
	}

	@Override
	public TimeRangeListing listingFor(ImmutableList<String> segments) {
		return parseListing(segments, hlsNames);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj instanceof HlsStreamType) {
			HlsStreamType that = (HlsStreamType) obj;
			// Equality depends only on the playlist name.
			return this.name2.equals(that.name2);
		}
		return false;
	}
}
