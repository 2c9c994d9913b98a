/*
 * Converts the shared EPG Flowable from PlaylistTasks kind 2 into a Completable that installs
 * XmlTv programs. The stream is parsed into programs, matched to installed channels, built into
 * schedule entries against one timestamp and filtered. It then passes a ProgramBuilder step and is
 * finally run by the programs action. Errors are logged as ErrorLogger kind 0 and still propagate.
 */
package app.playlist.install;

import app.appcheck.DispatchAdapter;
import app.channel.CachedChannelMatcher;
import app.channel.ChannelMatcher;
import app.epg.pipeline.ProgramsScheduleBuilder;
import app.epg.pipeline.XmlTvProgramsFlow;
import app.filter.XmltvProgramFilter;
import app.playlist.PlaylistSettingsBase;
import app.analytics3.SwitchFunction;
import app.tvinput.actions.ProgramsBatchAction;
import app.tvinput.actions.ProgramsAddAction;
import app.tvinput.tasks.DispatchingCallback;
import app.match.MatchSource;
import epg.EpgSettingsBase;
import epg.program.ProgramBuilder;

import by.rennelor.iptv4atv.tvinput.service.configs.CatchupConfig;
import by.rennelor.iptv4atv.tvinput.tvcontract.configs.ProgramsConfig;
import by.rennelor.iptv4atv.tvinput.tvcontract.logo.LogosSettings;

import org.slf4j.helpers.LimitEntriesLogger;

import com.google.common.collect.ImmutableList;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableConverter;
import io.reactivex.rxjava3.functions.Function;

public final class ProgramsProcessor implements Function, FlowableConverter {

    public final PlaylistSettingsBase logoSettings;
    public final LogosSettings logoConfig;
    /**
     * Receives the linked CachedChannelMatcher from PlaylistTasks, the same one the jtv step uses.
     */
    public final ChannelMatcher channelSource;
    public final InstallContext provider;
    public final ProgramsBatchAction epgLogger;
    public final ProgramBuilder epgEntries;
    public final EpgSettingsBase epgSource;
    /**
     * Language codes in device preference order, given to ProgramsScheduleBuilder.
     */
    public final ImmutableList languages;

    public ProgramsProcessor(
            InstallContext provider,
            PlaylistSettingsBase logoSettings,
            EpgSettingsBase epgSource,
            LogosSettings logoConfig,
            ImmutableList languages,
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
        Flowable channels = (Flowable) obj;
        ProgramsConfig progCfg = provider.installationConfig.getPrograms();
        CatchupConfig catchupConfig = provider.catchupConfig;
        XmltvProgramFilter filter = new XmltvProgramFilter(epgSource, progCfg, catchupConfig);
        Flowable programs = channels.compose(new XmlTvProgramsFlow());
        // Programs are matched to channels through channelSource before any schedule entry is
        // built.
        Flowable matched = programs.compose(new DispatchAdapter(3, channelSource, new MatchSource(12)));
        // now is read once when apply runs, which is when PlaylistTasks assembles the pipeline,
        // not per program. Every schedule entry of this run therefore uses the same reference
        // time.
        long now = System.currentTimeMillis();
        Flowable scheduled = Flowable.fromPublisher(Flowable.fromPublisher(matched
                .map(new ProgramsScheduleBuilder(
                        progCfg,
                        catchupConfig,
                        logoSettings,
                        epgSource,
                        logoConfig,
                        languages,
                        now,
                        filter
                ))
                .filter(new DispatchingCallback(15))));
        LimitEntriesLogger debugLogger = provider.debugLogger;
        DispatchAdapter entriesStep = new DispatchAdapter(2, epgEntries, debugLogger);
        Flowable entries = Flowable.fromPublisher(entriesStep.apply(scheduled));
        // doOnError only logs; the error still reaches mergeArray in PlaylistTasks and fails the
        // merged step.
        return ((Completable) entries.to(new SwitchFunction(epgLogger, 22)))
                .doOnError(new ErrorLogger(provider, 0));
    }

    /** As a converter ({@code flowable.to(...)}) the flowable goes to {@link #apply(Object)}. */
    @Override
    public Object apply(Flowable upstream) {
        return apply((Object) upstream);
    }
}
