package app.analytics3;

import android.media.tv.TvContract;
import android.os.Bundle;
import android.util.Pair;

import app.account.model.UserAccountLoader;
import app.channel.ChannelMatch;
import app.channel.InstalledChannel;
import app.dispatch.StickyPreviews;
import app.epg.ProgramEntry;
import app.epg.pipeline.JtvEntryBase;
import app.epg.pipeline.JtvProgramsBatch;
import app.events.UserAction;
import app.files.StreamDescriptor;
import app.install.InstallationProgressFlow;
import app.memory.TrimLevel;
import app.playlist.install.ChannelStats;
import app.progress.InstallationProgress;
import app.progress.ProgressCounters;
import app.tvcontent.BrowsableChannel;
import app.tvcontent.ChannelPreviewsView;
import app.tvcontent.Preview;
import app.tvinput.ChannelState;
import app.tvinput.SessionPlaybackPosition;

import by.rennelor.bugreport.BugReporter;

import by.rennelor.iptv4atv.tvinput.service.EventImpl;
import by.rennelor.iptv4atv.tvinput.service.configs.PreviewsConfig;
import by.rennelor.iptv4atv.tvinput.tvcontract.db.TvDao;
import by.rennelor.soltedor.R;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.firebase.firestore.DocumentReference;
import com.squareup.moshi.JsonAdapter;

import epg.EpgResource;

import logos.LogoRequest;

import tuning.TuningInfo;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableConverter;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.internal.util.ExceptionHelper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

/**
 * Function over one captured value, chosen by {@code kind}. The argument's type depends on kind
 * too.
 */
public final class SwitchFunction implements Function, FlowableConverter {

    public final Object first;
    public final int kind;

    public SwitchFunction(Object first, int kind) {
        this.first = first;
        this.kind = kind;
    }

    @Override
    public Object apply(Object arg) throws Exception {
        switch (kind) {
            case 0: {
                // Every profile event is logged as the main menu's clean-all action.
                UserPropertiesLogger logger = (UserPropertiesLogger) first;
                return new UserAction(logger.mainCategory, logger.mainCleanAll, null);
            }
            case 1: {
                // The content of an archive entry, read into memory, is opened as a stream.
                byte[] content = (byte[]) first;
                return new ByteArrayInputStream(content);
            }
            case 2: {
                // Pairs the packed stream with the writer's result: true when the entry was cut
                // at the size limit.
                StreamDescriptor streamDescriptor = (StreamDescriptor) first;
                Boolean truncated = (Boolean) arg;
                return new Pair<>(streamDescriptor, truncated);
            }
            case 3: {
                // No user id within the timeout: the attachment goes under "unknown" instead of
                // failing the report.
                Throwable error = (Throwable) arg;
                BugReporter.log.warn("No user id for the attachment. Upload it as unknown.\n", error);
                return Single.just("unknown");
            }
            case 4: {
                // An empty stored value parses to absent.
                JsonAdapter adapter = (JsonAdapter) first;
                String json = (String) arg;
                return Strings.isNullOrEmpty(json) ? Optional.absent() : Optional.fromNullable(adapter.fromJson(json));
            }
            case 7: {
                // When listening to the account document fails, the document is read once
                // instead.
                DocumentReference doc = (DocumentReference) first;
                return Observable.create(new UserAccountLoader(doc, 0));
            }
            case 8: {
                // Main thread scheduler handler: the scheduler given here replaces the default
                // one.
                return first;
            }
            case 10: {
                // The programme at the event's position (now, when playing live) is looked up in
                // the session's programmes table and becomes the event's recording. Without a
                // session, or with no programme there, the event passes as it is.
                SessionPlaybackPosition owner = (SessionPlaybackPosition) first;
                SessionPlaybackPosition.PlaybackEvent event = (SessionPlaybackPosition.PlaybackEvent) arg;
                TuningInfo session = event.getSession();
                if (session == null) {
                    return Observable.just(event);
                }
                long position = event.getPosition();
                long time = position == SessionPlaybackPosition.noPosition ? System.currentTimeMillis() : position;
                return owner.playbackSource.queryPrograms(session.getChannelId(), time)
                        .map(program -> (Object) new ChannelState(session, (BrowsableChannel) program, position))
                        .defaultIfEmpty(event)
                        .toObservable();
            }
            case 16: {
                // A restart condition that holds restarts the session at this trim level.
                TrimLevel trimLevel = (TrimLevel) first;
                return new EventImpl(2, trimLevel);
            }
            case 18: {
                // A logo stream matched to an installed channel becomes that channel's logo
                // request, with the stored hash when one is known (as ProcessingFunction kind 15
                // does for logo uris).
                ChannelMatch match = (ChannelMatch) first;
                InputStream stream = (InputStream) arg;
                InstalledChannel channel = match.getInstalledChannel();
                Integer logoHash = channel.getLogoHash();
                return logoHash != null
                        ? new LogoRequest<>(channel.getChannelId(), stream, true, logoHash)
                        : new LogoRequest<>(channel.getChannelId(), stream, false, 0);
            }
            case 19: {
                // The previews channel row of a preview whose browsability was disabled, paired
                // with that preview for the PreviewDisabled event.
                Preview preview = (Preview) first;
                ChannelPreviewsView channel = (ChannelPreviewsView) arg;
                return Pair.create(channel, preview);
            }
            case 21: {
                // Puts the sticky TV app preview into the previews channel whose row id comes in.
                PreviewsConfig.Sticky sticky = (PreviewsConfig.Sticky) first;
                long channelId = (Long) arg;
                Preview preview = StickyPreviews.createStickyPreview(channelId, sticky.getTvApp());
                Single previews = TvDao.queryList(TvContract.buildPreviewProgramsUriForChannel(channelId), null, Preview.view, StickyPreviews.logger);
                return previews.flatMap(list -> StickyPreviews.updateStickyPreviews(sticky, preview, (List) list)).ignoreElement();
            }
            case 22: {
                // Writes the programs of each channel through the add action, one channel after
                // another; the installation goes on when the last channel is written.
                Consumer action = (Consumer) first;
                return ((Flowable) arg).doOnNext(action).ignoreElements();
            }
            case 23: {
                // The sorted, de-duplicated programs of one JTV guide.
                JtvEntryBase entry = (JtvEntryBase) first;
                return new JtvProgramsBatch(entry, ImmutableList.copyOf((List<ProgramEntry>) arg));
            }
            case 24: {
                // The copied (or unchanged) uri replaces the resource, the settings stay.
                EpgResource epgResource = (EpgResource) first;
                return EpgResource.create(arg, epgResource.getSettings());
            }
            case 26: {
                // The progress dialog's message: the channels, logos and programs so far, then
                // the channel last processed.
                InstallationProgressFlow.MessageCollector collector = (InstallationProgressFlow.MessageCollector) first;
                InstallationProgress progress = ((ProgressCounters) arg).snapshot();
                ChannelStats stats = progress.getStats();
                StringBuilder message = new StringBuilder()
                        .append(collector.context.getString(R.string.iptv_playlist_installation_stats_channels, stats.getChannelsCount()))
                        .append("\n")
                        .append(collector.context.getString(R.string.iptv_playlist_installation_stats_logo, stats.getLogoCount()))
                        .append("\n")
                        .append(collector.context.getString(R.string.iptv_playlist_installation_stats_programs, stats.programsCount()));
                if (progress.getLastChannelProcessed() != null) {
                    message.append("\n").append(progress.getLastChannelProcessed());
                }
                return message.toString();
            }
            case 27: {
                // Channel id from the session's answer to the channel request.
                Bundle response = (Bundle) arg;
                return response.getLong("arg.channel_uri");
            }
            default:
                throw new IllegalArgumentException("Unknown kind: " + kind);
        }
    }

    /**
     * As a converter ({@code flowable.to(...)}, kind 22) the flowable is handed to
     * {@link #apply(Object)}.
     */
    @Override
    public Object apply(Flowable upstream) {
        try {
            return apply((Object) upstream);
        } catch (Exception e) {
            throw ExceptionHelper.wrapOrThrow(e);
        }
    }
}
