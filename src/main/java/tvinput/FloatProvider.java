package tvinput;

/**
 * Provides a float.
 */
public abstract class FloatProvider {
    /**
     * Subclasses supply the float; this class enforces no range.
     */
    public abstract float getValue();
}
