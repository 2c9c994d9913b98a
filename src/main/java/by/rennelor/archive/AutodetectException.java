/*
 * Checked exception raised when an archive's type cannot be identified.
 */
package by.rennelor.archive;

public class AutodetectException extends Exception {
    public AutodetectException() {
        super("Unable to identify archive type");
    }
}
