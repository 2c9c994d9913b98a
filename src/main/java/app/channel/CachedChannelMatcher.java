package app.channel;

import app.stream.wrap.TaggedWrapper;

import sb.z_2;

/**
 * Wraps a matcher and keeps only the matches that the TaggedWrapper accepts. The same wrapper,
 * created with 8, is reused across all calls.
 */
public final class CachedChannelMatcher implements ChannelMatcher {

    public final ChannelMatcher delegate;

    public final TaggedWrapper cache = new TaggedWrapper(8);


    public CachedChannelMatcher(IndexedChannelMatcher matcher) {
        this.delegate = matcher;

    }

    @Override
    public final <T> z_2<ChannelMatch<T>> match(T v, IndexedChannelMatcher.ChannelSource<T> sourceType) {
        var matches = delegate.<T>match(v, sourceType);

        var cache = this.cache;

        // Filtering keeps the delegate's result order and never adds matches.
        return z_2.A(gf.b_2.K(matches,
                new ChannelPredicate(cache, ChannelPredicate.PREDICATE_MATCHES)));

    }
}
