package app.debugview;

import io.reactivex.rxjava3.functions.Predicate;

/**
 * Passes volumes below 1.0 and the first volume at or above 1.0 that follows them.
 */
public final class VolumeDropFilter implements Predicate<Float> {

    public boolean wasBelow = false;

    @Override
    public boolean test(Float volume) {
        if (volume < 1f) {
            wasBelow = true;
            return true;
        }

        // The flag is reset after each value at or above 1, so for 0.5, 1, 1 the results are true,
        // true, false.
        boolean result = wasBelow;
        wasBelow = false;
        return result;
    }
}
