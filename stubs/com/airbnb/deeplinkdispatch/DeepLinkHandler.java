// Stand-in for DeepLinkHandler of com.airbnb:deeplinkdispatch (6.x line), which the registry does
// not serve: the class a handler entry names; it is made with its no-argument constructor and
// given the deep link's parameters (path placeholders and query parameters, by name).
package com.airbnb.deeplinkdispatch;

import android.content.Context;

public interface DeepLinkHandler<T> {

    void handleDeepLink(Context context, T deepLinkArgs);
}
