/*
 * Value class behind Endpoint, holding the six parsed parts. equals and hashCode use all six
 * fields, and the query may be null. EndpointBuilder collects the parts one by one, and build only
 * succeeds when every part except the query is set. A second builder constructor copies an
 * existing Endpoint so single parts can be replaced.
 */
package stream2;

import work.impl.MiscUtils;

public final class EndpointImpl extends Endpoint {
	public final String scheme;
	public final String ip;
	public final String streamName;
	public final StreamFormat format;
	public final StreamListing listing;
	public final String query;

	public EndpointImpl(String scheme, String ip, String streamName, StreamFormat format, StreamListing listing, String query) {
		this.scheme = scheme;
		this.ip = ip;
		this.streamName = streamName;
		this.format = format;
		this.listing = listing;
		this.query = query;
	}

	@Override
	public StreamFormat getFormat() {
		return format;
	}

	@Override
	public String getIp() {
		return ip;
	}

	@Override
	public StreamListing getListing() {
		return listing;
	}

	@Override
	public String getQuery() {
		return query;
	}

	@Override
	public String getScheme() {
		return scheme;
	}

	@Override
	public String getStreamName() {
		return streamName;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		// Compares through the getters, so any Endpoint subclass with equal parts counts as equal;
		// query is compared null-safely.
		if (obj instanceof Endpoint) {
			Endpoint that = (Endpoint) obj;
			return this.scheme.equals(that.getScheme()) && this.ip.equals(that.getIp()) && this.streamName.equals(that.getStreamName()) && this.format.equals(that.getFormat()) && this.listing.equals(that.getListing())
					&& (this.query == null ? that.getQuery() == null : this.query.equals(that.getQuery()));
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Starts at 1 and, for each field, multiplies by 1000003 then XORs in that field's hash; a
		// null query adds 0, matching the null-safe equals.
		int h$ = 1;
		h$ *= 1000003;
		h$ ^= this.scheme.hashCode();
		h$ *= 1000003;
		h$ ^= this.ip.hashCode();
		h$ *= 1000003;
		h$ ^= this.streamName.hashCode();
		h$ *= 1000003;
		h$ ^= this.format.hashCode();
		h$ *= 1000003;
		h$ ^= this.listing.hashCode();
		h$ *= 1000003;
		h$ ^= (this.query == null ? 0 : this.query.hashCode());
		return h$;
	}

	@Override
	public String toString() {
        return ("Endpoint{scheme=" + this.scheme + ", ip=" + this.ip + ", streamName=" + this.streamName + ", format=" + this.format + ", listing=" + this.listing + ", query=") + this.query + "}";
    }

	public static final class EndpointBuilder {
		public String scheme;
		public String ip;
		public String streamName;
		public StreamFormat format;
		public StreamListing listing;
		public String query;

		public EndpointBuilder() {
		}

		public EndpointImpl build() {
			// Only the query may be null when building.
			if (this.scheme != null && this.ip != null && this.streamName != null && this.format != null && this.listing != null) {
				return new EndpointImpl(this.scheme, this.ip, this.streamName, this.format, this.listing, this.query);
			}
			// Lists each missing required part in field order, e.g. a missing ip and listing
			// append " ip listing" to the message.
			StringBuilder missing = new StringBuilder();
			if (this.scheme == null) {
				missing.append(" scheme");
			}
			if (this.ip == null) {
				missing.append(" ip");
			}
			if (this.streamName == null) {
				missing.append(" streamName");
			}
			if (this.format == null) {
				missing.append(" format");
			}
			if (this.listing == null) {
				missing.append(" listing");
			}
			throw new IllegalStateException(MiscUtils.concatBuilder("Missing required properties:", missing));
		}

		/**
		 * Seeds a builder from an existing endpoint so a single part can be changed before
		 * building again.
		 */
		public EndpointBuilder(Endpoint source) {
			this.scheme = source.getScheme();
			this.ip = source.getIp();
			this.streamName = source.getStreamName();
			this.format = source.getFormat();
			this.listing = source.getListing();
			this.query = source.getQuery();
		}
	}
}
