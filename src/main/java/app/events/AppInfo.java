/*
 * Immutable value holding the app version text and build number, fixed by the constructor. It
 * compares equal to any AppInfoBase whose getters return the same two values.
 */
package app.events;

import app.events.SessionStartBase.AppInfoBase;

public final class AppInfo extends AppInfoBase {

    /**
     * Both final fields are set from constants here, so every AppInfo instance equals every other
     * and they all share one hash.
     */
    public AppInfo() {
        appVersion = "0.5.4.0 (2787)";
        appBuildNumber = 2787;
    }

    @Override
    public final int getAppBuildNumber() {
        return appBuildNumber;
    }

    @Override
    public final String getAppVersion() {
        return appVersion;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other instanceof AppInfoBase) {
            AppInfoBase that = (AppInfoBase) other;
            String thatAppVersion = that.getAppVersion();
            return appVersion.equals(thatAppVersion)
                && appBuildNumber == that.getAppBuildNumber();
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Hash is the seed xor the version hash, multiplied by 1000003, then xor the build number,
        // so instances that are equal give equal hashes.
        int h = 1000003;
        h ^= appVersion.hashCode();
        h *= 1000003;
        h ^= appBuildNumber;
        return h;
    }

    @Override
    public final String toString() {
        return "AppInfo{"
            + "appVersion=" + appVersion + ", "
            + "appBuildNumber=" + appBuildNumber
            + "}";
    }

    public final String appVersion;
    public final int appBuildNumber;
}
