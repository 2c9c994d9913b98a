package app.playlist.install;

import app.appcheck.DispatchAdapter;
import app.channel.CachedChannelMatcher;
import app.channel.ChannelMatcher;
import app.epg.pipeline.ProgramsScheduleBuilder;
import app.epg.pipeline.XmlTvProgramsFlow;
import app.filter.XmltvProgramFilter;
import app.playlist.PlaylistSettingsBase;
import app.analytics3.SwitchFunction;
import app.tvinput.actions.ProgramsAction;
import app.tvinput.actions.ProgramsAddAction;
import app.tvinput.tasks.DispatchingCallback;
import epg.EpgSettingsBase;
import epg.program.ProgramBuilder;

import by.rennelor.iptv4atv.tvinput.service.configs.CatchupConfig;
import by.rennelor.iptv4atv.tvinput.tvcontract.configs.ProgramsConfig;
import by.rennelor.iptv4atv.tvinput.tvcontract.logo.LogosSettings;

import org.slf4j.helpers.LimitEntriesLogger;

import sb.h1_2;

/**
 * Builds the XmlTv programs pipeline for one EPG source. The field names do not match their types:
 * logoSettings holds the playlist settings and epgLogger the add action.
 */
public final class ProgramsProcessor implements qh.j_2 {

    public final PlaylistSettingsBase logoSettings;
    public final LogosSettings logoConfig;
    public final ChannelMatcher channelSource;
    public final InstallContext provider;
    public final ProgramsAction epgLogger;
    public final ProgramBuilder epgEntries;
    public final EpgSettingsBase epgSource;
    public final sb.z_2 languages;

    public ProgramsProcessor(
            InstallContext provider,
            PlaylistSettingsBase logoSettings,
            EpgSettingsBase epgSource,
            LogosSettings logoConfig,
            h1_2 languages,
            CachedChannelMatcher channelSource,
            ProgramBuilder epgEntries,
            ProgramsAddAction epgLogger
    ) {
        this.provider = provider;
        this.logoSettings = logoSettings;
        this.epgSource = epgSource;
        this.logoConfig = logoConfig;
        this.languages = languages;
        this.channelSource = channelSource;
        this.epgEntries = epgEntries;
        this.epgLogger = epgLogger;
    }

    @Override
    public Object apply(Object obj) {
        mh.h_2 channels = (mh.h_2) obj;
        ProgramsConfig progCfg = provider.installationConfig.getPrograms();
        CatchupConfig catchupConfig = provider.catchupConfig;
        XmltvProgramFilter filter = new XmltvProgramFilter(epgSource, progCfg, catchupConfig);
        // Channels are expanded into XmlTv programs, then each program is matched to an installed
        // channel through the cached matcher.
        mh.h_2 programs = channels.i(new XmlTvProgramsFlow());
        mh.h_2 matched = programs.i(new DispatchAdapter(3, channelSource, new DispatchingCallback(12)));
        // Taken once, so every program in this run is scheduled against the same instant.
        long now = System.currentTimeMillis();
        mh.h_2 scheduled = mh.h_2.q(mh.h_2.q(matched
                .t(new ProgramsScheduleBuilder(
                        progCfg,
                        catchupConfig,
                        logoSettings,
                        epgSource,
                        logoConfig,
                        languages,
                        now,
                        filter
                ))
                .l(new DispatchingCallback(15))));
        LimitEntriesLogger debugLogger = provider.debugLogger;
        DispatchAdapter entriesStep = new DispatchAdapter(2, epgEntries, debugLogger);
        mh.h_2 entries = mh.h_2.q(entriesStep.e(scheduled));
        // Failures are logged with ErrorLogger kind 0, "Failed to process programs from XmlTv".
        return ((mh.a_2) entries.A(new SwitchFunction(epgLogger, 22)))
                .i(new ErrorLogger(provider, 0));
    }
}
