package tvinput;

/**
 * Provides a boolean.
 */
public abstract class BooleanProvider {
    /**
     * Subclasses supply the boolean; this class holds no state.
     */
    public abstract boolean getValue();
}
