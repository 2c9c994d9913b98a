package app.tvinput;

import com.jakewharton.rxrelay3.PublishRelay;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.ObservableTransformer;
import io.reactivex.rxjava3.core.Scheduler;

import tvinput.PlayerDependencies;

/**
 * Relays the state changes of a TV session. A session publishes RELEASE once it has let go of
 * its player, overlay and service. The session chain also takes the player's thread from it.
 */
public final class GuideStore implements PlayerDependencies {

    public final PublishRelay<State> states = PublishRelay.create();

    /** Player state is touched on the main thread only. */
    @Override
    public <T> ObservableTransformer<T, T> scheduler() {
        return upstream -> upstream.observeOn(AndroidSchedulers.mainThread());
    }

    /** The player's thread as a scheduler, for session work that subscribes on it. */
    public Scheduler thread() {
        return AndroidSchedulers.mainThread();
    }

    public enum State {
        RELEASE
    }
}
