package app.dispatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RecentPreviews {

    public static final Logger logger = LoggerFactory.getLogger("PreviewsRecent");

    /**
     * This is fixed at TRUE as a constant and is not read from any setting.
     */
    public static final Boolean enabled = Boolean.TRUE;
}
