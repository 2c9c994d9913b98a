/*
 * Checked exception signalling that the app instance id was not registered.
 */
package by.rennelor.iptv4atv.ui.billing;

public final class AppInstanceWasNotRegisteredException extends Exception {

    public AppInstanceWasNotRegisteredException() {
        super("App instance id was not registered");
    }
}
