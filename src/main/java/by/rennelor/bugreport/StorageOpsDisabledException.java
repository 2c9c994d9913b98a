/*
 * Checked exception with the fixed message "No bucket" and no cause.
 */
package by.rennelor.bugreport;

public final class StorageOpsDisabledException extends Exception {
    public StorageOpsDisabledException() {
        super("No bucket");
    }
}
