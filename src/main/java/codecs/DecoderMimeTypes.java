package codecs;

import com.google.android.exoplayer2.util.MimeTypes;

/**
 * MIME types of the video decoders that are probed for tunneled playback.
 */
public final class DecoderMimeTypes {

    public static final String[] MIME_TYPES = {MimeTypes.VIDEO_H264};

    private DecoderMimeTypes() {
    }
}
