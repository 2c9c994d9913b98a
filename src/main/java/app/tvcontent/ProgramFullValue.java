/*
 * Immutable value carrying video width and height, audio languages, a boolean flag, identity,
 * schedule, channel, text, ratings, genres and content id, exposed through Bookmark's getters.
 * audioLanguages, title, contentRatings and canonicalGenres are required at construction; the two
 * descriptions and contentId may be null. equals and hashCode cover all fourteen fields in the
 * same order, so the two must change together.
 */
package app.tvcontent;

import android.media.tv.TvContentRating;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

public final class ProgramFullValue extends Bookmark {
	public final int width;
	public final int height;
	public final ImmutableSet<String> audioLanguages;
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
	 * Null checks run in order: audioLanguages, then title, then contentRatings (message
	 * "rating"), then canonicalGenres. The first null among them throws NullPointerException.
	 */
	public ProgramFullValue(int width,
							int height,
							ImmutableSet<String> audioLanguages,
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
		this.width = width;
		this.height = height;

		if (audioLanguages == null) {
			throw new NullPointerException("Null audioLanguages");
		} else {
			this.audioLanguages = audioLanguages;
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
	}

	/**
	 * Returns the flag stored from the isHighDefinition argument.
	 */
	@Override
	public final boolean isRecordingProhibited() {
		return this.isHighDefinition;
	}

	@Override
	public final int getHeight() {
		return this.height;
	}

	@Override
	public final ImmutableSet<String> getAudioLanguages() {
		return this.audioLanguages;
	}

	@Override
	public final int getWidth() {
		return this.width;
	}

	@Override
	public final long getStartTimeUtcMillis() {
		return this.startTimeUtcMillis;
	}

	/**
	 * The first group covers width, height, audio languages, the flag, id, the times, the channel
	 * and the title. It is followed by the descriptions, then ratings and genres, then contentId.
	 * Any group that differs falls through to false.
	 */
	@Override
	public final boolean equals(Object o) {
		if (o == this) {
			return true;
		} else if (o instanceof Bookmark) {
			Bookmark playbackProgram = (Bookmark) o;

			if (this.width == ((ProgramFullValue) playbackProgram).width) {
				ProgramFullValue playbackValue = (ProgramFullValue) playbackProgram;

				if (this.height == playbackValue.height
						&& this.audioLanguages.equals(playbackValue.audioLanguages)
						&& this.isHighDefinition == playbackValue.isHighDefinition
						&& this.id == playbackValue.id
						&& this.startTimeUtcMillis == playbackValue.startTimeUtcMillis
						&& this.endTimeUtcMillis == playbackProgram.getEndTimeUtcMillis()
						&& this.channelId == playbackProgram.getChannelId()
						&& this.title.equals(playbackProgram.getTitle())) {
					// Each description matches when both sides are null, or when String.equals
					// holds.
					if ((
							this.shortDescription == null
									? playbackProgram.getShortDescription() == null
									: this.shortDescription.equals(playbackProgram.getShortDescription()))
							&& (
									this.longDescription == null
											? playbackProgram.getLongDescription() == null
											: this.longDescription.equals(playbackProgram.getLongDescription()))) {
						if (this.contentRatings.equals(playbackProgram.getContentRatings())
								&& this.canonicalGenres.equals(playbackProgram.getCanonicalGenres())) {
							// A null contentId here matches only a null contentId on the other
							// side.
							if (this.contentId == null) {
								return playbackProgram.getContentId() == null;
							}

							return this.contentId.equals(playbackProgram.getContentId());
						}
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
	 * Mixes width, height, audioLanguages, the flag, the folded longs and then the text,
	 * collection and contentId hashes, multiplying by 1000003 between steps. Null strings count as
	 * 0.
	 */
	@Override
	public final int hashCode() {
		int h = ((this.width ^ 1000003) * 1000003 ^ this.height) * 1000003;
		h = (h ^ this.audioLanguages.hashCode()) * 1000003;
		// The flag adds 1231 when true and 1237 when false, the same values Boolean.hashCode uses.
		h = (h ^ (this.isHighDefinition ? 1231 : 1237)) * 1000003;
		long id = this.id;
		// Longs are reduced to an int as (int) (v ^ v >>> 32). For 1L << 32 this gives 1, because
		// the high word 1 lands on a low word of 0.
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
