package playback.loadcontrol;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.upstream.DefaultAllocator;


/**
 * Forwards all load-control calls to a wrapped instance built from the same parameters, and keeps
 * those parameters readable.
 */
public final class BufferedLoadControl extends LoadControlDelegate {

    public final DefaultAllocator allocator;
    public final int bufferForPlaybackMs;
    public final int bufferForPlaybackAfterRebufferMs;
    public final int maxBufferMs;
    public final int targetBufferBytes;

    public BufferedLoadControl(@Nullable DefaultAllocator allocator, int minBufferMs, int maxBufferMs, int bufferForPlaybackMs, int bufferForPlaybackAfterRebufferMs, int maxBufferBytes) {

        super(createDefaultLoadControl(
                allocator,
                minBufferMs,
                maxBufferMs,
                bufferForPlaybackMs,
                bufferForPlaybackAfterRebufferMs,
                maxBufferBytes
        ));

        // With no allocator given, this falls back to whatever the wrapped control reports through
        // getAllocator(), cast to DefaultAllocator.
        this.allocator = allocator != null ? allocator : (DefaultAllocator) getAllocator();
        this.maxBufferMs = maxBufferMs;
        // maxBufferBytes is stored as the byte target; DynamicLoadControl treats -1 as no target.
        this.targetBufferBytes = maxBufferBytes;
        this.bufferForPlaybackMs = bufferForPlaybackMs;
        this.bufferForPlaybackAfterRebufferMs = bufferForPlaybackAfterRebufferMs;
    }

    // Validates the buffer durations before the wrapped load control is built.
    private static DefaultLoadControl createDefaultLoadControl(@Nullable DefaultAllocator allocator, int minBufferMs, int maxBufferMs,
            int bufferForPlaybackMs, int bufferForPlaybackAfterRebufferMs, int maxBufferBytes) {
        // The builder checks each value against its bound: 0, then both playback thresholds, then
        // minBufferMs, then maxBufferMs.
        return new DefaultLoadControl.Builder()
                .setAllocator(allocator == null ? new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE) : allocator)
                .setBufferDurationsMs(
                minBufferMs,
                maxBufferMs,
                bufferForPlaybackMs,
                bufferForPlaybackAfterRebufferMs)
                .setTargetBufferBytes(maxBufferBytes)
                .build();
    }
}
