// Stand-in for SchemeHostAndPath of com.airbnb:deeplinkdispatch (5.x/6.x line,
// deeplinkdispatch-base), which the registry does not serve: splits a DeepLinkUri into the parts
// that the match index is walked with (scheme, host, then each path segment).
package com.airbnb.deeplinkdispatch.base;

import com.airbnb.deeplinkdispatch.DeepLinkUri;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class SchemeHostAndPath {

    private final List<UrlElement> matchList;

    public SchemeHostAndPath(DeepLinkUri uri) {
        List<UrlElement> list = new ArrayList<>(2 + uri.pathSegments().size());
        list.add(new UrlElement(MatchIndex.TYPE_SCHEME, uri.scheme().getBytes(StandardCharsets.UTF_8)));
        list.add(new UrlElement(MatchIndex.TYPE_HOST, uri.host().getBytes(StandardCharsets.UTF_8)));
        for (String segment : uri.pathSegments()) {
            list.add(new UrlElement(MatchIndex.TYPE_PATH_SEGMENT, segment.getBytes(StandardCharsets.UTF_8)));
        }
        matchList = list;
    }

    public List<UrlElement> getMatchList() {
        return matchList;
    }
}
