/*
 * Logs each StreamInfoBase item from the shared event stream to Firebase Analytics as a
 * stream-info event. The stream type, the key and three track counts go into one bundle, under
 * parameter names read from string resources once in the constructor. Stream errors go to
 * EventsHelper.processor.
 */
package app.analytics3;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import by.rennelor.soltedor.R;

import com.google.firebase.analytics.FirebaseAnalytics;

import analytics.EventSubscriber;
import analytics.EventsHelper;
import app.events.StreamInfoBase;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.core.Observable;

/**
 * Reports {@link StreamInfoBase} events to Firebase.
 */
public final class StreamInfoReporter implements EventSubscriber {

    public final FirebaseAnalytics analytics;

    public final String streamInfoEvent;
    public final String streamTypeParam;
    public final String streamUrlParam;
    public final String videoTracksCountParam;
    public final String audioTracksCountParam;
    public final String subtitlesTracksCountParam;

    public StreamInfoReporter(Context context, FirebaseAnalytics analytics) {
        this.analytics = analytics;

        streamInfoEvent = context.getString(R.string.fb_stream_info_event);
        streamTypeParam = context.getString(R.string.fb_stream_type_param);
        streamUrlParam = context.getString(R.string.fb_stream_url_param);
        videoTracksCountParam = context.getString(R.string.fb_tv_session_stream_video_tracks_count_param);
        audioTracksCountParam = context.getString(R.string.fb_tv_session_stream_audio_tracks_count_param);
        subtitlesTracksCountParam = context.getString(R.string.fb_tv_session_stream_subtitles_tracks_count_param);
    }

    @Override
    public <T> void subscribe(@NonNull Observable<T> step) {
        // createEmitter narrows the stream to StreamInfoBase items before each one is turned into
        // a bundle.
        step
                .<StreamInfoBase>compose(EventsHelper.createEmitter(StreamInfoBase.class))
                .subscribe(
                        this::streamInfoEvent,
                        EventsHelper.processor,
                        Functions.EMPTY_ACTION
                );
    }

    private void streamInfoEvent(@NonNull StreamInfoBase streamInfo) {

        // Only five values are put below, so the capacity of 7 leaves room to spare.
        Bundle extra = new Bundle(7);

        boolean isIptv = streamInfo.isIptv();

        // isIptv true logs the type as "iptv"; false logs it as "web".
        extra.putString(streamTypeParam, isIptv ? "iptv" : "web");

        // The URL parameter is filled from hackKey, stored as returned.
        extra.putString(streamUrlParam, streamInfo.hackKey());

        // hackValue is called once for each of the three counts, which are read from its video,
        // audio and subtitle methods.
        extra.putInt(videoTracksCountParam, streamInfo.hackValue().video());
        extra.putInt(audioTracksCountParam, streamInfo.hackValue().audio());
        extra.putInt(subtitlesTracksCountParam, streamInfo.hackValue().subtitle());

        analytics.logEvent(streamInfoEvent, extra);
    }
}
