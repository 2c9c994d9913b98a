/*
 * Holds five EPG settings values immutably and gives them value equality, hashing and a text form.
 * Its nested builder collects the values, tracks which int fields were set, and produces an
 * EpgSettingsParcelable. Sentinels such as Integer.MAX_VALUE, -1 and "unspecified" are ordinary
 * values here; only EpgSettingsBase gives them meaning.
 */
package epg;

public abstract class EpgSettings extends EpgSettingsBase {
	public final int timeZoneCorrectionMinValue;
	public final String archiveEncodingValue;
	public final String jtvEncodingValue;
	public final int loadLogoValue;
	public final int loadCategoriesAsGenresValue;

	public EpgSettings(int timeZoneCorrectionMinValue, int loadLogoValue, int loadCategoriesAsGenresValue,
			String archiveEncodingValue, String jtvEncodingValue) {
		this.timeZoneCorrectionMinValue = timeZoneCorrectionMinValue;
		// Both encodings must be non-null; the int fields accept any value, including the
		// sentinels.
		if (archiveEncodingValue == null) {
			throw new NullPointerException("Null archiveEncodingValue");
		}
		this.archiveEncodingValue = archiveEncodingValue;
		if (jtvEncodingValue == null) {
			throw new NullPointerException("Null jtvEncodingValue");
		}
		this.jtvEncodingValue = jtvEncodingValue;
		this.loadLogoValue = loadLogoValue;
		this.loadCategoriesAsGenresValue = loadCategoriesAsGenresValue;
	}

	@Override
	public final int getTimeZoneCorrectionMinValue() {
		return timeZoneCorrectionMinValue;
	}

	@Override
	public final String getArchiveEncodingValue() {
		return archiveEncodingValue;
	}

	@Override
	public final String getJtvEncodingValue() {
		return jtvEncodingValue;
	}

	@Override
	public final int getLoadLogoValue() {
		return loadLogoValue;
	}

	@Override
	public final int getLoadCategoriesAsGenresValue() {
		return loadCategoriesAsGenresValue;
	}

	@Override
	public final EpgSettingsBuilder toBuilder() {
		return new EpgSettingsBuilder(this);
	}

	@Override
	public final boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		// Compares against any EpgSettingsBase through its getters, so objects of different
		// subclasses are equal when all five values match.
		if (o instanceof EpgSettingsBase) {
			EpgSettingsBase other = (EpgSettingsBase) o;
			return timeZoneCorrectionMinValue == other.getTimeZoneCorrectionMinValue()
					&& archiveEncodingValue.equals(other.getArchiveEncodingValue())
					&& jtvEncodingValue.equals(other.getJtvEncodingValue())
					&& loadLogoValue == other.getLoadLogoValue()
					&& loadCategoriesAsGenresValue == other.getLoadCategoriesAsGenresValue();
		}
		return false;
	}

	@Override
	public final int hashCode() {
		// Folds the five values in field order: each step multiplies the running total by 1000003
		// and XORs in the next value, the same scheme the resource holders use.
		return ((((timeZoneCorrectionMinValue ^ 1000003) * 1000003 ^ archiveEncodingValue.hashCode()) * 1000003
				^ jtvEncodingValue.hashCode()) * 1000003 ^ loadLogoValue) * 1000003 ^ loadCategoriesAsGenresValue;
	}

	@Override
	public final String toString() {
		return "EpgSettings{timeZoneCorrectionMinValue=" + timeZoneCorrectionMinValue
				+ ", archiveEncodingValue=" + archiveEncodingValue
				+ ", jtvEncodingValue=" + jtvEncodingValue
				+ ", loadLogoValue=" + loadLogoValue
				+ ", loadCategoriesAsGenresValue=" + loadCategoriesAsGenresValue + "}";
	}

	/**
	 * Mutable builder. Ints default to 0 and strings to null, so the ints are tracked by setFlags
	 * while a string counts as set once it is non-null.
	 */
	public static final class EpgSettingsBuilder extends SettingsBuilderBase {
		public int timeZoneCorrectionMinValue;
		public String archiveEncodingValue;
		public String jtvEncodingValue;
		public int loadLogoValue;
		public int loadCategoriesAsGenresValue;
		// Bit 1: time zone correction set, bit 2: load logo set, bit 4: load categories as genres set.
		public byte setFlags;

		public EpgSettingsBuilder() {
		}

		public EpgSettingsBuilder(EpgSettingsBase source) {
			timeZoneCorrectionMinValue = source.getTimeZoneCorrectionMinValue();
			archiveEncodingValue = source.getArchiveEncodingValue();
			jtvEncodingValue = source.getJtvEncodingValue();
			loadLogoValue = source.getLoadLogoValue();
			loadCategoriesAsGenresValue = source.getLoadCategoriesAsGenresValue();
			// A copy of existing settings marks all three int fields as set, so build on an
			// unchanged copy of an EpgSettings succeeds.
			setFlags = 7;
		}

		public final EpgSettingsParcelable build() {
			// 7 means all three int flags are set; both strings must also be non-null.
			if (setFlags == 7) {
				String archiveEncodingValue = this.archiveEncodingValue;
				if (archiveEncodingValue != null) {
					String jtvEncodingValue = this.jtvEncodingValue;
					if (jtvEncodingValue != null) {
						return new EpgSettingsParcelable(timeZoneCorrectionMinValue, loadLogoValue,
								loadCategoriesAsGenresValue, archiveEncodingValue, jtvEncodingValue);
					}
				}
			}
			// Otherwise every missing field is listed. Example: new
			// EpgSettingsBuilder().setLoadLogoValue(true).build() has setFlags 2 and both strings
			// null, so the message names timeZoneCorrectionMinValue, archiveEncodingValue,
			// jtvEncodingValue and loadCategoriesAsGenresValue.
			StringBuilder missing = new StringBuilder();
			if ((setFlags & 1) == 0) {
				missing.append(" timeZoneCorrectionMinValue");
			}
			if (this.archiveEncodingValue == null) {
				missing.append(" archiveEncodingValue");
			}
			if (this.jtvEncodingValue == null) {
				missing.append(" jtvEncodingValue");
			}
			if ((setFlags & 2) == 0) {
				missing.append(" loadLogoValue");
			}
			if ((setFlags & 4) == 0) {
				missing.append(" loadCategoriesAsGenresValue");
			}
			throw new IllegalStateException("Missing required properties:" + missing);
		}

		public final EpgSettingsBuilder setLoadCategoriesAsGenresValue(int value) {
			loadCategoriesAsGenresValue = value;
			// Bit 4 is set even when the value is the -1 sentinel, so an unspecified flag still
			// counts as provided to build.
			setFlags |= 4;
			return this;
		}

		public final EpgSettingsBuilder setLoadLogoValue(int value) {
			loadLogoValue = value;
			setFlags |= 2;
			return this;
		}

		/** The flag as a value: 1 for true, 0 for false. */
		public final EpgSettingsBuilder setLoadCategoriesAsGenresValue(boolean value) {
			return setLoadCategoriesAsGenresValue(value ? 1 : 0);
		}

		public final EpgSettingsBuilder setLoadLogoValue(boolean value) {
			return setLoadLogoValue(value ? 1 : 0);
		}

		public final EpgSettingsBuilder setTimeZoneCorrectionMinValue(int value) {
			timeZoneCorrectionMinValue = value;
			setFlags |= 1;
			return this;
		}

		/**
		 * The string setters touch no flag; passing null makes the field count as missing again at
		 * build.
		 */
		public final EpgSettingsBuilder setArchiveEncodingValue(String value) {
			archiveEncodingValue = value;
			return this;
		}

		public final EpgSettingsBuilder setJtvEncodingValue(String value) {
			jtvEncodingValue = value;
			return this;
		}
	}
}
