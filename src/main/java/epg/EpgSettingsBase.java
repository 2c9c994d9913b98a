/*
 * Defines the EPG settings contract and the meaning of its sentinels: Integer.MAX_VALUE for no
 * time zone correction, "unspecified" for either encoding, and -1 for either load flag. The has
 * methods test for these sentinels. The require methods, isLoadLogo and isLoadCategoriesAsGenres
 * throw IllegalStateException when a value is unset. withDefaults fills each unset field through a
 * builder.
 */
package epg;

import android.os.Parcelable;
import android.text.TextUtils;

import com.google.common.base.Preconditions;

public abstract class EpgSettingsBase implements Parcelable {
	public abstract int getTimeZoneCorrectionMinValue();
	
	public abstract String getArchiveEncodingValue();
	
	public abstract String getJtvEncodingValue();
	
	public abstract int getLoadLogoValue();
	
	public abstract int getLoadCategoriesAsGenresValue();
	
	public static EpgSettings.EpgSettingsBuilder createBuilder(boolean withTimeZoneAndEncoding) {
		EpgSettings.EpgSettingsBuilder builder = new EpgSettings.EpgSettingsBuilder();
		// false starts every field at its sentinel; true starts them at the same values
		// withDefaults supplies.
		builder.setTimeZoneCorrectionMinValue(withTimeZoneAndEncoding ? 0 : Integer.MAX_VALUE);
		builder.archiveEncodingValue = withTimeZoneAndEncoding ? "cp866" : "unspecified";
		builder.jtvEncodingValue = withTimeZoneAndEncoding ? "cp1251" : "unspecified";
		builder.setLoadLogoValue(withTimeZoneAndEncoding ? 1 : -1);
		builder.setLoadCategoriesAsGenresValue(withTimeZoneAndEncoding ? 1 : -1);
		return builder;
	}
	
	public abstract EpgSettings.EpgSettingsBuilder toBuilder();
	
	public final boolean hasTimeZoneCorrectionValue() {
		return getTimeZoneCorrectionMinValue() != Integer.MAX_VALUE;
	}
	
	public final int requireTimeZoneCorrectionMinValue() {
		Preconditions.checkState(hasTimeZoneCorrectionValue());
		return getTimeZoneCorrectionMinValue();
	}
	
	public final boolean hasArchiveEncodingValue() {
		return !TextUtils.equals(getArchiveEncodingValue(), "unspecified");
	}
	
	public final String requireArchiveEncodingValue() {
		Preconditions.checkState(hasArchiveEncodingValue());
		return getArchiveEncodingValue();
	}
	
	public final boolean hasJtvEncodingValue() {
		return !TextUtils.equals(getJtvEncodingValue(), "unspecified");
	}
	
	public final String requireJtvEncodingValue() {
		Preconditions.checkState(hasJtvEncodingValue());
		return getJtvEncodingValue();
	}
	
	public final boolean isLoadLogo() {
		// Any value other than -1 and 1, such as 0, reads as false.
		Preconditions.checkState(getLoadLogoValue() != -1);
		return getLoadLogoValue() == 1;
	}
	
	public final boolean isLoadCategoriesAsGenres() {
		Preconditions.checkState(getLoadCategoriesAsGenresValue() != -1);
		return getLoadCategoriesAsGenresValue() == 1;
	}
	
	public final boolean isIncomplete() {
		return !hasTimeZoneCorrectionValue() || !hasArchiveEncodingValue() || !hasJtvEncodingValue()
				|| getLoadLogoValue() == -1 || getLoadCategoriesAsGenresValue() == -1;
	}
	
	/**
	 * Example: createBuilder(false).build() is incomplete in all five fields, so every branch runs
	 * and the result equals createBuilder(true).build(). A complete object is returned unchanged.
	 */
	public final EpgSettingsBase withDefaults() {
		if (!isIncomplete()) {
			return this;
		}
		
		// toBuilder marks all int flags as set, so build succeeds once both encodings are
		// non-null.
		EpgSettings.EpgSettingsBuilder builder = toBuilder();
		
		if (!hasTimeZoneCorrectionValue()) {
			builder.setTimeZoneCorrectionMinValue(0);
		}
		
		if (!hasArchiveEncodingValue()) {
			builder.archiveEncodingValue = "cp866";
		}
		
		if (!hasJtvEncodingValue()) {
			builder.jtvEncodingValue = "cp1251";
		}
		
		if (getLoadLogoValue() == -1) {
			builder.setLoadLogoValue(1);
		}
		
		if (getLoadCategoriesAsGenresValue() == -1) {
			builder.setLoadCategoriesAsGenresValue(1);
		}
		
		return builder.build();
	}
	
	public static abstract class SettingsBuilderBase {
	}
}
