/*
 * Immutable program value with a boolean flag plus identity, schedule, channel, text, ratings,
 * genres and content id, exposed through ProgramFlagBase. title, contentRatings and
 * canonicalGenres must be non-null at construction, while the two descriptions and contentId may
 * be null. equals and hashCode cover the same eleven fields in the same order.
 */
package app.tvcontent;

import android.media.tv.TvContentRating;

import com.google.common.collect.ImmutableList;

public final class ProgramFlagValue extends ProgramFlagBase {
	public final boolean isHighDefinition;
	public final long id;
	public final long startTimeUtcMillis;
	public final long endTimeUtcMillis;
	public final long channelId;
	public final String title;
	public final String shortDescription;
	public final String longDescription;
	public final ImmutableList<TvContentRating> contentRatings;
	public final ImmutableList<String> canonicalGenres;
	public final String contentId;

	/**
	 * Required arguments are checked in order: title, then contentRatings (reported as "rating"),
	 * then canonicalGenres. Any null among them throws NullPointerException; the other arguments
	 * are stored as given.
	 */
	public ProgramFlagValue(
			boolean isHighDefinition,
			long id,
			long startTimeUtcMillis,
			long endTimeUtcMillis,
			long channelId,
			String title,
			String shortDescription,
			String longDescription,
			ImmutableList<TvContentRating> contentRatings,
			ImmutableList<String> canonicalGenres,
			String contentId) {
		this.isHighDefinition = isHighDefinition;
		this.id = id;
		this.startTimeUtcMillis = startTimeUtcMillis;
		this.endTimeUtcMillis = endTimeUtcMillis;
		this.channelId = channelId;

		if (title == null) {
			throw new NullPointerException("Null title");
		} else {
			this.title = title;
			this.shortDescription = shortDescription;
			this.longDescription = longDescription;

			if (contentRatings == null) {
				throw new NullPointerException("Null rating");
			} else {
				this.contentRatings = contentRatings;

				if (canonicalGenres == null) {
					throw new NullPointerException("Null canonicalGenres");
				} else {
					this.canonicalGenres = canonicalGenres;
					this.contentId = contentId;
				}
			}
		}
	}

	/**
	 * Returns the flag stored from the isHighDefinition constructor argument.
	 */
	@Override
	public final boolean isRecordingProhibited() {
		return this.isHighDefinition;
	}

	@Override
	public final long getStartTimeUtcMillis() {
		return this.startTimeUtcMillis;
	}

	/**
	 * The flag, id and start time are read from the other object's fields, and the remaining
	 * values through its getters. Nullable strings match when both sides are null or when equals
	 * holds, and any mismatch ends in false.
	 */
	@Override
	public final boolean equals(Object o) {
		if (o == this) {
			return true;
		} else if (o instanceof ProgramFlagBase) {
			ProgramFlagBase general = (ProgramFlagBase) o;

			if (this.isHighDefinition == ((ProgramFlagValue) general).isHighDefinition) {
				ProgramFlagValue valueGeneral = (ProgramFlagValue) general;

				if (this.id == valueGeneral.id
						&& this.startTimeUtcMillis == valueGeneral.startTimeUtcMillis
						&& this.endTimeUtcMillis == general.getEndTimeUtcMillis()
						&& this.channelId == general.getChannelId()
						&& this.title.equals(general.getTitle())
						&& (
						this.shortDescription == null
								? general.getShortDescription() == null
								: this.shortDescription.equals(general.getShortDescription()))
						&& (
						this.longDescription == null
								? general.getLongDescription() == null
								: this.longDescription.equals(general.getLongDescription()))) {
					if (this.contentRatings.equals(general.getContentRatings())
							&& this.canonicalGenres.equals(general.getCanonicalGenres())) {
						// The result rests on contentId alone once every earlier field has
						// matched.
						return this.contentId == null
								? general.getContentId() == null
								: this.contentId.equals(general.getContentId());
					}
				}

				return false;
			}

			return false;
		} else {
			return false;
		}
	}

	@Override
	public final long getId() {
		return this.id;
	}

	@Override
	public final ImmutableList<String> getCanonicalGenres() {
		return this.canonicalGenres;
	}

	@Override
	public final long getChannelId() {
		return this.channelId;
	}

	/**
	 * Starts from the flag, hashed as 1231 for true and 1237 for false as Boolean.hashCode does.
	 * Each later field is then XOR-ed in and multiplied by 1000003, with null strings adding 0.
	 */
	@Override
	public final int hashCode() {
		int h = (1000003 ^ (this.isHighDefinition ? 1231 : 1237)) * 1000003;
		long id = this.id;
		// Longs fold their high word into the low word. A channelId of 7 has a high word of 0, so
		// it contributes 7.
		h = (h ^ (int) (id ^ id >>> 32)) * 1000003;
		id = this.startTimeUtcMillis;
		h = (h ^ (int) (id ^ id >>> 32)) * 1000003;
		id = this.endTimeUtcMillis;
		h = (h ^ (int) (id ^ id >>> 32)) * 1000003;
		id = this.channelId;
		h = (h ^ (int) (id ^ id >>> 32)) * 1000003;
		h = (h ^ this.title.hashCode()) * 1000003
				^ (this.shortDescription == null ? 0 : this.shortDescription.hashCode());
		h *= 1000003;
		h = (h ^ (this.longDescription == null ? 0 : this.longDescription.hashCode())) * 1000003;
		h = (h ^ this.contentRatings.hashCode()) * 1000003 ^ this.canonicalGenres.hashCode();
		h *= 1000003;
		return h ^ (this.contentId == null ? 0 : this.contentId.hashCode());
	}

	@Override
	public final long getEndTimeUtcMillis() {
		return this.endTimeUtcMillis;
	}

	@Override
	public final String getLongDescription() {
		return this.longDescription;
	}

	@Override
	public final String getContentId() {
		return this.contentId;
	}

	@Override
	public final ImmutableList<TvContentRating> getContentRatings() {
		return this.contentRatings;
	}

	@Override
	public final String getShortDescription() {
		return this.shortDescription;
	}

	@Override
	public final String getTitle() {
		return this.title;
	}
}
