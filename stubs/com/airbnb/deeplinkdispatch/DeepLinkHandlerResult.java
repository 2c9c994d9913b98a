// Stand-in for DeepLinkHandlerResult of com.airbnb:deeplinkdispatch (6.x line), which the registry
// does not serve: the handler a handler entry leads to and the arguments to call it with.
package com.airbnb.deeplinkdispatch;

public final class DeepLinkHandlerResult<T> {

    private final DeepLinkHandler<T> deepLinkHandler;
    private final T deepLinkHandlerArgs;

    public DeepLinkHandlerResult(DeepLinkHandler<T> deepLinkHandler, T deepLinkHandlerArgs) {
        this.deepLinkHandler = deepLinkHandler;
        this.deepLinkHandlerArgs = deepLinkHandlerArgs;
    }

    public DeepLinkHandler<T> getDeepLinkHandler() {
        return deepLinkHandler;
    }

    public T getDeepLinkHandlerArgs() {
        return deepLinkHandlerArgs;
    }

    @Override
    public String toString() {
        return "DeepLinkHandlerResult(deepLinkHandler=" + deepLinkHandler + ", deepLinkHandlerArgs="
                + deepLinkHandlerArgs + ")";
    }
}
