/*
 * Contract for finding the installed channels that match one source value.
 */
package app.channel;

import com.google.common.collect.ImmutableList;

public interface ChannelMatcher {

    <T> ImmutableList<ChannelMatch<T>> match(T v, IndexedChannelMatcher.ChannelSource<T> source);
}
