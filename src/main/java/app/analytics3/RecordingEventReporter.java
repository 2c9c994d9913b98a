/*
 * Subscribes twice to the shared event stream: PlaybackStats items become the recording event and
 * RecordingPlayInfo items become the recording-play event. Event and parameter names are read from
 * string resources once, in the constructor. Both bundles carry the channel, program and type
 * parameters, and each adds its own numeric fields.
 */
package app.analytics3;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import by.rennelor.soltedor.R;

import com.google.firebase.analytics.FirebaseAnalytics;

import analytics.EventSubscriber;
import analytics.EventsHelper;
import checks.Assertions;
import app.events.PlaybackStats;
import app.events.RecordingPlayInfo;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.core.Observable;
import textutil.ArrayUtils;

public final class RecordingEventReporter implements EventSubscriber {

    public final FirebaseAnalytics analytics;

    public final String recordingEvent;
    public final String recordingPlayEvent;

    public final String channelParam;
    public final String programParam;
    public final String typeParam;
    public final String durationSecParam;
    public final String programStartOffsetSecParam;
    public final String recordingAgeSecParam;

    /**
     * Resolving every name here means each incoming event only builds and logs a bundle.
     */
    public RecordingEventReporter(Context context, FirebaseAnalytics analytics) {
        this.analytics = analytics;

        recordingEvent = context.getString(R.string.fb_recording_event);
        recordingPlayEvent = context.getString(R.string.fb_recording_play_event);

        channelParam = context.getString(R.string.fb_recording_channel_param);
        programParam = context.getString(R.string.fb_recording_program_param);
        typeParam = context.getString(R.string.fb_recording_type_param);
        durationSecParam = context.getString(R.string.fb_recording_duration_sec_param);
        programStartOffsetSecParam = context.getString(R.string.fb_recording_program_start_offset_sec_param);
        recordingAgeSecParam = context.getString(R.string.fb_recording_recording_age_sec_param);
    }

    @Override
    public <T> void subscribe(@NonNull Observable<T> step) {
        // Each event type gets its own subscription; in both, errors go to EventsHelper.processor
        // and completion does nothing.
        step
                .<PlaybackStats>compose(EventsHelper.createEmitter(PlaybackStats.class))
                .subscribe(
                        this::recordingEvent,
                        EventsHelper.processor,
                        Functions.EMPTY_ACTION
                );

        // The second subscription feeds the recording-play event from RecordingPlayInfo items.
        step
                .<RecordingPlayInfo>compose(EventsHelper.createEmitter(RecordingPlayInfo.class))
                .subscribe(
                        this::recordingPlayEvent,
                        EventsHelper.processor,
                        Functions.EMPTY_ACTION
                );
    }

    /**
     * Fills five parameters from a PlaybackStats item and logs them under the recording event
     * name.
     */
    private void recordingEvent(@NonNull PlaybackStats ps) {
        Bundle extras = new Bundle(8);
        extras.putString(channelParam, ps.getTitle());
        String path = ps.getPath();
        // A null path is logged as "-"; any other path first goes through ArrayUtils.encodeString.
        extras.putString(programParam, path != null ? ArrayUtils.encodeString(path) : "-");
        // The count is only asserted to be non-null; it is not written into the bundle.
        Assertions.assertNotNullValue(ps.getCount());
        // The type parameter is the literal "catchup" in both events.
        extras.putString(typeParam, "catchup");
        extras.putLong(durationSecParam, ps.getStartTime());
        extras.putLong(programStartOffsetSecParam, ps.getEndTime());
        analytics.logEvent(recordingEvent, extras);
    }

    /**
     * Builds the same channel, program and type parameters as recordingEvent, then adds duration
     * and recording age.
     */
    private void recordingPlayEvent(@NonNull RecordingPlayInfo rpi) {
        Bundle extras = new Bundle(8);
        extras.putString(channelParam, rpi.getTitle());
        String path = rpi.getPath();
        extras.putString(programParam, path != null ? ArrayUtils.encodeString(path) : "-");
        Assertions.assertNotNullValue(rpi.getCount());
        extras.putString(typeParam, "catchup");
        // Unlike the recording event, this one fills recordingAgeSec and leaves
        // programStartOffsetSec unset.
        extras.putLong(durationSecParam, rpi.getDuration());
        extras.putLong(recordingAgeSecParam, rpi.getRecordingAge());
        analytics.logEvent(recordingPlayEvent, extras);
    }
}
