/*
 * Subclasses supply the text through getValue; callers depend only on this abstract type.
 */
package tvinput;

/**
 * Provides String.
 */
public abstract class StringProvider {
    public abstract String getValue();
}
