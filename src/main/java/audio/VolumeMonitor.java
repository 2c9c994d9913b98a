/*
 * Watches the device's music volume and audio state through system broadcasts. volumeChanges is a
 * shared stream: its receiver is registered when the first subscriber arrives and unregistered
 * when the last one leaves, and repeated equal levels are dropped. The listener API works apart
 * from that stream. One receiver is created for the first registered listener and removed once
 * none are left, guarded by the monitor lock.
 */
package audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.functions.Cancellable;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Music stream volume of the device: volumeChanges emits the current level on subscription and
 * again each time the system reports a volume change.
 */
public final class VolumeMonitor {

    public static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";

    public final Context context;
    public final AudioManager audioManager;
    public final Observable<Integer> volumeChanges;

    public VolumeMonitor(Context context) {
        // The application context is kept so that receivers registered here do not hold on to a
        // shorter-lived context.
        this.context = context.getApplicationContext();
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.volumeChanges = Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final ObservableEmitter<Integer> emitter) {
                final BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context c, Intent intent) {
                        emitter.onNext(getVolume());
                    }
                };
                // The receiver is registered before the first level is read, so a change right
                // after the read still arrives.
                VolumeMonitor.this.context.registerReceiver(receiver, new IntentFilter(VOLUME_CHANGED_ACTION));
                emitter.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() {
                        VolumeMonitor.this.context.unregisterReceiver(receiver);
                    }
                });
                // Because share does not replay, only the subscriber that starts the stream gets
                // this first level; later subscribers see only the changes after they join.
                emitter.onNext(getVolume());
            }
        }).distinctUntilChanged().share();
    }

    public int getVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /** Told the device's ringer mode and audio mode (AudioManager.RINGER_MODE_*, MODE_*). */
    public interface AudioListener {
        void onAudioState(int ringerMode, int audioMode);
    }

    /**
     * Copy-on-write lets the receiver iterate without the lock while register and unregister
     * change the list.
     */
    public final CopyOnWriteArrayList<AudioListener> audioListeners = new CopyOnWriteArrayList<>();

    public BroadcastReceiver audioReceiver;

    /**
     * Tells the listener the current audio state now, and again on every ringer mode or volume
     * change (the audio mode is read again then) until it is unregistered.
     */
    public synchronized void register(AudioListener listener) {
        audioListeners.add(listener);
        if (audioReceiver == null) {
            audioReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    for (AudioListener each : audioListeners) {
                        each.onAudioState(audioManager.getRingerMode(), audioManager.getMode());
                    }
                }
            };
            IntentFilter filter = new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);
            filter.addAction(VOLUME_CHANGED_ACTION);
            context.registerReceiver(audioReceiver, filter);
        }
        // The first call runs right away under the lock; a listener registered twice sits in the
        // list twice and is told each change twice.
        listener.onAudioState(audioManager.getRingerMode(), audioManager.getMode());
    }

    public synchronized void unregister(AudioListener listener) {
        audioListeners.remove(listener);
        // The receiver is removed only when the last listener leaves; unregistering an unknown
        // listener changes nothing.
        if (audioListeners.isEmpty() && audioReceiver != null) {
            context.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
    }
}
