/*
 * Immutable value holding a stream's video size and its set of audio languages, exposed as an
 * EpgInfoPublisher.Source.
 */
package app.tvinput;

import com.google.common.collect.ImmutableSet;
import tuning.VideoSize;

public final class MediaInfoValue extends EpgInfoPublisher.Source {

    public final VideoSize videoSize;
    public final ImmutableSet<String> audioLanguages;

    public MediaInfoValue(VideoSize videoSize, ImmutableSet<String> audioLanguages) {
        this.videoSize = videoSize;
        // audioLanguages must be non-null and is checked here; videoSize is stored as given.
        if (audioLanguages == null) {
            throw new NullPointerException("Null audioLanguages");
        }
        this.audioLanguages = audioLanguages;
    }

    @Override
    public final VideoSize getVideoSize() {
        return videoSize;
    }

    @Override
    public final ImmutableSet<String> getAudioLanguages() {
        return audioLanguages;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Compares against any Source through its getters. ImmutableSet equality ignores order, so
        // the same languages listed in another order still match.
        if (obj instanceof EpgInfoPublisher.Source) {
            EpgInfoPublisher.Source that = (EpgInfoPublisher.Source) obj;
            return videoSize.equals(that.getVideoSize()) && audioLanguages.equals(that.getAudioLanguages());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The set's hash is the sum of its element hashes and so ignores order, which keeps it
        // consistent with equals.
        return (videoSize.hashCode() ^ 1000003) * 1000003 ^ audioLanguages.hashCode();
    }

    @Override
    public final String toString() {
        return "MediaInfo{videoSize=" + videoSize + ", audioLanguages=" + audioLanguages + "}";
    }
}
