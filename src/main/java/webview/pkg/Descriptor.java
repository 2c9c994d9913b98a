/*
 * Abstract type with no members of its own, holding only an empty nested abstract class.
 */
package webview.pkg;

public abstract class Descriptor {

    public abstract static class Base {
    }
}
