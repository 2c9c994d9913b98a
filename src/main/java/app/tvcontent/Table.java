/*
 * Marker interface with no members, implemented by TableDefinition.
 */
package app.tvcontent;

public interface Table<T> {
}
