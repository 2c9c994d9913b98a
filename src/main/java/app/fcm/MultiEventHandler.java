/*
 * Gathers many small callbacks used by playback and TV input code into one function object holding
 * only kind, which picks the branch in each method. check reads remote-config boolean flags, and
 * the one- and two-argument test methods filter or compare playback events, tuning info, positions
 * and errors. apply pairs events with sources, combines flags or builds ChannelState values, and
 * notifyDrmListener reports DRM events. evaluate filters ID3 frames, the extractor factory yields
 * MP3 only, and onError records a trace success metric. Kinds missing from a switch take its
 * default branch.
 */
package app.fcm;

import app.playback.PlaybackSelection2;
import app.playback3.LoadErrorHandlingPolicy;
import app.session.SessionError;
import app.task.Condition;
import app.tracing.Traces;
import app.tvcontent.BrowsableChannel;
import app.tvcontent.ProgramDetailValue;
import app.tvinput.ChannelState;
import app.tvinput.EpgInfoPublisher;
import app.tvinput.SessionPlaybackPosition;

import android.net.Uri;

import by.rennelor.soltedor.R;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoTimeoutException;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.mp3.Mp3Extractor;
import com.google.android.exoplayer2.metadata.id3.Id3Decoder;

import com.google.common.base.Optional;

import io.reactivex.rxjava3.functions.BiFunction;
import io.reactivex.rxjava3.functions.BiPredicate;
import io.reactivex.rxjava3.functions.Predicate;




import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeoutException;

import perf.PerfTracer;



import analytics.Analytics;


import tuning.TuningInfo;
import tuning.VideoSize;

import tuples.BasePair;
import tuples.Pair;

import v3.ChangeEvent;

/**
 * The meaning of kind is per method: the same number selects unrelated behaviour in check, test,
 * apply and notifyDrmListener.
 */
public final class MultiEventHandler implements Traces.TraceErrorCallback, Predicate, Condition, LoadErrorHandlingPolicy.RetryDelayListener, BiPredicate, BiFunction, ExtractorsFactory, Id3Decoder.FramePredicate {
    /**
     * Set once. For example, check reads kinds 2 to 7, the one-argument test reads 1, 9 to 12, 14,
     * 16, 19 and 22 to 24, and apply reads 15, 17, 18, 25 and 27, each with a default for anything
     * else.
     */
    public final int kind;

    public MultiEventHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean check() {
        // Every kind outside 2 to 6 falls through to the HLS key, and kinds 3 and 4 read the same
        // flag.
        switch (kind) {
            case 2:
                return Analytics.remoteConfig().getBoolean("def_player_settings_network_single_connection");

            case 3:
                return Analytics.remoteConfig().getBoolean("def_player_settings_tunneled_playback");

            case 4:
                return Analytics.remoteConfig().getBoolean("def_player_settings_tunneled_playback");

            case 5:
                return Analytics.remoteConfig().getBoolean("def_player_auto_restart_on_error");

            case 6:
                return Analytics.remoteConfig().getBoolean("def_player_auto_restart_on_stop");

            case 7:
            default:
                return Analytics.remoteConfig().getBoolean("cfg_hls_workaround_muxed_audio");
        }
    }

    @Override
    public boolean test(Object o) {
        switch (kind) {
            case 1:
                // Reference comparison with Boolean.TRUE, so it passes for autoboxed true values,
                // which Boolean.valueOf maps to that instance.
                return (Boolean) o == Boolean.TRUE;

            case 9:
                // The pair holds a playback event then a source, the order that apply kind 15
                // builds.
                BasePair pair = (BasePair) o;
                SessionPlaybackPosition.PlaybackEvent event = (SessionPlaybackPosition.PlaybackEvent) pair.first();
                BrowsableChannel channel = event.getRecording();
                // Without a recording there is nothing to compare, so this returns false.
                if (channel != null) {
                    EpgInfoPublisher.Source source = (EpgInfoPublisher.Source) pair.second();
                    VideoSize size = source.getVideoSize();
                    ProgramDetailValue details = (ProgramDetailValue) channel;
                    boolean videoDetailsChanged = details.width != size.getWidth() || details.height != size.getHeight();
                    // Languages are compared only when the size matches; for example, a 1920x1080
                    // recording against a 1280x720 source returns true from the size check alone.
                    boolean audioDetailsChanged = !videoDetailsChanged && !details.audioLanguages.equals(source.getAudioLanguages());

                    return videoDetailsChanged || audioDetailsChanged;
                } else {
                    return false;
                }

            case 10:
                // True only for events without a session, the same rule as kind 23.
                return !(((SessionPlaybackPosition.PlaybackEvent) o).getSession() != null);

            case 11:
                return !((List) o).isEmpty();

            case 12:
                PlaybackSelection2 playbackSelection = (PlaybackSelection2) o;
                // Needs a selected video size and a non-empty group at index 1 of the groups
                // array.
                return playbackSelection.getSelectedVideoSize(false) != null
                        && !playbackSelection.getGroups().groups[1].isEmpty();

            case 14:
                return ((SessionPlaybackPosition.PlaybackEvent) o).getSession() != null;

            case 16:
                // Unboxing means a null item throws NullPointerException; kind 24 is identical.
                return (Boolean) o;

            case 19:
                return ChangeEvent.PROGRAMS_CHANGED == o;

            case 22:
                event = (SessionPlaybackPosition.PlaybackEvent) o;
                // Passes events that have a session that is not active.
                return event.getSession() != null && !event.isActive();

            case 23:
                event = (SessionPlaybackPosition.PlaybackEvent) o;
                return !(event.getSession() != null);

            case 24:
                return (Boolean) o;

            default:
                // Any unlisted kind treats the item as a SessionError.
                return ((SessionError) o).getSessionAffect() == 3;
        }
    }

    @Override
    public boolean test(Object previous, Object current) {
        // Returns true when previous and current match under the branch's rule.
        switch (kind) {
            case 13:
                SessionPlaybackPosition.PlaybackEvent first = (SessionPlaybackPosition.PlaybackEvent) previous;
                SessionPlaybackPosition.PlaybackEvent second = (SessionPlaybackPosition.PlaybackEvent) current;

                // Objects.equals treats two null sessions or two null recordings as equal.
                return Objects.equals(first.getSession(), second.getSession())
                        && Objects.equals(first.getRecording(), second.getRecording());

            case 20:
                TuningInfo tuningByChannelId = (TuningInfo) previous;
                TuningInfo tuningByChannelNumber = (TuningInfo) current;
                return tuningByChannelId.getChannelId() == tuningByChannelNumber.getChannelId();

            default:
                Long recordedPosition = (Long) previous;
                Long currentPosition = (Long) current;
                // Any other kind compares positions by value and rejects the noPosition value; for
                // example, 5000 and 5000 give true, while 5000 and 6000 give false.
                return recordedPosition.equals(currentPosition) && !SessionPlaybackPosition.noPosition.equals(currentPosition);
        }
    }

    @Override
    public boolean evaluate(int tagLength, int tagValue0, int tagValue1, int tagValue2, int tagValue3) {
        // Accepts a frame when its first three id values match one of two fixed triples and either
        // the fourth value matches too or tagLength is 2, so a two-length tag needs only the
        // triple.
        return (tagValue0 == 67 && tagValue1 == 79 && tagValue2 == 77 && (tagValue3 == 77 || tagLength == 2)) ||
                (tagValue0 == 77 && tagValue1 == 76 && tagValue2 == 76 && (tagValue3 == 84 || tagLength == 2));
    }

    public void notifyDrmListener(Object o) {
        // Each kind reports one DRM event to the dispatcher; the cast fails for any other argument
        // type.
        com.google.android.exoplayer2.drm.DrmSessionEventListener.EventDispatcher listener = (com.google.android.exoplayer2.drm.DrmSessionEventListener.EventDispatcher) o;
        switch (kind) {
            case 9:
                listener.drmSessionAcquired(com.google.android.exoplayer2.drm.DrmSession.STATE_OPENED);
                break;

            case 10:
                listener.drmKeysRemoved();
                break;

            case 11:
                listener.drmKeysLoaded();
                break;

            case 12:
                listener.drmKeysRestored();
                break;

            default:
                // Kinds other than 9 to 12 report a session release.
                listener.drmSessionReleased();
        }
    }

    @Override
    public Object apply(Object subscription, Object sourceVideoSize) {
        switch (kind) {
            case 15:
                SessionPlaybackPosition.PlaybackEvent playbackEvent = (SessionPlaybackPosition.PlaybackEvent) subscription;
                EpgInfoPublisher.Source source = (EpgInfoPublisher.Source) sourceVideoSize;

                return new Pair<>(playbackEvent, source);

            case 17:
                Boolean previousRequest = (Boolean) subscription;
                Boolean currentRequest = (Boolean) sourceVideoSize;
                // Kind 17 ORs the two flags and kind 18 ANDs them; a null argument throws on
                // unboxing.
                return previousRequest || currentRequest;

            case 18:
                previousRequest = (Boolean) subscription;
                currentRequest = (Boolean) sourceVideoSize;
                return previousRequest && currentRequest;

            case 25:
                Optional tuning = (Optional) subscription;
                Long buffered = (Long) sourceVideoSize;
                // An absent Optional yields a null tuning; buffered is unboxed into the third
                // ChannelState argument.
                return new ChannelState((TuningInfo) tuning.orNull(), null, (long) buffered);

            case 27:
                SessionError interactionId = (SessionError) subscription;
                Long position = (Long) sourceVideoSize;
                // Only the position goes into the state; the first two ChannelState arguments are
                // null.
                return new ChannelState(null, null, (long) position);

            default:
                // Any other kind keeps the first argument and drops the second.
                return subscription;
        }
    }

    public Extractor[] createExtractors() {
        // A fresh Mp3Extractor is made on each call, so callers never share extractor state.
        return new Extractor[]{new Mp3Extractor()};
    }

    @Override
    public Extractor[] createExtractors(Uri uri, Map map) {
        // Returns the same MP3-only set whatever the arguments.
        return createExtractors();
    }

    @Override
    public void onError(PerfTracer.PerfTrace trace, Throwable error) {
        switch (kind) {
            case 0:
                // The success metric is 1 when error is null and 0 otherwise; the default branch
                // records the same.
                trace.putMetric(R.string.fb_perf_success, error == null ? 1L : 0L);
                break;
            default:
                trace.putMetric(R.string.fb_perf_success, error == null ? 1L : 0L);
                break;
        }
    }

    @Override
    public void scheduleRetry(com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy.LoadErrorInfo errors, long retryDelayMs) {
        // NO-OP
    }
}
