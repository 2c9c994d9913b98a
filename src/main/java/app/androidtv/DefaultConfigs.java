/*
 * Supplies the installation config for playlist install and update runs. A static block builds two
 * fallback configs once per class load, plus JSON strings with the same values.
 * getInstallationConfig tries the remote config string for the run kind, parses it with Moshi, and
 * returns the matching fallback when parsing yields null or throws. The install fallback overrides
 * only the programs start offset; the update fallback also sets logo skipInstalled to true.
 */
package app.androidtv;

import by.rennelor.iptv4atv.tvinput.tvcontract.configs.InstallationConfig;
import by.rennelor.iptv4atv.tvinput.tvcontract.configs.InstallationConfigImpl;
import by.rennelor.iptv4atv.tvinput.tvcontract.configs.LogoConfig;
import by.rennelor.iptv4atv.tvinput.tvcontract.configs.LogoConfigImpl;
import by.rennelor.iptv4atv.tvinput.tvcontract.configs.ProgramsConfig;
import by.rennelor.iptv4atv.tvinput.tvcontract.configs.ProgramsConfigImpl;

import analytics.AnalyticsHub;
import analytics.Analytics;
import app.sharedconfig.SharedConfig;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.slf4j.LoggerFactory;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.Moshi;

public final class DefaultConfigs {

  public static final InstallationConfigImpl defaultInstallConfig;
  public static final InstallationConfigImpl defaultUpdateConfig;

  public static final String installConfigJson;
  public static final String updateConfigJson;

  static {
    // Offsets are stored negated: 4 hours is 14400000 ms, so install configs use startOffsetMs
    // -14400000 and update configs use -10800000.
    long programOffsetMs = TimeUnit.HOURS.toMillis(4);
    long programOffsetUpdateMs = TimeUnit.HOURS.toMillis(3);

    InstallationConfigImpl.Builder builder = InstallationConfig.defaultBuilder();

    ProgramsConfigImpl.Builder programsBuilder = ProgramsConfig.builderWithDefaults();
    programsBuilder.startOffsetMs = -programOffsetMs;
    // mark startOffsetMs as set
    programsBuilder.initBits |= 1;
    builder.setPrograms(programsBuilder.build());

    defaultInstallConfig = builder.build();

    // The update config starts from a fresh default builder rather than the one already built,
    // then sets its own programs and logo parts.
    builder = InstallationConfig.defaultBuilder();
    programsBuilder = ProgramsConfig.builderWithDefaults();
    programsBuilder.startOffsetMs = -programOffsetUpdateMs;
    programsBuilder.initBits |= 1;
    builder.setPrograms(programsBuilder.build());

    LogoConfigImpl.Builder logoBuilder = LogoConfig.builderWithDefaults();
    logoBuilder.skipInstalled = true;
    // mark skipInstalled as set
    logoBuilder.initBits |= 1;
    builder.setLogo(logoBuilder.build());

    defaultUpdateConfig = builder.build();

    // Locale.US keeps the formatted offset in ASCII digits with a plain minus sign, so the text
    // reads as JSON, e.g. "startOffsetMs": -14400000.
    installConfigJson = String.format(Locale.US,
        "{\n" +
            "  \"programs\": {\n" +
            "    \"startOffsetMs\": %d\n" +
            "  }\n" +
            "}",  -programOffsetMs);

    updateConfigJson = String.format(Locale.US,
        "{\n" +
            "  \"programs\": {\n" +
            "    \"startOffsetMs\": %d\n" +
            "  },\n" +
            "  \"logo\": {\n" +
            "    \"skipInstalled\": true\n" +
            "  }\n" +
            "}",  -programOffsetUpdateMs);
  }

  public final SharedConfig settings = Analytics.remoteConfig();
  public final Moshi parser = Analytics.moshi();
  public final AnalyticsHub crashReporter = Analytics.hub();

  public InstallationConfig getInstallationConfig(boolean isUpdate) {

    // isUpdate selects both the fallback and the remote key, cfg_playlist_update or
    // cfg_playlist_install.
    InstallationConfig defaultConfig = isUpdate ? defaultUpdateConfig : defaultInstallConfig;
    JsonAdapter adapter = parser.adapter(InstallationConfig.class);

    try {
      String json = settings.getString(isUpdate ? "cfg_playlist_update" : "cfg_playlist_install");

      InstallationConfig config = (InstallationConfig) adapter.fromJson(json);
      // A null parse result is logged but not sent to crashReporter, unlike a thrown IOException
      // or JsonDataException; both paths then reach the fallback below. Exceptions of other types
      // are not caught here.
      if (config != null) {
        return config;
      }

      LoggerFactory.getLogger("DefaultInstallationConfig").error("Failed to parse installation config. Got null.");

    } catch (IOException | JsonDataException e) {
      LoggerFactory.getLogger("DefaultInstallationConfig").error("Failed to parse installation config.\n", e);
      crashReporter.notifyError(e);
    }

    LoggerFactory.getLogger("DefaultInstallationConfig").warn("Fallback to default config: {}\n", defaultConfig);
    return defaultConfig;
  }
}
