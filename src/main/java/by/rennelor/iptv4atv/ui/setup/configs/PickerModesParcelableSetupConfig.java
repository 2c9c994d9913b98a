/*
 * Parcelable form of ResourceSelectorConfigValue that writes a modes list and two int flags to a
 * Parcel and reads them back in the same order. It adds no state of its own beyond what the
 * superclass constructor receives.
 */
package by.rennelor.iptv4atv.ui.setup.configs;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.collect.ImmutableList;

public final class PickerModesParcelableSetupConfig extends ResourceSelectorConfigValue {

    public PickerModesParcelableSetupConfig(ImmutableList<PickerMode> modes, boolean storeContentCopy, boolean useEmbeddedPicker) {
        super(modes, storeContentCopy, useEmbeddedPicker);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Writes the list first, then convertToFileUri, then storeContentCopy. On reading, CREATOR
        // passes the first int as the constructor's storeContentCopy argument and the second int
        // as its useEmbeddedPicker argument.
        dest.writeList(modes);
        // Each flag is written as 1 or 0; the read side maps only the value 1 to true.
        dest.writeInt(convertToFileUri ? 1 : 0);
        dest.writeInt(storeContentCopy ? 1 : 0);
    }

    public static final Parcelable.Creator<PickerModesParcelableSetupConfig> CREATOR = new Parcelable.Creator<PickerModesParcelableSetupConfig>() {
        // Reads the modes list with PickerMode's class loader, then both flags in write order. The
        // list is passed through ImmutableList.copyOf.
        @Override
        public PickerModesParcelableSetupConfig createFromParcel(Parcel parcel) {
            //noinspection unchecked
            return new PickerModesParcelableSetupConfig(
                ImmutableList.copyOf(parcel.readArrayList(PickerMode.class.getClassLoader())),
                parcel.readInt() == 1,
                parcel.readInt() == 1
            );
        }

        @Override
        public PickerModesParcelableSetupConfig[] newArray(int size) {
            return new PickerModesParcelableSetupConfig[size];
        }
    };
}
