package tuples;

/**
 * Two values read as first and second.
 */
public abstract class BasePair<A, B> {

    public abstract A first();

    public abstract B second();
}
