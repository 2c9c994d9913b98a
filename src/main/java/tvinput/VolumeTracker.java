package tvinput;

import android.media.AudioManager;

import audio.VolumeMonitor;

import io.reactivex.rxjava3.subjects.BehaviorSubject;

import sessions.SessionPlayer;

/**
 * The audio state a TV session follows: the stream volumes the system sets on the session
 * (volumes), the device's ringer mode (ringerModes) and whether the device is in a voice audio
 * mode, as in a call or a voice chat (audioModes, true then). It is one of the session's
 * listeners and registered with the device's audio source; the session undoes both on release
 * and completes the subjects.
 */
public final class VolumeTracker implements SessionPlayer, VolumeMonitor.AudioListener {

    public final BehaviorSubject<Float> volumes = BehaviorSubject.create();
    public final BehaviorSubject<Integer> ringerModes = BehaviorSubject.create();
    public final BehaviorSubject<Boolean> audioModes = BehaviorSubject.create();

    public VolumeMonitor audioSource;
    public BaseTvSession session;

    public VolumeTracker(VolumeMonitor audioSource, BaseTvSession session) {
        this.audioSource = audioSource;
        this.session = session;
        BaseTvSession.addListener(this, session.sessionListeners);
        audioSource.register(this);
    }

    @Override
    public void onVolume(float volume) {
        volumes.onNext(volume);
    }

    @Override
    public void onAudioState(int ringerMode, int audioMode) {
        ringerModes.onNext(ringerMode);
        audioModes.onNext(audioMode == AudioManager.MODE_IN_CALL || audioMode == AudioManager.MODE_IN_COMMUNICATION);
    }
}
