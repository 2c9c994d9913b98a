/*
 * Immutable value that pairs a channel id with its video format string, which may be null. equals
 * compares against any ChannelVideoFormat through its getters. hashCode mixes the format hash with
 * the folded id.
 */
package app.tvcontent;

import work.impl.MiscUtils;

/**
 * Immutable video format of one channel id. videoFormat may be null.
 */
public final class ChannelKey extends ChannelVideoFormat {
	public final String videoFormat;
	public final long id;

	public ChannelKey(String videoFormat, long id) {
		this.videoFormat = videoFormat;
		this.id = id;
	}

	@Override
	public final long getId() {
		return this.id;
	}

	@Override
	public final String getVideoFormat() {
		return this.videoFormat;
	}

	@Override
	public final boolean equals(Object o) {
		if (o == this) {
			return true;
		} else if (o instanceof ChannelVideoFormat) {
			ChannelVideoFormat other = (ChannelVideoFormat) o;
			return (this.videoFormat == null ? other.getVideoFormat() == null : this.videoFormat.equals(other.getVideoFormat()))
					&& this.id == other.getId();
		} else {
			return false;
		}
	}

	@Override
	public final int hashCode() {
		int h = ((this.videoFormat == null ? 0 : this.videoFormat.hashCode()) ^ 1000003) * 1000003;
		long j = this.id;
		// The 64-bit id is folded to an int by XOR of its high and low halves; for example, id 1
		// gives 1 and id 4294967296 gives 1.
		return h ^ (int) (j ^ j >>> 32);
	}

	@Override
	public final String toString() {
		StringBuilder sb =
				new StringBuilder("ChannelVideoFormatView{videoFormat=")
						.append(this.videoFormat)
						.append(", id=");
		return MiscUtils.appendLong(sb, this.id, "}");
	}
}
