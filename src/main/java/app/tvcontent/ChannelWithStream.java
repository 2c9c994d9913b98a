/*
 * Stores a channel's id, display name, lock flag and options in final fields set once by the
 * constructor, which checks none of them, so displayName and options may be null; the getters
 * return them unchanged.
 */
package app.tvcontent;

/**
 * Immutable playback view of one channel.
 */
public final class ChannelWithStream extends ChannelPlaybackView {
	public final long id;
	public final String displayName;
	public final boolean locked;
	public final ChannelInternalData options;

	public ChannelWithStream(long id, String displayName, boolean locked, ChannelInternalData options) {
		this.id = id;
		this.displayName = displayName;
		this.locked = locked;
		this.options = options;
	}

	@Override
	public final long getId() {
		return this.id;
	}

	@Override
	public final String getDisplayName() {
		return this.displayName;
	}

	@Override
	public final boolean isLocked() {
		return this.locked;
	}

	@Override
	public final ChannelInternalData getOptions() {
		return this.options;
	}

	@Override
	public final String toString() {
		// The label printed is the parent type's name, ChannelPlaybackView, not this class's.
		return "ChannelPlaybackView{id=" + this.id + ", displayName=" + this.displayName + ", locked=" + this.locked + ", options=" + this.options + "}";
	}
}
