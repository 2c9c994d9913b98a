/*
 * Builds the default tune and programs-table config values once per holder instance, so every
 * reader of these final fields shares the same two objects.
 */
package app.provider;

import by.rennelor.iptv4atv.tvinput.service.configs.ProgramsTableConfig;
import by.rennelor.iptv4atv.tvinput.service.configs.ProgramsTableConfigValue;
import by.rennelor.iptv4atv.tvinput.service.configs.TuneConfig;
import by.rennelor.iptv4atv.tvinput.service.configs.TuneConfigValue;

public final class ConfigHolder {

    public final TuneConfigValue tuneConfig = TuneConfig.createDefaultBuilder().build();
    public final ProgramsTableConfigValue programsTableConfig = ProgramsTableConfig.createDefaultBuilder().build();
}
