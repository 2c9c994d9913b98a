package playback.loadcontrol;

import androidx.annotation.Nullable;

import qa.i_2;

import app.dispatch3.g_2;

/**
 * Forwards all load-control calls to a wrapped instance built from the same parameters, and keeps
 * those parameters readable.
 */
public final class BufferedLoadControl extends LoadControlDelegate {

    public final i_2 allocator;
    public final int bufferForPlaybackMs;
    public final int bufferForPlaybackAfterRebufferMs;
    public final int maxBufferMs;
    public final int targetBufferBytes;

    public BufferedLoadControl(@Nullable i_2 allocator, int minBufferMs, int maxBufferMs, int bufferForPlaybackMs, int bufferForPlaybackAfterRebufferMs, int maxBufferBytes) {

        super(createDefaultLoadControl(
                allocator,
                minBufferMs,
                maxBufferMs,
                bufferForPlaybackMs,
                bufferForPlaybackAfterRebufferMs,
                maxBufferBytes
        ));

        // With no allocator given, this falls back to whatever the wrapped control reports through
        // h(), cast to i_2.
        this.allocator = allocator != null ? allocator : (i_2) h();
        this.maxBufferMs = maxBufferMs;
        // maxBufferBytes is stored as the byte target; DynamicLoadControl treats -1 as no target.
        this.targetBufferBytes = maxBufferBytes;
        this.bufferForPlaybackMs = bufferForPlaybackMs;
        this.bufferForPlaybackAfterRebufferMs = bufferForPlaybackAfterRebufferMs;
    }

    // Validates the buffer durations before the wrapped load control is built.
    private static g_2 createDefaultLoadControl(@Nullable i_2 allocator, int minBufferMs, int maxBufferMs,
            int bufferForPlaybackMs, int bufferForPlaybackAfterRebufferMs, int maxBufferBytes) {
        g_2.j("bufferForPlaybackMs", bufferForPlaybackMs, 0, "0");
        g_2.j("bufferForPlaybackAfterRebufferMs", bufferForPlaybackAfterRebufferMs, 0, "0");
        // Each call pairs a value with the bound it is checked against: 0, then both playback
        // thresholds, then minBufferMs, then maxBufferMs.
        g_2.j("minBufferMs", minBufferMs, bufferForPlaybackMs, "bufferForPlaybackMs");
        g_2.j("minBufferMs", minBufferMs, bufferForPlaybackAfterRebufferMs, "bufferForPlaybackAfterRebufferMs");
        g_2.j("maxBufferMs", maxBufferMs, minBufferMs, "minBufferMs");
        return new g_2(
                allocator == null ? new i_2() : allocator,
                minBufferMs,
                maxBufferMs,
                bufferForPlaybackMs,
                bufferForPlaybackAfterRebufferMs,
                maxBufferBytes
        );
    }
}
