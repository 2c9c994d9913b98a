/*
 * Checked exception signalling that the app instance id is unknown.
 */
package by.rennelor.iptv4atv.ui.billing;

public final class AppInstanceIsUnknownException extends Exception {

    public AppInstanceIsUnknownException() {
        super("App instance id is unknown");
    }
}
