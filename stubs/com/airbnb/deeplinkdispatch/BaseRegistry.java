// Stand-in for BaseRegistry of com.airbnb:deeplinkdispatch (5.x/6.x line), which the registry does
// not serve: the deep links of one module, as a match index (see base.MatchIndex for its layout),
// and the names of the configurable path segments its templates use.
package com.airbnb.deeplinkdispatch;

import com.airbnb.deeplinkdispatch.base.MatchIndex;
import com.airbnb.deeplinkdispatch.base.SchemeHostAndPath;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class BaseRegistry {

    private final MatchIndex matchIndex;
    private final List<String> pathSegmentReplacementKeysInRegistry;

    public BaseRegistry(byte[] matchIndexArray, String[] pathSegmentReplacementKeys) {
        this.matchIndex = new MatchIndex(matchIndexArray);
        this.pathSegmentReplacementKeysInRegistry =
                Collections.unmodifiableList(Arrays.asList(pathSegmentReplacementKeys));
    }

    public MatchIndex getMatchIndex() {
        return matchIndex;
    }

    List<String> getPathSegmentReplacementKeysInRegistry() {
        return pathSegmentReplacementKeysInRegistry;
    }

    /** The entry that the URI matches in this registry, or null (also for a null URI). */
    public DeepLinkMatchResult idxMatch(DeepLinkUri deepLinkUri, Map<byte[], byte[]> pathSegmentReplacements) {
        if (deepLinkUri == null) {
            return null;
        }
        return matchIndex.matchUri(deepLinkUri, new SchemeHostAndPath(deepLinkUri).getMatchList(),
                Collections.emptyMap(), 0, 0, matchIndex.length(), pathSegmentReplacements);
    }
}
