package app.events;

import com.google.common.base.Preconditions;

public abstract class PairFactory {

    public abstract String getFirst();

    public abstract String getSecond();

    /**
     * Only first is checked for null. second is passed to ScreenView as given.
     */
    public static ScreenView create(String first, String second) {
        Preconditions.checkNotNull(first);
        return new ScreenView(first, second);
    }
}
