package app.tvinput.tasks;

import app.playback.TrackInfo;

import com.google.android.exoplayer2.Format;
import com.google.common.base.Function;

/**
 * Labels for lists shown to the user; kind 7 labels a player track by its label or language and
 * its sample MIME type, for example "eng (audio/mp4a-latm)".
 */
public final class LabelFunction implements Function<Object, String> {

    public final int kind;

    public LabelFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public String apply(Object input) {
        switch (kind) {
            case 7: {
                Format format = ((TrackInfo) input).getFormat();
                String name = format.label != null ? format.label
                        : format.language != null ? format.language : "und";
                return format.sampleMimeType != null ? name + " (" + format.sampleMimeType + ")" : name;
            }
            default:
                throw new IllegalStateException("Unknown label kind: " + kind);
        }
    }
}
