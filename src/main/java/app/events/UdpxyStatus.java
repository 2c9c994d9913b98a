/*
 * Abstract enabled-flag and url accessors, implemented by UdpxyChanged.
 */
package app.events;

public abstract class UdpxyStatus {

    public abstract boolean isEnabled();

    public abstract String getUrl();
}
