/*
 * Final subclass of DataStore that declares no members and inherits all its behaviour from the
 * base.
 */
package work.impl;

public final class DefaultDataStore extends DataStore {
}
