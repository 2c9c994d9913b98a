package epg;

import okhttp3.CacheControl;

public final class EpgDefaults {
	/**
	 * Refers to the same instance as CacheControl.FORCE_NETWORK; nothing is copied.
	 */
	public static final CacheControl DEFAULT_SETTINGS =
			CacheControl.FORCE_NETWORK;
}
