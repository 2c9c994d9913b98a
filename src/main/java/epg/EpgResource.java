/*
 * Pairs a non-null resource, such as a Uri, with EPG settings. create wraps both in
 * EpgResourceValue, and toString passes Uri resources through UriMasker.maskUri before printing
 * them.
 */
package epg;

import android.net.Uri;
import fileaccess.UriMasker;

public abstract class EpgResource<T> {
	public static EpgResourceValue<?> create(Object resource, EpgSettingsBase settings) {
		// Null settings become createBuilder(false).build(), which has every field at its
		// unspecified sentinel.
		if (settings == null) {
			settings = EpgSettingsBase.createBuilder(false).build();
		}
		
		return new EpgResourceValue<>(resource, settings);
	}
	
	public abstract T getResource();

	/**
	 * The resource, under the name the install flow reads it by.
	 */
	public final T source() {
		return getResource();
	}
	
	public abstract EpgSettingsBase getSettings();
	
	@Override public final String toString() {
		T resource = getResource();
		String text = resource instanceof Uri ? UriMasker.maskUri((Uri) resource).toString() : resource.toString();
		
		return "EpgResource{resource=" + text + ", " +
				"settings=" + getSettings() +
				"}";
	}
}
