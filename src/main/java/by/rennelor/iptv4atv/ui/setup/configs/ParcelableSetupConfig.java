/*
 * Android Parcelable form of the setup config. It adds no state to AbstractSetupConfig; it only
 * writes the four fields to a Parcel and rebuilds them in the same order. The enum fields travel
 * as their name() strings and are restored with valueOf, which throws IllegalArgumentException for
 * a name that no constant has.
 */
package by.rennelor.iptv4atv.ui.setup.configs;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.collect.ImmutableSet;

public final class ParcelableSetupConfig extends AbstractSetupConfig {

    public ParcelableSetupConfig(
        Requirements requireInputsSelector,
        LiveChannelsForceReason forceLiveChannelsTvApp,
        ImmutableSet<String> tvAppsIgnore,
        boolean fallbackToDirectSetup) {
        super(requireInputsSelector, forceLiveChannelsTvApp, tvAppsIgnore, fallbackToDirectSetup);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in CREATOR: two strings, a list, then an int.
        dest.writeString(requireInputsSelector().name());
        dest.writeString(forceLiveChannelsTvApp().name());
        // tvAppsIgnore is written as the list from asList() and rebuilt on read with ImmutableSet.copyOf.
        dest.writeList(tvAppsIgnore().asList());
        // Written as 1 or 0; on reading, only the value 1 maps back to true.
        dest.writeInt(fallbackToDirectSetup() ? 1 : 0);
    }

    /**
     * Each read consumes the next value in write order, so createFromParcel relies entirely on
     * writeToParcel's sequence.
     */
    public static final Parcelable.Creator<ParcelableSetupConfig> CREATOR = new Parcelable.Creator<ParcelableSetupConfig>() {
        @Override
        public ParcelableSetupConfig createFromParcel(Parcel parcel) {
            //noinspection unchecked
            return new ParcelableSetupConfig(
                Requirements.valueOf(parcel.readString()),
                LiveChannelsForceReason.valueOf(parcel.readString()),
                ImmutableSet.copyOf(parcel.readArrayList(String.class.getClassLoader())),
                parcel.readInt() == 1
            );
        }

        @Override
        public ParcelableSetupConfig[] newArray(int size) {
            return new ParcelableSetupConfig[size];
        }
    };
}
