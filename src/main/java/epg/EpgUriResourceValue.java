/*
 * Holds a non-null Uri and non-null settings for the parcelable Uri entry, and compares and hashes
 * on both values.
 */
package epg;

import android.net.Uri;

public abstract class EpgUriResourceValue extends EpgUriResource {
	public final Uri resource;
	public final EpgSettingsBase settings;

	public EpgUriResourceValue(Uri resource, EpgSettingsBase settings) {
		if (resource == null) {
			throw new NullPointerException("Null resource");
		}
		this.resource = resource;
		// Unlike EpgResourceValue, the settings are required here, so entries built through this
		// class never reach EpgResource.create with null settings.
		if (settings == null) {
			throw new NullPointerException("Null settings");
		}
		this.settings = settings;
	}

	@Override
	public final Uri getUri() {
		return resource;
	}

	@Override
	public final EpgSettingsBase getSettings() {
		return settings;
	}

	@Override
	public final boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		// Checks any EpgUriResource through its getters, so subclasses compare by value.
		if (o instanceof EpgUriResource) {
			EpgUriResource other = (EpgUriResource) o;
			return resource.equals(other.getUri()) && settings.equals(other.getSettings());
		}
		return false;
	}

	@Override
	public final int hashCode() {
		return (resource.hashCode() ^ 1000003) * 1000003 ^ settings.hashCode();
	}

	@Override
	public final String toString() {
		return "EpgUriResourceParcelable{resource=" + resource + ", settings=" + settings + "}";
	}
}
