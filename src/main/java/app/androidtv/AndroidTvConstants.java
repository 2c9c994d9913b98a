package app.androidtv;

import analytics.Analytics;
import app.sharedconfig.SharedConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AndroidTvConstants {

  /**
   * One shared logger and config instance, both obtained once when the class first loads.
   */
  public static final Logger logger = LoggerFactory.getLogger("AndroidTvCheck");

  public static final SharedConfig settings = Analytics.remoteConfig();

  /** The same logger and config under the names the Android TV check uses. */
  public static final Logger LOG = logger;

  public static final SharedConfig config = settings;
}
