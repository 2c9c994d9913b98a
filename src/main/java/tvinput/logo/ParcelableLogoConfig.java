/*
 * Makes the three logo settings flags parcelable, writing each as an int 1 or 0 in the order
 * install, prefer EPG, use for programs. The write order in writeToParcel and the read order in
 * createFromParcel must stay matched, since the values carry no tags.
 */
package tvinput.logo;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import by.rennelor.iptv4atv.tvinput.tvcontract.logo.LogosSettingsValue;

public final class ParcelableLogoConfig extends LogosSettingsValue {

    //region Parcelable
    public static final Parcelable.Creator<ParcelableLogoConfig> CREATOR = new Parcelable.Creator<ParcelableLogoConfig>() {
        @Override
        public ParcelableLogoConfig createFromParcel(Parcel in) {
            // Any value other than 1 reads as false.
            return new ParcelableLogoConfig(in.readInt() == 1, in.readInt() == 1, in.readInt() == 1);
        }

        @Override
        public ParcelableLogoConfig[] newArray(int size) {
            return new ParcelableLogoConfig[size];
        }
    };

    public ParcelableLogoConfig(boolean installChannelsLogo, boolean channelsLogoPreferEpg, boolean useChannelsLogoForPrograms) {
        super(installChannelsLogo, channelsLogoPreferEpg, useChannelsLogoForPrograms);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(installChannelsLogo ? 1 : 0);
        dest.writeInt(channelsLogoPreferEpg ? 1 : 0);
        dest.writeInt(useChannelsLogoForPrograms ? 1 : 0);
    }
    //endregion
}
