package app.rxsteps;

import io.reactivex.rxjava3.core.Completable;

import org.slf4j.Logger;

/**
 * Small steps that start Rx chains.
 */
public final class RxSteps {

    private RxSteps() {
    }

    /**
     * A step that completes at once and logs each subscription, so each (re)try of the chain it
     * leads shows in the log.
     */
    public static Completable leadingStep(final Logger logger) {
        return Completable.fromAction(() -> logger.trace("Starting a step"));
    }
}
