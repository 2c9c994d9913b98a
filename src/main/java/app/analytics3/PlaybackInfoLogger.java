/*
 * Logs playback details for channels. The constructor resolves from string resources one event
 * name, two identifying parameter keys, seven media-format parameter keys and a fallback label.
 * Subscribe sends each root event passing the ChannelState filter to a CallbackDispatcher with
 * code 15. All these values are public final fields, fixed once the constructor returns.
 */
package app.analytics3;

import android.content.Context;

import app.tvinput.ChannelState;
import app.dispatch.CallbackDispatcher;

import analytics.EventSubscriber;
import analytics.EventsHelper;

import by.rennelor.soltedor.R;

import com.google.firebase.analytics.FirebaseAnalytics;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.internal.functions.Functions;

public final class PlaybackInfoLogger implements EventSubscriber {

    public final FirebaseAnalytics analytics;
    public final String playbackInfoEvent;
    /**
     * Keys identifying the stream URL and the channel title that the playback details belong to.
     */
    public final String infoUrlParam;
    public final String infoChannelTitleParam;

    /**
     * Keys for the video size and aspect, the audio channels, rate and language, and the subtitle
     * language, each from its own resource.
     */
    public final String videoWidthParam;
    public final String videoHeightParam;
    public final String pixelAspectRatioParam;
    public final String audioChannelsParam;
    public final String audioSampleRateParam;
    public final String audioLanguageParam;
    public final String subtitlesLanguageParam;

    /**
     * Text from the a_label_unknown resource, held alongside the keys; nothing in this class
     * writes it into a bundle itself.
     */
    public final String unknownLabel;

    public PlaybackInfoLogger(Context context, FirebaseAnalytics analytics) {
        this.analytics = analytics;
        playbackInfoEvent = context.getString(R.string.fb_playback_info_event);
        infoUrlParam = context.getString(R.string.fb_tv_session_playback_info_url_param);
        infoChannelTitleParam = context.getString(R.string.fb_tv_session_playback_info_channel_title_param);

        videoWidthParam = context.getString(R.string.fb_tv_session_playback_info_video_width_param);
        videoHeightParam = context.getString(R.string.fb_tv_session_playback_info_video_height_param);
        pixelAspectRatioParam = context.getString(R.string.fb_tv_session_playback_info_video_pixel_aspect_ratio_param);
        audioChannelsParam = context.getString(R.string.fb_tv_session_playback_info_audio_channels_param);
        audioSampleRateParam = context.getString(R.string.fb_tv_session_playback_info_audio_sample_rate_param);
        audioLanguageParam = context.getString(R.string.fb_tv_session_playback_info_audio_language_param);
        subtitlesLanguageParam = context.getString(R.string.fb_tv_session_playback_info_subtitles_language_param);

        unknownLabel = context.getString(R.string.a_label_unknown);
    }

    @Override
    public final <T> void subscribe(Observable<T> root) {
        // Only the channel state events pass.
        Observable<T> sources =
                root.filter(EventsHelper.isInstance(ChannelState.class));
        // The Disposable is dropped, and errors go to EventsHelper.ERROR_HANDLER.
        sources.subscribe(new CallbackDispatcher(this, 15), EventsHelper.ERROR_HANDLER, Functions.EMPTY_ACTION);
    }
}
