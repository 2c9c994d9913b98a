package app.playback2;

import app.playback.PlayerLoadController;

import qa.i_2;

import qh.j_2;

public final class Mapper implements j_2 {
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
                Long aLong = (Long) t1;
                if (owner.mediaSource != null) {

                    long currentPosition = owner.mediaSource.j();
                    long bufferedPosition = owner.mediaSource.g();
                    long totalBufferedDuration = owner.mediaSource.b();
                    long duration = owner.mediaSource.getDuration();

                    return new PlayerPosition(currentPosition, bufferedPosition, totalBufferedDuration, duration);
                } else {
                    return PlaybackTimes.DEFAULT;
                }
            }
            default: {
                Long aLong = (Long) t1;
                PlayerLoadController player = (owner.player != null) ? owner.player.eventHandler : null;

                return (player != null) ? ((i_2) player.state.h()).a() : owner.NO_INDEX;

            }
        }
    }
}
