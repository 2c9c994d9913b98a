/*
 * Dagger factory that turns a fixed selector into a BehaviorRelay config stream by handing a key,
 * a default value and a config class to ConfigObserver.observe. get() always delegates to
 * createConfig, which switches on the same selector, so both switches must stay in step. Selectors
 * 3 and above take their defaults from the shared ConfigHolder. The other cases build their
 * defaults inline and only null-check the holder. Each get() call makes a new observe call.
 */
package app.provider;

import app.config.EpgInfoPublisherConfigValue;
import com.jakewharton.rxrelay3.BehaviorRelay;
import app.sharedconfig.ConfigObserver;
import work.impl.MiscUtils;

import by.rennelor.iptv4atv.tvinput.service.configs.AutoValueNotificationsConfig;
import by.rennelor.iptv4atv.tvinput.service.configs.AutoValuePreviewsConfig;
import by.rennelor.iptv4atv.tvinput.service.configs.AutoValueRecent;
import by.rennelor.iptv4atv.tvinput.service.configs.EpgInfoPublisherConfig;
import by.rennelor.iptv4atv.tvinput.service.configs.NotificationsConfig;
import by.rennelor.iptv4atv.tvinput.service.configs.PreviewsConfig;
import by.rennelor.iptv4atv.tvinput.service.configs.ProgramsTableConfig;
import by.rennelor.iptv4atv.tvinput.service.configs.TimeShiftConfig;
import by.rennelor.iptv4atv.tvinput.service.configs.TuneConfig;

import dagger.internal.Factory;

import org.joda.time.Duration;

public final class ConfigProvider implements Factory {

    /**
     * 0 is the EPG info publisher, 1 notifications, 2 previews, 3 programs table, 4 timeshift, and
     * any other value the tune config.
     */
    public final int selector;
    public final ConfigHolder configs;

    public ConfigProvider(final ConfigHolder configs, final int val) {
        selector = val;
        this.configs = configs;
    }

    @Override
    public Object get() {
        // Every branch returns the same call; the per-config choice happens in createConfig.
        switch (selector) {
            case 0: return createConfig();
            case 1: return createConfig();
            case 2: return createConfig();
            case 3: return createConfig();
            case 4: return createConfig();
            default: return createConfig();
        }
    }

    public BehaviorRelay createConfig() {
        switch (selector) {

            case 0: {
                // getClass() on a null holder throws NullPointerException, so a missing holder
                // fails here even though this case never reads it.
                configs.getClass();
                final Duration defaultDelay = EpgInfoPublisherConfig.DEFAULT_IDLE_AFTER_TUNE_DELAY;
                // Bit flags of the required properties that have been set.
                final byte setProperties = (byte) ((byte) (0 | 1) | 2);
                final Duration idleAfterTuneDelay = EpgInfoPublisherConfig.DEFAULT_IDLE_AFTER_TUNE_DELAY;
                if (idleAfterTuneDelay == null) {
                    throw new NullPointerException("Null idleAfterTuneDelay");
                }
                // Bit 1 stands for enabledForChannels and bit 2 for enabledForPrograms, as the
                // messages below show, so 3 means both are set and the config can be observed.
                if (setProperties == 3) {
                    return ConfigObserver.observe(
                            "cfg_tis_epg_info_publisher",
                            new EpgInfoPublisherConfigValue(false, true, idleAfterTuneDelay),
                            EpgInfoPublisherConfig.class
                    );
                }
                // Names each unset flag. For example, a value of 1 leaves bit 2 clear and yields "
                // enabledForPrograms", which is passed with the prefix to concatBuilder for the
                // exception text.
                final StringBuilder missing = new StringBuilder();
                if ((setProperties & 1) == 0) {
                    missing.append(" enabledForChannels");
                }
                if ((setProperties & 2) == 0) {
                    missing.append(" enabledForPrograms");
                }
                throw new IllegalStateException(MiscUtils.concatBuilder("Missing required properties:", missing));
            }
            case 1: {
                configs.getClass();
                final NotificationsConfig.PresentationMode presentationMode = NotificationsConfig.defaultPresentationMode;
                if (presentationMode == null) {
                    throw new NullPointerException("Null presentationMode");
                }
                return ConfigObserver.observe(
                        "cfg_notifications",
                        new AutoValueNotificationsConfig(presentationMode),
                        NotificationsConfig.class
                );
            }
            case 2: {
                configs.getClass();
                // The previews default wraps the default Recent value built from its own builder.
                final AutoValueRecent recent = PreviewsConfig.Recent.createDefaultBuilder().build();
                return ConfigObserver.observe(
                        "cfg_previews",
                        new AutoValuePreviewsConfig(recent),
                        PreviewsConfig.class
                );
            }
            case 3: {
                // No separate null check here: reading programsTableConfig already throws
                // NullPointerException when the holder is null.
                return ConfigObserver.observe("cfg_tis_programs_table", configs.programsTableConfig, ProgramsTableConfig.class);
            }
            case 4: {
                configs.getClass();
                return ConfigObserver.observe(
                        "cfg_tis_timeshift",
                        TimeShiftConfig.DEFAULT,
                        TimeShiftConfig.class
                );
            }
            default: {
                // The same tuneConfig object from the holder is passed on every call.
                return ConfigObserver.observe("cfg_tis_tune", configs.tuneConfig, TuneConfig.class);
            }
        }
    }
}
