package app.events;

/**
 * Abstract device and app description sent once a session starts. AppStart compares against any
 * subclass.
 */
public abstract class SessionStartBase {

    public abstract AppInfoBase getAppInfo();

    public abstract DeviceInfoBase getDeviceInfo();

    /**
     * Abstract app version and build number, implemented by AppInfo.
     */
    public abstract static class AppInfoBase {

        public abstract int getAppBuildNumber();

        public abstract String getAppVersion();
    }

    /**
     * Abstract device name, maker, model, keyboard flag and navigation, implemented by DeviceInfo.
     */
    public abstract static class DeviceInfoBase {

        public abstract String getDevice();

        public abstract boolean hasKeyboard();

        public abstract String getManufacturer();

        public abstract String getModel();

        public abstract String getNavigation();
    }
}
