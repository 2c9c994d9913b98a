package app.dispatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RecentPreviews {

    public static final Logger logger = LoggerFactory.getLogger("PreviewsRecent");

    /**
     * This is fixed at TRUE as a constant and is not read from any setting.
     */
    public static final Boolean enabled = Boolean.TRUE;

    /**
     * Recent previews show the channel's logo (or the program's poster) as their poster: 1:1
     * (TvContract's POSTER_ART_ASPECT_RATIO_1_1).
     */
    public static final int posterArtAspectRatio = 3;
}
