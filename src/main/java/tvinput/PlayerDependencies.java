package tvinput;

import io.reactivex.rxjava3.core.ObservableTransformer;

/** What a session player needs from outside: the thread its subscriptions observe on. */
public interface PlayerDependencies {

    /** Moves the observed stream onto the player's thread. */
    <T> ObservableTransformer<T, T> scheduler();
}
