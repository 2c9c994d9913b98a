/*
 * Holds what is needed to install one playlist and assembles the install as a Single. The
 * constructor stores the settings, keeps the application context, and copies the channel sources
 * with defaults applied to their settings. install() logs the settings and creates seven
 * performance traces that travel in an InstallContext. It then runs ChannelInstaller, optionally
 * shares its progress with a callback, and chains the result handlers. The whole chain is wrapped
 * with SwitchingCallback and DispatchAdapter. The trace attributes are set while install() runs,
 * before the returned Single is subscribed.
 */
package app.playlist.install;

import android.content.Context;
import android.net.Uri;

import analytics.Analytics;
import app.androidtv.ApplinkContextMenu;
import app.appcheck.DispatchAdapter;
import app.appcheck.DispatchingCallbacks;
import app.dispatch.CallbackDispatcher;
import epg.EpgResource;
import epg.EpgSettingsBase;
import perf.PerfTracer;
import app.playlist.PlaylistSettingsBase;
import app.playlist.PlaylistSourceLabel;
import app.tvinput.SwitchingCallback;
import app.tvinput.TvDiagnosticsMapper;
import app.tvinput.tasks.SyncStarter;
import fileaccess.UriMasker;

import by.rennelor.iptv4atv.tvinput.service.configs.CatchupConfig;
import by.rennelor.iptv4atv.tvinput.tvcontract.configs.InstallationConfig;
import by.rennelor.iptv4atv.tvinput.tvcontract.logo.LogosSettings;
import by.rennelor.soltedor.R;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.UnmodifiableListIterator;

import com.jakewharton.rxrelay3.PublishRelay;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import org.apache.commons.lang3.StringUtils;

public final class InstallingDirector {

    public final Context appContext;

    public final String playlistName;
    public final InstallMode playlistType;

    public final Uri playlistUri;

    public final PlaylistSettingsBase playlistInfo;

    public final InstallationConfig installationConfig;

    public final CatchupConfig catchupConfig;

    public final ImmutableList channelSources;
    public final MenuEntry appLinkConfig;
    public final LogosSettings logosSettings;
    public final Logger log = LoggerFactory.getLogger("InstallingDirector");
    /** Same logger as log. */
    public final Logger logger = log;

    public final PerfTracer perfTracer = Analytics.perfTracer();

    /**
     * Fetched once per director from Analytics.instance.services.installEvents().
     */
    public final PublishRelay<Object> cache;
    /** The same relay as cache; installation results publish their change events on it. */
    public final PublishRelay<Object> changeEvents;

    public InstallingDirector(
            Context context,
            String playlistName,
            InstallMode playlistType,
            InstallationConfig installationConfig,
            CatchupConfig catchupConfig,
            Uri playlistUri,
            PlaylistSettingsBase playlistInfo,
            List<EpgResource<Uri>> channelSources,
            LogosSettings logosSettings,
            ApplinkContextMenu appLinkConfig) {

        cache = Analytics.instance.services.installEvents();
        changeEvents = cache;

        // Keeping the application context means a long-running install does not hold on to a
        // shorter-lived context, such as an Activity, that the caller passed in.
        appContext = context.getApplicationContext();

        this.playlistName = playlistName;
        this.playlistType = playlistType;

        this.installationConfig = installationConfig;

        this.catchupConfig = catchupConfig;

        this.playlistUri = playlistUri;

        this.playlistInfo = playlistInfo;

        // Rebuilds each EPG resource with withDefaults() applied to its settings, keeping the
        // original order. The result is immutable, so later changes to the caller's list have no
        // effect here; an empty list gives an empty ImmutableList.
        ImmutableList.Builder builder = ImmutableList.builderWithExpectedSize(channelSources.size());
        for (EpgResource resource : channelSources) {
            EpgSettingsBase newSettings = resource.getSettings().withDefaults();
            builder.add(EpgResource.create(resource.getResource(), newSettings));
        }
        this.channelSources = builder.build();
        this.logosSettings = logosSettings;
        this.appLinkConfig = appLinkConfig;
    }

    /**
     * progressCallback may be null; when given, it is attached to a shared copy of the channel
     * progress stream.
     */
    public Single install(DispatchAdapter progressCallback) {
        // The playlist URI is masked before logging, and the broadcastType text follows
        // isLiveTvHomeScreenIntegration(). The AppLink line is added only for a non-null
        // appLinkConfig. Its cast holds because the final field is only ever set from an
        // ApplinkContextMenu parameter.
        log.debug("Installing ({}) playlist: {}\n  {}\n  {}\n  {}\n  {}\n  broadcastType: {}\n  EPG: {}{}",
                playlistType.name(),
                UriMasker.maskUri(playlistUri),
                installationConfig,
                catchupConfig,
                playlistInfo,
                logosSettings,
                playlistInfo.isLiveTvHomeScreenIntegration() ? "TYPE_DVB_S2" : "TYPE_OTHER",
                channelSources,
                (appLinkConfig == null) ? "" : "\n  AppLink: " + ((ApplinkContextMenu) appLinkConfig).menuEntry);

        // Initiate various tracers.
        SyncStarter.SourceHolder sources = new SyncStarter.SourceHolder(
                perfTracer.newTrace(R.string.fb_perf_playlist_install_trace),
                perfTracer.newTrace(R.string.fb_perf_playlist_install_channels_trace),
                perfTracer.newTrace(R.string.fb_perf_playlist_install_logo_trace),
                perfTracer.newTrace(R.string.fb_perf_playlist_install_logo_http_trace),
                perfTracer.newTrace(R.string.fb_perf_playlist_install_programs_trace),
                perfTracer.newTrace(R.string.fb_perf_playlist_install_recordings_trace),
                perfTracer.newTrace(R.string.fb_perf_playlist_install_previews_trace));

        // One InstallContext per install() call carries the app context, settings and trace holder
        // to ChannelInstaller and to SwitchingCallback.
        InstallContext installContext = new InstallContext(
                appContext,
                playlistName,
                installationConfig,
                catchupConfig,
                appLinkConfig,
                sources);

        // ChannelInstaller emits progress values, and only the last one is used by the stage built
        // below.
        Observable chStep = new ChannelInstaller(this, installContext).installChannels(new DispatchingCallbacks(6));
        if (progressCallback != null) {
            // With a callback, the installer stream is shared with autoConnect(2). It starts only
            // after two subscribers arrive: whatever attach adds, and the lastOrError chain once
            // the returned Single is subscribed. Without a callback, chStep keeps its single
            // subscriber.
            Observable step = chStep.publish().autoConnect(2);
            progressCallback.attach(step);
            chStep = step;
        }

        // lastOrError fails with NoSuchElementException if the installer completes without
        // emitting. The last value is mapped by TvDiagnosticsMapper kind 28, and
        // CallbackDispatcher kind 14 sees both success and error.
        Single channelsStage = chStep.lastOrError().map(new TvDiagnosticsMapper(28))
                .doOnEvent(new CallbackDispatcher(this, 14));
        // InstallationResultHandler kind 0 runs before the success value reaches downstream.
        Single nextStage = channelsStage.doOnSuccess(new InstallationResultHandler(this, 0));
        // Kind 1 runs after the success value has been delivered downstream, so it cannot change
        // what the subscriber received.
        Single finalStage = nextStage.doAfterSuccess(new InstallationResultHandler(this, 1));
        // Single.create defers the chain: each subscriber gets SwitchingCallback kind 2, which
        // holds this director, finalStage and installContext.
        Single iptvInstallChain = Single.create(new SwitchingCallback(2, this, finalStage, installContext));

        // Attributes go on every trace in the holder. The origin is added only when
        // StringUtils.isEmpty(origin) is false, and the lower-cased playlist type is always added.
        final String origin = PlaylistSourceLabel.describeSource(appContext, playlistUri.toString());
        // Iterates sources.combined and sets the attributes immediately, so every trace carries
        // them no matter when the returned Single runs.
        UnmodifiableListIterator traces = sources.combined.listIterator(0);
        while (traces.hasNext()) {
            PerfTracer.PerfTrace trace = (PerfTracer.PerfTrace) traces.next();
            if (!StringUtils.isEmpty(origin)) {
                trace.putAttribute(R.string.fb_playlist_install_playlist_origin_attribute, origin);
            }
            trace.putAttribute(R.string.fb_playlist_install_playlist_installation_type_attribute,
                    playlistType.name().toLowerCase());
        }

        // DispatchAdapter kind 1 wraps the whole chain with the trace holder and the channel
        // sources that have defaults applied.
        return iptvInstallChain.compose(new DispatchAdapter(
                1,
                sources,
                channelSources));
    }
}
