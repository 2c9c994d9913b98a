/*
 * Wraps another matcher and filters its results: match asks the delegate for every candidate, then
 * keeps only the matches that the shared TaggedWrapper accepts, through a ChannelPredicate of kind
 * PREDICATE_MATCHES.
 */
package app.channel;

import app.stream.wrap.TaggedWrapper;

import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;

public final class CachedChannelMatcher implements ChannelMatcher {

    public final ChannelMatcher delegate;

    /**
     * One instance is shared by every match call, so whatever acceptRecord decides applies across
     * calls.
     */
    public final TaggedWrapper cache = new TaggedWrapper(8);


    public CachedChannelMatcher(IndexedChannelMatcher matcher) {
        this.delegate = matcher;

    }

    @Override
    public final <T> ImmutableList<ChannelMatch<T>> match(T v, IndexedChannelMatcher.ChannelSource<T> sourceType) {
        var matches = delegate.<T>match(v, sourceType);

        var cache = this.cache;

        return ImmutableList.copyOf(Collections2.filter(matches,
                new ChannelPredicate(cache, ChannelPredicate.PREDICATE_MATCHES)));

    }
}
