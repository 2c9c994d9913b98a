package tvinput;

import analytics.Analytics;

import io.reactivex.rxjava3.core.Observable;

import player.settings.PlayerSettings;
import prefs.store.CachedPreference;

/**
 * The playback settings as a session's track manager follows them.
 */
public final class PlaybackSettingsSource {

    private PlaybackSettingsSource() {
    }

    /**
     * The current player settings first, then every change of them.
     */
    public static Observable<PlaybackSettings> observePlaybackSettings() {
        CachedPreference<PlayerSettings> preference = Analytics.instance.component.getPlayerSettingsStore().preference;
        return preference.asObservable().map(PlaybackSettings::new);
    }

    /** The aspect ratio forced on video: 0 keeps the stream's own, any other scale mode is 16:9. */
    public static final class PlaybackSettings {

        public final float aspectRatio;

        public PlaybackSettings(PlayerSettings settings) {
            this.aspectRatio = settings.getScaleMode() == 0 ? 0.0f : 16.0f / 9;
        }
    }
}
