/*
 * Read-only view of a network connection as NetworkInfo reports it: coarse and detailed state,
 * type and subtype names, extra info, failure reason, and the availability, failover and roaming
 * flags.
 */
package app.events;

import android.net.NetworkInfo;

/**
 * Abstract android.net.NetworkInfo values. NetworkStatus compares against any subclass.
 */
public abstract class NetworkStatusBase {

    public abstract NetworkInfo.DetailedState getDetailedState();

    public abstract String getExtraInfo();

    public abstract String getFailReason();

    public abstract boolean isAvailable();

    public abstract boolean isFailover();

    public abstract boolean isRoaming();

    public abstract NetworkInfo.State getState();

    public abstract String getSubTypeName();

    public abstract String getTypeName();
}
