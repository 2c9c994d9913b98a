/*
 * One FormatFactory class covers every stream format. kind selects which test create runs on the
 * scheme and path segments, and a match returns that format's instance, or a new HlsStreamType,
 * while a miss returns null. The format classes hold kinds 0 to 6 in their matcher fields; kind 7
 * tests Smooth Streaming, and any other value tests WebRTC.
 */
package stream2;

import com.google.common.collect.ImmutableList;

public final class StreamTypeMatcher implements StreamFormat.FormatFactory {
	public final int kind;

	public StreamTypeMatcher(int kind) {
		this.kind = kind;
	}

	@Override
	public StreamFormat create(String scheme, ImmutableList<String> segments) {
		switch (kind) {
			case 7:
				if ("http".equals(scheme) || "https".equals(scheme)) {
					int size = segments.size();
					// Smooth Streaming needs the last segment to be exactly "manifest" and the one
					// before it to end in ".isml", e.g. [v, cam.isml, manifest].
					if (size >= 2 && "manifest".equals(segments.get(size - 1)) && segments.get(size - 2).endsWith(".isml")) {
						return SmoothStreamFormat.INSTANCE;
					}
				}
				return null;
			case 6:
				if (("http".equals(scheme) || "https".equals(scheme)) && segments.size() >= 2 && "shoutcast".equals(segments.get(segments.size() - 1))) {
					return ShoutcastStreamType.INSTANCE;
				}
				return null;
			case 5:
				if ("rtsp".equals(scheme)) {
					return RtspStreamType.INSTANCE;
				}
				return null;
			case 4:
				// RTMP is recognised by a leading "static" segment followed by at least one more
				// segment for the name.
				if ("rtmp".equals(scheme) && segments.size() >= 2 && "static".equals(segments.get(0))) {
					return RtmpStreamType.INSTANCE;
				}
				return null;
			case 3:
				ImmutableList<String> segments$ = segments;
				if (("http".equals(scheme) || "https".equals(scheme)) && segments$.size() >= 2) {
					String last = segments$.get(segments$.size() - 1);
					// Any of four cases selects MPEG-TS: a last segment equal to "mpegts" or
					// ending in ".ts", or a listing type in the second- or third-to-last segment.
					if ("mpegts".equals(last) || last.endsWith(".ts") || MpegTsStreamType.hasStreamDirectory(segments$) || MpegTsStreamType.hasDeepStreamDirectory(segments$)) {
						return MpegTsStreamType.INSTANCE;
					}
				}
				return null;
			case 2:
				if (("http".equals(scheme) || "https".equals(scheme)) && segments.size() >= 2) {
					String fileName = segments.get(segments.size() - 1);
					if (fileName.endsWith(".m3u8")) {
						// HLS-like stream
							/*
							 * Attempt to detect index and variant playlists with the following assumptions:
							 *  1. The playlist is one of the two sets:
							 *      - "index", "playlist", "rel", "abs" or a listing type
							 *      - "video", "video1", ..., "video9", "mono"
							 *  2. All playlist names are followed by either dot('.'), dash ('-')
							 *     outside of quotes, or occur at the end of the file name
							 */
						String baseName = fileName;

						// Scans to the first '.' or '-' outside double quotes, and each '"'
						// toggles the quoted state. For "video2-archive.m3u8" the scan stops at
						// index 6, leaving "video2".
						int i = 0;
						boolean inQuotes = false;
						while (i < baseName.length()) {
							char c = baseName.charAt(i);
							if (!inQuotes && (c == '.' || c == '-')) {
								break;
							}
							if (c == '"') {
								inQuotes = !inQuotes;
							}
							++i;
						}
						if (i != -1) {
							baseName = baseName.substring(0, i);
						}
						String playlistName = null;
						// E.g. "playlist.m3u8" maps to the index playlist, "video2-x.m3u8" keeps
						// "video2", and "chunk.m3u8" matches nothing.
						if (HlsPlaylistNames.playlistNames.contains(baseName) || StreamListing.KNOWN_TYPES.contains(baseName)) {
							playlistName = "index";
						} else if (HlsPlaylistNames.variantNames.contains(baseName)) {
							playlistName = baseName;
						} else if ("mono".equals(baseName)) {
							playlistName = "mono";
						}
						if (playlistName == null) {
							return null;
						} else {
							return new HlsStreamType(playlistName);
						}
					}
				}
				return null;
			case 1:
				if (("http".equals(scheme) || "https".equals(scheme)) && segments.size() >= 2 && segments.get(segments.size() - 1).endsWith(".f4m")) {
					return HdsStreamType.INSTANCE;
				}
				return null;
			case 0:
				if (("http".equals(scheme) || "https".equals(scheme)) && segments.size() >= 2 && segments.get(segments.size() - 1).endsWith(".mpd")) {
					return DashStreamType.INSTANCE;
				}
				return null;
			default:
				// Any kind not listed above tests for WebRTC over ws with a final "webrtc"
				// segment.
				if ("ws".equals(scheme) && segments.size() >= 2 && "webrtc".equals(segments.get(segments.size() - 1))) {
					return WebRtcFormat.INSTANCE;
				}
				return null;
		}
	}
}
