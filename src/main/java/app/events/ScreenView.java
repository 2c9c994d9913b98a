/*
 * Immutable screen-view event that holds a required screen name and an optional screen class. It
 * exposes them through PairFactory's getFirst and getSecond, and create is a static shortcut for
 * the constructor. equals compares against any PairFactory by way of those two accessors.
 */
package app.events;

public final class ScreenView extends PairFactory {
    /**
     * The pair order is the reverse of the constructor's: getFirst returns screenClass and
     * getSecond returns screenName.
     */
    public String getFirst() { return screenClass; }
    public String getSecond() { return screenName; }

    /** The name of the screen being viewed. */
    private final String screenName;

    /** The class of the screen being viewed. */
    private final String screenClass;

    /** Same as the constructor. */
    public static ScreenView create(String screenName, String screenClass) {
        return new ScreenView(screenName, screenClass);
    }

    /**
     * screenName must be non-null or a NullPointerException is thrown; screenClass may be null and
     * is handled null-safely in equals and hashCode.
     */
    public ScreenView(String screenName, String screenClass) {
        if (screenName == null) {
            throw new NullPointerException("Null screenName");
        }
        this.screenName = screenName;
        this.screenClass = screenClass;
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof PairFactory) {
            PairFactory that = (PairFactory) o;
            // screenName is compared with getSecond() and screenClass with getFirst(), following
            // the accessor mapping above.
            return this.screenName.equals(that.getSecond())
                    && (this.screenClass == null ? that.getFirst() == null : this.screenClass.equals(that.getFirst()));
        }
        return false;
    }

    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= this.screenName.hashCode();
        h *= 1000003;
        h ^= (this.screenClass == null) ? 0 : this.screenClass.hashCode();
        return h;
    }

    public String toString() {
        return "ScreenView{"
                + "screenName=" + screenName + ", "
                + "screenClass=" + screenClass
                + "}";
    }
}
