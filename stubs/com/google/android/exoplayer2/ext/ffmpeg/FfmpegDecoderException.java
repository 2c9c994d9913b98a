// Stand-in for FfmpegDecoderException of ExoPlayer's FFmpeg extension, which no registry serves
// (see FfmpegLibrary): the error an FFmpeg decoder reports.
package com.google.android.exoplayer2.ext.ffmpeg;

import com.google.android.exoplayer2.decoder.DecoderException;

public final class FfmpegDecoderException extends DecoderException {

    FfmpegDecoderException(String message) {
        super(message);
    }

    FfmpegDecoderException(String message, Throwable cause) {
        super(message, cause);
    }
}
