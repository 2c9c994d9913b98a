/*
 * Turns one matched channel into a program task. It reads the installed channel and the parsed
 * XMLTV data from the match, then derives per-channel override values such as time shift, genres,
 * language order, program icon, archive start and catchup state. It keeps only the programs that
 * the filter accepts and pairs them with those overrides under the channel id. The fields are
 * assigned once in the constructor and are only read in apply, so one instance can serve every
 * match in a stream.
 */
package app.epg.pipeline;

import android.net.Uri;

import by.rennelor.epg.xmltv.XmlTvProgram;
import by.rennelor.iptv4atv.tvinput.service.configs.CatchupConfig;
import by.rennelor.iptv4atv.tvinput.tvcontract.configs.ProgramsConfig;
import by.rennelor.iptv4atv.tvinput.tvcontract.logo.LogosSettings;

import app.channel.ChannelMatch;
import app.channel.InstalledChannel;

import device.BuildFlags;

import epg.EpgSettingsBase;

import app.filter.XmltvProgramFilter;

import app.iptv.playlist.ChannelModel;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.playlist.PlaylistSettingsBase;

import epg.program.DurationUtils;
import epg.program.GenreMapper;
import epg.program.ProgramOverridesValue;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import io.reactivex.rxjava3.functions.Function;

import app.tvcontent.Catchup;

import app.xmltv.XmlTvChannel;

/**
 * Maps a {@link ChannelMatch} to an {@link XmlTvTask}: the program overrides of the channel
 * together with its programs accepted by the {@link XmltvProgramFilter}.
 */
public final class ProgramsScheduleBuilder implements Function {

    public final ProgramsConfig programsConfig;
    public final CatchupConfig catchupConfig;
    public final PlaylistSettingsBase channelSource;
    public final EpgSettingsBase settings;
    public final LogosSettings logosSettings;
    public final List<String> fallbackList;
    public final long delayMillis;
    public final XmltvProgramFilter programFilter;

    public ProgramsScheduleBuilder(
            ProgramsConfig programsConfig,
            CatchupConfig catchupConfig,
            PlaylistSettingsBase channelSource,
            EpgSettingsBase settings,
            LogosSettings logosSettings,
            List<String> fallbackList,
            long delayMillis,
            XmltvProgramFilter programFilter
    ) {
        this.programsConfig = programsConfig;
        this.catchupConfig = catchupConfig;
        this.channelSource = channelSource;
        this.settings = settings;
        this.logosSettings = logosSettings;
        this.fallbackList = fallbackList;
        this.delayMillis = delayMillis;
        this.programFilter = programFilter;
    }

    @Override
    public final Object apply(Object arg) {
        // The argument must be a ChannelMatch whose entry is a ChannelPrograms; anything else
        // fails with ClassCastException at these casts.
        final ChannelMatch match = (ChannelMatch) arg;
        final XmlTvChannel channel = ((ChannelPrograms) match.getEntry()).channelInfo();
        final InstalledChannel installed = match.getInstalledChannel();

        // The setting is read in minutes and converted to milliseconds, then the per-channel
        // duration is added; for example, 60 minutes with a channel duration of 0 gives 3600000.
        final long timeCorrection = TimeUnit.MINUTES.toMillis(
                settings.requireTimeZoneCorrectionMinValue()) +
                DurationUtils.getDurationMillis(installed);
        // Genres come from the playlist's group-to-genre mapping, applied to the groups of the
        // installed channel.
        final ImmutableList genres = GenreMapper.mapGenres(
                channelSource.getGroupsToGenres(),
                installed.getGroups()
        );
        final ChannelModel.TvgInfo tvg = installed.getTvg();
        // A channel without tvg takes an empty list as its languages.
        final List<String> channelLangs = tvg != null
                ? tvg.langs()
                : ImmutableList.of();

        // The channel's own languages come first and fallbackList follows; duplicates are kept, so
        // ["ru"] with fallback ["en","ru"] gives ["ru","en","ru"]. Guava's copyOf rejects null
        // elements, so neither list may contain null.
        final ImmutableList langPriorities = channelLangs.isEmpty()
                ? ImmutableList.copyOf(fallbackList)
                : ImmutableList.copyOf(Iterables.concat(channelLangs, fallbackList));

        // This is null when channel logos are not used for programs; otherwise the XMLTV icon is
        // preferred, and the installed channel's logo is used only when that icon is null.
        final Uri iconUri = !logosSettings.getUseChannelsLogoForPrograms() ? null : channel.icon() != null
                ? channel.icon()
                : installed.getLogoUri();

        // Set when the channel has no usable catchup archive.
        final boolean noCatchup;
        // Without catchup support in the build, noCatchup is false. With it, the archive counts as
        // usable only when the channel has catchup, both config switches are on, and either the
        // channel's days is not -1 or the default days is above zero. For example, days -1 with
        // default 0 gives true.
        if (BuildFlags.catchupSupported) {
            final Catchup catchup = installed.getCatchup();
            noCatchup = !(catchup != null
                    && catchupConfig.isEnabled() && catchupConfig.isArchiveEnabled()
                    && (catchup.getDays() != -1 || catchupConfig.getDefaultDays() > 0));
        } else {
            noCatchup = false;
        }

        // The archive window start is derived from the programs and catchup configs, the installed
        // channel and delayMillis.
        final ProgramOverridesValue overrides = new ProgramOverridesValue(
                timeCorrection,
                genres,
                iconUri,
                settings.isLoadCategoriesAsGenres(),
                installed.isNew(),
                ArchiveWindow.archiveWindowStart(programsConfig, catchupConfig, installed, delayMillis),
                langPriorities,
                noCatchup
        );

        // This is the same installed channel as the one above; it is used for filtering and for
        // the task's channel id.
        final InstalledChannel channelInfo = match.getInstalledChannel();
        final ImmutableList<XmlTvProgram> programs = ((ChannelPrograms) match.getEntry()).programs();
        final int size = programs.size();
        // The builder is sized for the whole list, and accepted programs keep their input order.
        // An empty or fully rejected list still produces a task, with an empty program list.
        final ImmutableList.Builder filteredBuilder = ImmutableList.builderWithExpectedSize(size);
        for (int i = 0; i != size; i++) {
            final XmlTvProgram xmlTvProgram = programs.get(i);
            if (programFilter.matches(channelInfo, xmlTvProgram)) {
                filteredBuilder.add(xmlTvProgram);
            }
        }
        final ImmutableList filteredPrograms = filteredBuilder.build();

        // The task carries the channel id, the filtered programs and the overrides built above.
        return new XmlTvTask(channelInfo.getChannelId(), filteredPrograms, overrides);
    }
}
