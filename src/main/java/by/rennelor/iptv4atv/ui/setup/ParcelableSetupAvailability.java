/*
 * Carries a setup-availability value, an initial-setup flag plus a SetupConfig, across an Android
 * Parcel. writeToParcel writes the flag as an int and then the config, and CREATOR reads them back
 * in that same order, so the two must change together.
 */
package by.rennelor.iptv4atv.ui.setup;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import by.rennelor.iptv4atv.ui.setup.configs.SetupConfig;

public final class ParcelableSetupAvailability extends SetupAvailabilityValue {

    public ParcelableSetupAvailability(boolean initialSetup, @NonNull SetupConfig setupConfig) {
        super(initialSetup, setupConfig);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The flag is stored as 1 for true and 0 for false, and createFromParcel treats only 1 as
        // true.
        dest.writeInt(isInitialSetup() ? 1 : 0);
        dest.writeParcelable(setupConfig(), flags);
    }

    public static final Parcelable.Creator<ParcelableSetupAvailability> CREATOR =
            new Parcelable.Creator<ParcelableSetupAvailability>() {
                @Override
                public ParcelableSetupAvailability createFromParcel(Parcel in) {
                    // If the parcel yields a null config, the superclass constructor throws
                    // NullPointerException.
                    return new ParcelableSetupAvailability(
                            in.readInt() == 1,
                            (SetupConfig) in.readParcelable(
                                    SetupGatewayActivity.SetupAvailability.class.getClassLoader()));
                }

                @Override
                public ParcelableSetupAvailability[] newArray(int size) {
                    return new ParcelableSetupAvailability[size];
                }
            };
}
