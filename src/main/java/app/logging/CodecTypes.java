/*
 * Lists ExoPlayer's MIME type constants for four video and five audio formats.
 */
package app.logging;

import com.google.android.exoplayer2.util.MimeTypes;

/**
 * MIME types whose decoders a bug report lists.
 */
public final class CodecTypes {

    public static final String[] MIME_TYPES = {
            MimeTypes.VIDEO_H264,
            MimeTypes.VIDEO_H265,
            MimeTypes.VIDEO_MPEG2,
            MimeTypes.VIDEO_VP9,
            MimeTypes.AUDIO_AAC,
            MimeTypes.AUDIO_AC3,
            MimeTypes.AUDIO_E_AC3,
            MimeTypes.AUDIO_MPEG,
            MimeTypes.AUDIO_MPEG_L2
    };

    /**
     * The private constructor keeps the class from being instantiated.
     */
    private CodecTypes() {
    }
}
