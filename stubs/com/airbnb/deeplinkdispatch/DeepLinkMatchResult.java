// Stand-in for DeepLinkMatchResult of com.airbnb:deeplinkdispatch (5.x/6.x line), which the
// registry does not serve: the entry a URI matched and the placeholder values taken from that URI.
// Results order like their entries (the most concrete first).
package com.airbnb.deeplinkdispatch;

import java.util.Collections;
import java.util.Map;

public final class DeepLinkMatchResult implements Comparable<DeepLinkMatchResult> {

    private final DeepLinkEntry deeplinkEntry;
    private final Map<DeepLinkUri, Map<String, String>> parameterMap;

    public DeepLinkMatchResult(DeepLinkEntry deeplinkEntry, Map<DeepLinkUri, Map<String, String>> parameterMap) {
        this.deeplinkEntry = deeplinkEntry;
        this.parameterMap = parameterMap;
    }

    public DeepLinkEntry getDeeplinkEntry() {
        return deeplinkEntry;
    }

    public Map<DeepLinkUri, Map<String, String>> getParameterMap() {
        return parameterMap;
    }

    /** The placeholder values taken from the given URI (empty when it is not the matched one). */
    public Map<String, String> getParameters(DeepLinkUri deepLinkUri) {
        Map<String, String> parameters = parameterMap.get(deepLinkUri);
        return parameters != null ? parameters : Collections.emptyMap();
    }

    @Override
    public int compareTo(DeepLinkMatchResult other) {
        return deeplinkEntry.compareTo(other.deeplinkEntry);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DeepLinkMatchResult)) {
            return false;
        }
        DeepLinkMatchResult that = (DeepLinkMatchResult) o;
        return deeplinkEntry.equals(that.deeplinkEntry) && parameterMap.equals(that.parameterMap);
    }

    @Override
    public int hashCode() {
        return 31 * deeplinkEntry.hashCode() + parameterMap.hashCode();
    }

    @Override
    public String toString() {
        String method = deeplinkEntry instanceof DeepLinkEntry.MethodDeeplinkEntry
                ? ((DeepLinkEntry.MethodDeeplinkEntry) deeplinkEntry).getMethod() : null;
        return "uriTemplate: " + deeplinkEntry.getUriTemplate() + " activity: " + deeplinkEntry.getClassName()
                + " method: " + method + " parameters: " + parameterMap;
    }
}
