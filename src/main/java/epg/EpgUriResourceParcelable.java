/*
 * Parcelable form of a Uri paired with its settings, used by EpgUriResource to store lists in a
 * Bundle.
 */
package epg;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public final class EpgUriResourceParcelable extends EpgUriResourceValue {
	public EpgUriResourceParcelable(Uri resource, EpgSettingsBase settings) {
		super(resource, settings);
	}
	
	public static final Parcelable.Creator<EpgUriResourceParcelable> CREATOR = new Parcelable.Creator<EpgUriResourceParcelable>() {
		@Override
		public EpgUriResourceParcelable createFromParcel(Parcel in) {
			// Reads the Uri first and then the settings, matching writeToParcel. Both reads use
			// this package's class loader so the settings subclass can be resolved.
			return new EpgUriResourceParcelable(in.readParcelable(EpgUriResource.class.getClassLoader()),
					in.readParcelable(EpgUriResource.class.getClassLoader()));
		}
		
		@Override
		public EpgUriResourceParcelable[] newArray(int size) {
			return new EpgUriResourceParcelable[size];
		}
	};

	@Override
	public final int describeContents() {
		return 0;
	}
	
	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(resource, flags);
		dest.writeParcelable(settings, flags);
	}
}
