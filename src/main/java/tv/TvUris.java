package tv;

import android.media.tv.TvContract;
import android.net.Uri;

/**
 * URIs the app hands to the system TV app.
 */
public final class TvUris {

    private TvUris() {
    }

    /**
     * The system TV app: viewing the TV provider's channel list opens it.
     */
    public static final class TvApp {

        public static final Uri URI = TvContract.Channels.CONTENT_URI;

        private TvApp() {
        }
    }
}
