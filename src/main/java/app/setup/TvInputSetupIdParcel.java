/*
 * Makes TvInputSetupId parcelable. writeToParcel writes the input ID and then both flags as ints,
 * and CREATOR reads them back in that same order to build a new instance.
 */
package app.setup;

import android.os.Parcel;
import android.os.Parcelable;

public final class TvInputSetupIdParcel extends TvInputSetupId {

    public static final Parcelable.Creator<TvInputSetupIdParcel> CREATOR =
            new Creator<TvInputSetupIdParcel>() {
                @Override
                public TvInputSetupIdParcel createFromParcel(Parcel in) {
                    // The reads must follow the write order exactly: the string, then
                    // fromTvInputService, then initialSetup; any int other than 1 reads as false.
                    return new TvInputSetupIdParcel(
                            in.readString(),
                            in.readInt() == 1,
                            in.readInt() == 1
                    );
                }

                @Override
                public TvInputSetupIdParcel[] newArray(int size) {
                    return new TvInputSetupIdParcel[size];
                }
            };

    public TvInputSetupIdParcel(String inputId, boolean fromTvInputService, boolean initialSetup) {
        super(inputId, fromTvInputService, initialSetup);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getInputId());
        dest.writeInt(isFromTvInputService() ? 1 : 0);
        dest.writeInt(isInitialSetup() ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }
}
