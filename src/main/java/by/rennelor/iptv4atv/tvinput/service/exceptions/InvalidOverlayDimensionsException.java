/*
 * Checked exception with a fixed message for invalid overlay dimensions; it carries no data.
 */
package by.rennelor.iptv4atv.tvinput.service.exceptions;

public final class InvalidOverlayDimensionsException extends Exception {

    public InvalidOverlayDimensionsException() {
        super("Invalid overlay dimensions");
    }
}
