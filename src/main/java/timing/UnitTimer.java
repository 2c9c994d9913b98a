package timing;

import java.util.concurrent.TimeUnit;

/**
 * A timer that counts in one time unit.
 */
public final class UnitTimer {

    public final TimeUnit unit;

    public UnitTimer(TimeUnit unit) {
        this.unit = unit;
    }
}
