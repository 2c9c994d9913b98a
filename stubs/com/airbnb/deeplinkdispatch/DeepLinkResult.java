// Stand-in for DeepLinkResult of com.airbnb:deeplinkdispatch (5.x/6.x line), which the registry
// does not serve: the outcome of resolving one deep link (whether it worked, the error message
// otherwise, the match, and what to start or which handler to call).
package com.airbnb.deeplinkdispatch;

public final class DeepLinkResult {

    private final boolean isSuccessful;
    private final String uriString;
    private final String error;
    private final DeepLinkMatchResult deepLinkMatchResult;
    private final DeepLinkMethodResult methodResult;
    private final DeepLinkHandlerResult<Object> deepLinkHandlerResult;

    public DeepLinkResult(boolean isSuccessful, String uriString, String error,
            DeepLinkMatchResult deepLinkMatchResult, DeepLinkMethodResult methodResult,
            DeepLinkHandlerResult<Object> deepLinkHandlerResult) {
        this.isSuccessful = isSuccessful;
        this.uriString = uriString;
        this.error = error;
        this.deepLinkMatchResult = deepLinkMatchResult;
        this.methodResult = methodResult;
        this.deepLinkHandlerResult = deepLinkHandlerResult;
    }

    public boolean isSuccessful() {
        return isSuccessful;
    }

    public String getUriString() {
        return uriString;
    }

    public String getError() {
        return error;
    }

    public DeepLinkMatchResult getDeepLinkMatchResult() {
        return deepLinkMatchResult;
    }

    public DeepLinkMethodResult getMethodResult() {
        return methodResult;
    }

    public DeepLinkHandlerResult<Object> getDeepLinkHandlerResult() {
        return deepLinkHandlerResult;
    }

    @Override
    public String toString() {
        return "DeepLinkResult(isSuccessful=" + isSuccessful + ", uriString=" + uriString + ", error='" + error
                + "', deepLinkMatchResult=" + deepLinkMatchResult + ", methodResult=" + methodResult
                + ", deepLinkHandlerResult=" + deepLinkHandlerResult + ")";
    }
}
