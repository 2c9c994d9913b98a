/*
 * Converts a stream of EPG file descriptors into a Flowable of per-channel JTV program tasks.
 * apply() keeps files with an index extension, batches them, reads each batch in order, matches
 * the results to installed channels and hands each match to toTask(). toTask() filters the
 * channel's entries and builds its ProgramOverrides from the settings and configs given to the
 * constructor. Only tasks that keep more than one entry reach the subscriber.
 */
package app.epg.pipeline;

import app.appcheck.DispatchAdapter;
import app.channel.ChannelMatch;
import app.channel.ChannelMatcher;
import app.channel.InstalledChannel;
import app.epg.ProgramEntry;
import app.filter.TimeZoneProgramFilter;
import app.files.StreamDescriptor;
import app.match.MatchSource;
import app.playlist.PlaylistSettingsBase;
import app.tvcontent.Catchup;

import by.rennelor.iptv4atv.tvinput.service.configs.CatchupConfig;
import by.rennelor.iptv4atv.tvinput.tvcontract.configs.ProgramsConfig;
import by.rennelor.iptv4atv.tvinput.tvcontract.logo.LogosSettings;

import com.google.common.collect.ImmutableList;

import device.BuildFlags;

import epg.EpgFunction;
import epg.EpgSettingsBase;
import epg.FileExtensions;
import epg.program.DurationUtils;
import epg.program.GenreMapper;
import epg.program.ProgramOverrides;
import epg.program.ProgramOverridesValue;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableConverter;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.helpers.LimitEntriesLogger;

/**
 * The JTV path of an EPG source: its NDX/PDT files are paired by base name (PendingBuffer), each
 * pair is read into the sorted programs of one channel (EpgFunction), matched by that name to the
 * installed channels, cut to the programs the filter keeps, given the channel's overrides as the
 * XMLTV path gives them (ProgramsScheduleBuilder). The caller builds the programs of each task
 * (PlaylistTasks kind 0: CallbackDispatcher kind 2, EpgMapper kind 0).
 */
public final class ProgramsTaskFactory implements ObservableConverter {

    public final LimitEntriesLogger logger = new LimitEntriesLogger("JtvTasksProducer", 20);

    public final EpgSettingsBase epgSettings;
    public final ChannelMatcher matcher;
    public final ProgramsConfig programsConfig;
    public final CatchupConfig catchupConfig;
    public final PlaylistSettingsBase playlistSettings;
    public final LogosSettings logosSettings;
    /**
     * Decides for each installed channel which guide entries toTask keeps.
     */
    public final TimeZoneProgramFilter filter;

    public ProgramsTaskFactory(EpgSettingsBase epgSettings,
                               ChannelMatcher matcher,
                               ProgramsConfig programsConfig,
                               CatchupConfig catchupConfig,
                               PlaylistSettingsBase playlistSettings,
                               LogosSettings logosSettings,
                               TimeZoneProgramFilter filter) {
        this.epgSettings = epgSettings;
        this.matcher = matcher;
        this.programsConfig = programsConfig;
        this.catchupConfig = catchupConfig;
        this.playlistSettings = playlistSettings;
        this.logosSettings = logosSettings;
        this.filter = filter;
    }

    @Override
    public Flowable apply(Observable upstream) {
        // Taken once, so every channel of this source gets the same archive window.
        long now = System.currentTimeMillis();
        // The extension is lower-cased before the lookup, so "NDX" and "ndx" both pass, and other
        // files never reach PendingBuffer. BUFFER keeps every batch while concatMapSingle reads
        // one at a time, so tasks come out in input order.
        return upstream
                .filter(descriptor -> FileExtensions.INDEX_EXTENSIONS.contains(
                        FilenameUtils.getExtension(((StreamDescriptor) descriptor).getName()).toLowerCase()))
                .lift(new PendingBuffer())
                .toFlowable(BackpressureStrategy.BUFFER)
                .concatMapSingle(new EpgFunction(epgSettings, 2))
                .compose(new DispatchAdapter(3, matcher, new MatchSource(10)))
                .map(match -> toTask((ChannelMatch) match, now))
                // A guide that keeps fewer than two entries gives no program.
                .filter(task -> ((ProgramEntriesTask) task).programs().size() > 1);
    }

    /**
     * The match's entry is cast to JtvProgramsBatch, so a match carrying any other ProgramsBatch
     * throws ClassCastException.
     */
    private ProgramEntriesTask toTask(ChannelMatch match, long now) {
        InstalledChannel installed = match.getInstalledChannel();
        JtvProgramsBatch batch = (JtvProgramsBatch) match.getEntry();
        // Entries are added in iteration order, so the kept list stays sorted by start as the
        // batch was.
        ImmutableList.Builder<ProgramEntry> kept = ImmutableList.builderWithExpectedSize(batch.programs().size());
        for (ProgramEntry entry : batch.programs()) {
            if (filter.matches(installed, entry)) {
                kept.add(entry);
            }
        }
        // Configured minutes turned into milliseconds plus DurationUtils.getDurationMillis of the
        // channel; for example 60 minutes and 30,000 ms give 3,630,000.
        long timeCorrection = TimeUnit.MINUTES.toMillis(epgSettings.requireTimeZoneCorrectionMinValue())
                + DurationUtils.getDurationMillis(installed);
        // Genres come from the channel's groups through the playlist's groups-to-genres mapping.
        ImmutableList genres = GenreMapper.mapGenres(playlistSettings.getGroupsToGenres(), installed.getGroups());
        boolean noCatchup;
        // Without catchup support noCatchup stays false.
        if (BuildFlags.catchupSupported) {
            Catchup catchup = installed.getCatchup();
            // True unless the channel has a catchup, catchup and archive are enabled, and the
            // channel gives its days (anything but -1) or the default is positive: days -1 with
            // default 0 gives true, with default 3 false.
            noCatchup = !(catchup != null
                    && catchupConfig.isEnabled() && catchupConfig.isArchiveEnabled()
                    && (catchup.getDays() != -1 || catchupConfig.getDefaultDays() > 0));
        } else {
            noCatchup = false;
        }
        // The logo is passed only when settings ask for channel logos on programs, else null; the
        // archive window uses the now shared by the whole source, and the list argument is empty
        // here.
        ProgramOverrides overrides = new ProgramOverridesValue(
                timeCorrection,
                genres,
                logosSettings.getUseChannelsLogoForPrograms() ? installed.getLogoUri() : null,
                epgSettings.isLoadCategoriesAsGenres(),
                installed.isNew(),
                ArchiveWindow.archiveWindowStart(programsConfig, catchupConfig, installed, now),
                ImmutableList.of(),
                noCatchup);
        // The task's id is the installed channel's id, not the guide's lower-cased name.
        return new JtvTask(installed.getChannelId(), kept.build(), overrides);
    }

    /** The kept programs of one matched channel with its overrides. */
    public static final class JtvTask extends ProgramEntriesTask {

        public final long channelId;
        public final ImmutableList<ProgramEntry> programs;
        public final ProgramOverrides overrides;

        public JtvTask(long channelId, ImmutableList<ProgramEntry> programs, ProgramOverrides overrides) {
            this.channelId = channelId;
            this.programs = programs;
            this.overrides = overrides;
        }

        @Override
        public long channelId() {
            return channelId;
        }

        /**
         * The list is an ImmutableList, so callers cannot add or remove entries through it.
         */
        @Override
        public List<ProgramEntry> programs() {
            return programs;
        }

        @Override
        public ProgramOverrides overrides() {
            return overrides;
        }
    }
}
