/*
 * Immutable EpgResource returned by create, with equality and hashing computed over both the
 * resource and the settings.
 */
package epg;

public final class EpgResourceValue<T> extends EpgResource<T> {
	public final T resource;
	public final EpgSettingsBase settings;

	public EpgResourceValue(T resource, EpgSettingsBase settings) {
		// Only the resource is null-checked; the settings are stored as given.
		if (resource == null) {
			throw new NullPointerException("Null resource");
		}
		this.resource = resource;
		this.settings = settings;
	}

	@Override
	public final T getResource() {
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
		if (o instanceof EpgResource) {
			EpgResource<?> other = (EpgResource<?>) o;
			// Matches any EpgResource, whatever its class, when the resources and settings are
			// equal.
			return resource.equals(other.getResource()) && settings.equals(other.getSettings());
		}
		return false;
	}

	@Override
	public final int hashCode() {
		return (resource.hashCode() ^ 1000003) * 1000003 ^ settings.hashCode();
	}
}
