/*
 * Checked exception with a fixed message for unsupported video; it carries no data.
 */
package by.rennelor.iptv4atv.tvinput.service.exceptions;

public class UnsupportedVideoException extends Exception {
    public UnsupportedVideoException() {
        super("Unsupported video");
    }
}
