/*
 * Immutable description of the device: its name, manufacturer, model, keyboard flag and navigation
 * text. It compares with any DeviceInfoBase through that type's getters. hashCode folds all five
 * fields in a fixed order, so equal values hash alike.
 */
package app.events;

import app.events.SessionStartBase.DeviceInfoBase;

public final class DeviceInfo extends DeviceInfoBase {

    /**
     * Parameters map in order to device, manufacturer, model, hasKeyboard and navigation, and each
     * is stored as given.
     */
    public DeviceInfo(
            String deviceName,
            String makers,
            String modelNumber,
            boolean isKb,
            String nav) {
        this.device = deviceName;
        this.manufacturer = makers;
        this.model = modelNumber;
        this.hasKeyboard = isKb;
        this.navigation = nav;
    }

    @Override
    public final String getDevice() {
        return device;
    }

    @Override
    public final boolean hasKeyboard() {
        return hasKeyboard;
    }

    @Override
    public final String getManufacturer() {
        return manufacturer;
    }

    @Override
    public final String getModel() {
        return model;
    }

    @Override
    public final String getNavigation() {
        return navigation;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other instanceof DeviceInfoBase) {
            DeviceInfoBase that = (DeviceInfoBase) other;
            String thatDeviceName = that.getDevice();
            // The five fields are compared in the same order they are hashed, and the && chain
            // stops at the first field that differs.
            return device.equals(thatDeviceName)
                && manufacturer.equals(that.getManufacturer())
                && model.equals(that.getModel())
                && hasKeyboard == that.hasKeyboard()
                && navigation.equals(that.getNavigation());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Each step xors one field into h and multiplies by 1000003 before the next, so the result
        // depends on field order. The keyboard flag enters as 1231 for true or 1237 for false, as
        // Boolean.hashCode does.
        int h = 1000003;
        h ^= device.hashCode();
        h *= 1000003;
        h ^= manufacturer.hashCode();
        h *= 1000003;
        h ^= model.hashCode();
        h *= 1000003;
        h ^= hasKeyboard ? 1231 : 1237;
        h *= 1000003;
        h ^= navigation.hashCode();
        return h;
    }

    @Override
    public final String toString() {
        return "DeviceInfo{"
            + "device=" + device + ", "
            + "manufacturer=" + manufacturer + ", "
            + "model=" + model + ", "
            + "hasKeyboard=" + hasKeyboard + ", "
            + "navigation=" + navigation
            + "}";
    }

    public final String device;
    public final String manufacturer;
    public final String model;
    public final boolean hasKeyboard;
    public final String navigation;
}
