package epg;

public final class EpgDefaults {
	/**
	 * Refers to the same instance as sj.e_2.n; nothing is copied.
	 */
	public static final sj.e_2 DEFAULT_SETTINGS =
			sj.e_2.n;
}
