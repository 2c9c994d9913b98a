/*
 * Describes preview settings as nested abstract value types: a root holding Recent, which holds
 * Sticky, which holds TvApp. Recent.createDefaultBuilder supplies the defaults that the JSON
 * adapters start from, and TvApp's constants feed those defaults. Because the defaults reference
 * TvApp, calling createDefaultBuilder triggers TvApp's static initialization.
 */
package by.rennelor.iptv4atv.tvinput.service.configs;

import android.net.Uri;

import com.google.firebase.FirebaseApp;

import by.rennelor.io.AssetsProvider;

import org.joda.time.Duration;

import com.squareup.moshi.JsonClass;

import device.DeviceInfo;

@JsonClass(generateAdapter = true)
public abstract class PreviewsConfig {

  public abstract Recent getRecent();

  @JsonClass(generateAdapter = true)
  public static abstract class Recent {

    /**
     * 1000 ms times 15 gives 15000 ms, a 15-second threshold; checkedMultiply throws
     * ArithmeticException on overflow instead of wrapping.
     */
    public static final Duration defaultWatchThreshold = new Duration(com.google.common.math.LongMath.checkedMultiply(1000, 15L));

    public static AutoValueRecent.AutoValueRecentBuilder createDefaultBuilder() {
      // Every builder field is preset, including a Sticky whose TvApp is enabled, not kept with
      // others, and uses TvApp's three constants, so the Recent adapter can accept an object that
      // omits any key.
      return new AutoValueRecent.AutoValueRecentBuilder()
          .setEnabled(true)
          .setUseProgramInfo(false)
          .setMaxPreviews(10)
          .setWatchThreshold(defaultWatchThreshold)
          .setAddLocked(false)
          .setSticky(new AutoValueSticky(new AutoValueTvApp(
              true,
              false,
              Sticky.TvApp.posterArtUri,
              Sticky.TvApp.posterArtAspectRatio,
              Sticky.TvApp.intentUri)));
    }

    public abstract Duration getWatchThreshold();

    public abstract boolean isAddLocked();

    public abstract Sticky getSticky();
  }

  @JsonClass(generateAdapter = true)
  public static abstract class Sticky {

    public abstract TvApp getTvApp();

    @JsonClass(generateAdapter = true)
    public static abstract class TvApp {

      /**
       * This runs on first use of TvApp and needs the default FirebaseApp to be initialized then.
       */
      public static final Uri posterArtUri = AssetsProvider.buildUri(FirebaseApp.getInstance().getApplicationContext(), "poster_art_watch_16x9.png");
      // preview program aspect ratio constant
      public static final int posterArtAspectRatio = DeviceInfo.IS_CHROMECAST ? 0 : 3;
      /**
       * Parsed once at class load; used as the default intent target wherever a TvApp is built
       * without one.
       */
      public static final Uri intentUri = Uri.parse("soltedor://navigate/tv/channel");

      public abstract boolean isEnabled();

      public abstract boolean isKeepWithOthers();

      public abstract Uri getPosterArtUri();

      public abstract int getPosterArtAspectRatio();

      public abstract Uri getIntentUri();
    }
  }
}
