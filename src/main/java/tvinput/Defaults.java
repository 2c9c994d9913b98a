/*
 * Class whose static initializer creates and then drops one instance of itself when the class is
 * first initialized.
 */
package tvinput;

public final class Defaults {

    static {
        new Defaults();
    }
}
