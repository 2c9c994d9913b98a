/*
 * Subclasses supply the value through getValue; callers depend only on this abstract type.
 */
package tvinput;

/**
 * Provides int.
 */
public abstract class IntProvider {
    public abstract int getValue();
}
