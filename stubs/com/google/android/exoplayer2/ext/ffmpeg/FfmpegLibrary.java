// Stand-in for FfmpegLibrary of ExoPlayer's FFmpeg extension
// (com.google.android.exoplayer2.ext.ffmpeg), which no registry serves: it is built from source
// together with its native library. As in the extension, the FFmpeg decoders are available only
// when the native library ffmpegJNI can be loaded; the version is then read from it.
package com.google.android.exoplayer2.ext.ffmpeg;

import com.google.android.exoplayer2.ExoPlayerLibraryInfo;
import com.google.android.exoplayer2.util.LibraryLoader;

public final class FfmpegLibrary {

    static {
        ExoPlayerLibraryInfo.registerModule("goog.exo.ffmpeg");
    }

    private static final LibraryLoader LOADER = new LibraryLoader("ffmpegJNI") {
        @Override
        protected void loadLibrary(String name) {
            System.loadLibrary(name);
        }
    };

    private FfmpegLibrary() {
    }

    /** Whether the native library could be loaded. */
    public static boolean isAvailable() {
        return LOADER.isAvailable();
    }

    /** The FFmpeg version of the native library, or null when it is not available. */
    public static String getVersion() {
        return isAvailable() ? ffmpegGetVersion() : null;
    }

    private static native String ffmpegGetVersion();
}
