/*
 * Holds two sets of HLS playlist base names: names in the first map to the index playlist, names
 * in the second keep their own name.
 */
package stream2;

import com.google.common.collect.ImmutableSet;

public final class HlsPlaylistNames {
	public static final ImmutableSet<String> playlistNames = ImmutableSet.of("index", "playlist", "rel", "abs");
	public static final ImmutableSet<String> variantNames = ImmutableSet.of("video", "video1", "video2", "video3", "video4", "video5", "video6", "video7", "video8", "video9", "mono");
}
