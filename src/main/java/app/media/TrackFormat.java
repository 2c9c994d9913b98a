/*
 * Describes a track's video size and audio languages, with a mutable builder that starts empty or
 * is seeded from an existing format.
 */
package app.media;

import com.google.common.collect.ImmutableSet;

/**
 * Video and audio track properties.
 */
public interface TrackFormat {

  static final String[] SUPPORTED_KEYS = new String[]{
      // video
      "video_width", "video_height",
      // audio
      "audio_language"
  };

  int getVideoWidth();

  int getVideoHeight();

  ImmutableSet<String> getAudioLanguage();

  final class TrackFormatBuilder {

    /**
     * Dimensions start at -1 and the language set starts empty until they are assigned or copied.
     */
    public int videoWidth = -1;
    public int videoHeight = -1;
    public ImmutableSet<String> audioLanguage = ImmutableSet.of();

    public TrackFormatBuilder() {
    }

    public TrackFormatBuilder(TrackFormat copy) {
      this.videoWidth = copy.getVideoWidth();
      this.videoHeight = copy.getVideoHeight();
      this.audioLanguage = copy.getAudioLanguage();
    }
  }
}
