/*
 * Pairs a name with an array of Descriptor values; the constructor stores both as given, with no
 * null check or copy.
 */
package webview.pkg;

public final class NamedSignatures {

    public final String name;

    public final Descriptor[] signatures;

    public NamedSignatures(final String name, final Descriptor[] signatures) {
        this.name = name;
        this.signatures = signatures;
    }
}
