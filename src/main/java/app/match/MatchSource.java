package app.match;

import app.channel.IndexedChannelMatcher;

/**
 * Tells IndexedChannelMatcher what kind of value it matches: 5 stream descriptors, 10 program
 * batches, 12 channel programs, and any other kind XMLTV channels.
 */
public final class MatchSource<T> implements IndexedChannelMatcher.ChannelSource<T> {
    public final int kind;

    public MatchSource(int kind) {
        this.kind = kind;
    }
}
