/*
 * Concrete settings class produced by EpgSettingsBuilder. It is written to a Parcel as three ints
 * and two strings.
 */
package epg;

import android.os.Parcel;
import android.os.Parcelable;

public final class EpgSettingsParcelable extends EpgSettings {
	public EpgSettingsParcelable(int timeZoneCorrectionMinValue, int loadLogoValue, int loadCategoriesAsGenresValue,
			String archiveEncodingValue, String jtvEncodingValue) {
		super(timeZoneCorrectionMinValue, loadLogoValue, loadCategoriesAsGenresValue, archiveEncodingValue,
				jtvEncodingValue);
	}
	
	public static final Parcelable.Creator<EpgSettingsParcelable> CREATOR = new Parcelable.Creator<EpgSettingsParcelable>() {
		@Override
		public EpgSettingsParcelable createFromParcel(Parcel in) {
			// Fields are read in the order writeToParcel writes them (time zone, archive encoding,
			// jtv encoding, logo, categories), which differs from the constructor's argument
			// order. Changing only one side would scramble the values.
			int timeZoneCorrectionMinValue = in.readInt();
			String archiveEncodingValue = in.readString();
			String jtvEncodingValue = in.readString();
			int loadLogoValue = in.readInt();
			int loadCategoriesAsGenresValue = in.readInt();
			return new EpgSettingsParcelable(timeZoneCorrectionMinValue, loadLogoValue, loadCategoriesAsGenresValue,
					archiveEncodingValue, jtvEncodingValue);
		}
		
		@Override
		public EpgSettingsParcelable[] newArray(int size) {
			return new EpgSettingsParcelable[size];
		}
	};

	@Override
	public final int describeContents() {
		return 0;
	}
	
	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		// This write order must stay in step with createFromParcel.
		dest.writeInt(timeZoneCorrectionMinValue);
		dest.writeString(archiveEncodingValue);
		dest.writeString(jtvEncodingValue);
		dest.writeInt(loadLogoValue);
		dest.writeInt(loadCategoriesAsGenresValue);
	}
}
