package app.channel;

import sb.z_2;

/**
 * Returns the installed channels that match one entry from the given source, each with its rank.
 */
public interface ChannelMatcher {

    <T> z_2<ChannelMatch<T>> match(T v, IndexedChannelMatcher.ChannelSource<T> source);
}
