/*
 * RxJava function that turns a Long tick into a reading from its PlayerStateListener owner: in
 * mode 0 a snapshot of playback positions, in any other mode the bytes allocated by the player's
 * allocator.
 */
package app.playback2;

import app.playback.PlayerLoadController;

import com.google.android.exoplayer2.upstream.DefaultAllocator;

import io.reactivex.rxjava3.functions.Function;

public final class Mapper implements Function {
    public final int mode;
    public final PlayerStateListener owner;

    public Mapper(PlayerStateListener owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public Object apply(Object t1) {
        switch (mode) {
            case 0: {
                // The tick value is not used, but the cast throws ClassCastException on any
                // non-Long input.
                Long aLong = (Long) t1;
                if (owner.mediaSource != null) {

                    long currentPosition = owner.mediaSource.getCurrentPosition();
                    long bufferedPosition = owner.mediaSource.getBufferedPosition();
                    long totalBufferedDuration = owner.mediaSource.getTotalBufferedDuration();
                    long duration = owner.mediaSource.getDuration();

                    return new PlayerPosition(currentPosition, bufferedPosition, totalBufferedDuration, duration);
                } else {
                    // With no media source yet, the shared PlaybackTimes.DEFAULT is emitted
                    // instead of a new snapshot.
                    return PlaybackTimes.DEFAULT;
                }
            }
            default: {
                Long aLong = (Long) t1;
                PlayerLoadController player = (owner.player != null) ? owner.player.eventHandler : null;

                // Falls back to owner.NO_INDEX when the player or its eventHandler is null; the
                // cast assumes the load control's allocator is a DefaultAllocator and throws
                // ClassCastException otherwise.
                return (player != null) ? ((DefaultAllocator) player.loadControl.getAllocator()).getTotalBytesAllocated() : owner.NO_INDEX;

            }
        }
    }
}
