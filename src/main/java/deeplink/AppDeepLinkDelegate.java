/*
 * Deep link delegate whose registry list holds just the one EmptyDeepLinkRegistry passed in.
 */
package deeplink;

import com.airbnb.deeplinkdispatch.BaseDeepLinkDelegate;

import java.util.Arrays;

public final class AppDeepLinkDelegate extends BaseDeepLinkDelegate {

    public AppDeepLinkDelegate(EmptyDeepLinkRegistry registry) {
        super(Arrays.asList(new EmptyDeepLinkRegistry[]{registry}));
    }
}
