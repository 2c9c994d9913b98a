/*
 * Pairs a device description with an app description for a start event, kept as given, and treats
 * the pair as one value for equality, hashing and printing.
 */
package app.events;

public final class AppStart extends SessionStartBase {

    public AppStart(DeviceInfo deviceInfo, AppInfo appInfo) {
        this.deviceInfo = deviceInfo;
        this.appInfo = appInfo;
    }

    @Override
    public final AppInfoBase getAppInfo() {
        return appInfo;
    }

    @Override
    public final DeviceInfoBase getDeviceInfo() {
        return deviceInfo;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // Accepts any SessionStartBase and reads the other side through its getters, so an equal
        // pair held by another subclass also matches.
        if (other instanceof SessionStartBase) {
            SessionStartBase that = (SessionStartBase) other;
            DeviceInfoBase thatDeviceInfo = that.getDeviceInfo();
            return deviceInfo.equals(thatDeviceInfo)
                && appInfo.equals(that.getAppInfo());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Hash is the seed xor the device hash, times 1000003, xor the app hash; the fields go in
        // a fixed order, so swapping the two steps changes the result.
        int h = 1000003;
        h ^= deviceInfo.hashCode();
        h *= 1000003;
        h ^= appInfo.hashCode();
        return h;
    }

    @Override
    public final String toString() {
        return "AppStart{"
            + "deviceInfo=" + deviceInfo + ", "
            + "appInfo=" + appInfo
            + "}";
    }

    public final DeviceInfoBase deviceInfo;
    public final AppInfoBase appInfo;
}
