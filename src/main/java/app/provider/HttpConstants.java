/*
 * Holds the "HttpModule" logger and the ACCEPT_ALL cookie policy that GeneralProvider's
 * OkHttpClient case reads.
 */
package app.provider;

import java.net.CookiePolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class HttpConstants {

    public static final Logger logger = LoggerFactory.getLogger("HttpModule");

    public static final CookiePolicy cookiePolicy = CookiePolicy.ACCEPT_ALL;

}
