/*
 * Checked exception for a failed programs update; it carries a fixed message and keeps the given
 * exception as its cause.
 */
package by.rennelor.iptv4atv.tvinput.tvcontract.programs;

public class ProgramsUpdateException extends Exception {

    public ProgramsUpdateException(Exception cause) {
        super("Failed to update programs");
        initCause(cause);
    }
}
