/*
 * Turns a stream URI into an immutable endpoint. parse fills an EndpointBuilder step by step: it
 * lowercases the scheme and forms the host with any port, then splits the path into segments. It
 * then asks FormatRegistry for the format those segments and the scheme match, and lets that
 * format derive the stream name and listing. A URI that names no known format is rejected with
 * IllegalArgumentException.
 */
package stream2;

import android.net.Uri;

import checks.Assertions;
import com.google.common.collect.ImmutableList;

/**
 * Stream endpoint parsed from a URI: scheme, host, stream name, format,
 * listing and query.
 */
public abstract class Endpoint {
	public abstract String getScheme();

	public abstract String getIp();

	public abstract String getStreamName();

	public abstract StreamFormat getFormat();

	public abstract StreamListing getListing();

	public abstract String getQuery();

	public static EndpointImpl parse(Uri uri2) {
		EndpointImpl.EndpointBuilder builder = new EndpointImpl.EndpointBuilder();

		String uriScheme = uri2.getScheme();
		Assertions.checkNotNull(uriScheme, "Scheme is missing in: %s", uri2);
		// Lowercasing lets the format matchers compare schemes against lowercase literals such as
		// "http".
		String scheme = uriScheme.toLowerCase();
		if (scheme == null) {
			throw new NullPointerException("Null scheme");
		}
		builder.scheme = scheme;
		String ip2;
		// Android's Uri reports -1 when no port is given; otherwise the port is kept in the ip
		// field, e.g. host "cam.local" with port 8080 gives "cam.local:8080".
		if (uri2.getPort() == -1) {
			ip2 = uri2.getHost();
			Assertions.checkNotNull(ip2);
		} else {
			String host = uri2.getHost();
			Assertions.checkNotNull(host);
			ip2 = host + ":" + uri2.getPort();
		}
		if (ip2 == null) {
			throw new NullPointerException("Null ip");
		}
		builder.ip = ip2;
		String path = uri2.getPath();
		Assertions.checkNotNull(path, "Path is missing in %s", uri2);
		ImmutableList<String> segments$ = ImmutableList.copyOf(StreamFormat.SLASH_SPLITTER.split(path));
		// Needs at least one segment before the format factories index into the list.
		Assertions.checkArgument(segments$.size() >= 1, "An unexpected path in: %s", uri2);
		StreamFormat format = FormatRegistry.INSTANCE.create(scheme, segments$);
		if (format == null) {
			throw new IllegalArgumentException("Failed to identify stream type from: " + uri2);
		}
		builder.format = format;
		String streamName = format.streamName(segments$);
		if (streamName == null) {
			throw new NullPointerException("Null streamName");
		}
		builder.streamName = streamName;
		TimeRangeListing listing = format.listingFor(segments$);
		if (listing == null) {
			throw new NullPointerException("Null listing");
		}
		builder.listing = listing;
		// The query is the only optional part and may stay null.
		builder.query = uri2.getQuery();
		return builder.build();
	}
}
