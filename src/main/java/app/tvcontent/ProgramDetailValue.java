/*
 * Immutable value holding a program's video width and height, audio language set, identity,
 * schedule, channel, text, ratings, genres and content id, all exposed through the
 * BrowsableChannel getters. The constructor rejects null for audioLanguages, title, contentRatings
 * and canonicalGenres. shortDescription, longDescription and contentId may be null. equals and
 * hashCode read the same thirteen fields in the same order, so a field added to one must be added
 * to the other.
 */
package app.tvcontent;

import android.media.tv.TvContentRating;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

public final class ProgramDetailValue extends BrowsableChannel {
	public final int width;
	public final int height;
	public final ImmutableSet<String> audioLanguages;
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
	 * Each required argument is checked just before it is stored, and a null one throws
	 * NullPointerException naming it; for contentRatings the message says "rating" instead. The
	 * collections are kept as the references passed in.
	 */
	public ProgramDetailValue(
			int width,
			int height,
			ImmutableSet<String> audioLanguages,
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
	 * Compares this object's fields with the other side's, reading some values directly from its
	 * fields and the rest through its getters. Primitives use == and objects use equals; the
	 * nested ifs reach false as soon as one group of fields differs.
	 */
	@Override
	public final boolean equals(Object o) {
		if (o == this) {
			return true;
		} else if (o instanceof BrowsableChannel) {
			BrowsableChannel details = (BrowsableChannel) o;

			if (this.width == ((ProgramDetailValue) details).width) {
				ProgramDetailValue valueDetails = (ProgramDetailValue) details;

				if (this.height == valueDetails.height
						&& this.audioLanguages.equals(valueDetails.audioLanguages)
						&& this.id == valueDetails.id
						&& this.startTimeUtcMillis == valueDetails.startTimeUtcMillis
						&& this.endTimeUtcMillis == details.getEndTimeUtcMillis()
						&& this.channelId == details.getChannelId()
						&& this.title.equals(details.getTitle())) {
					// A null description on this side matches only a null on the other side;
					// otherwise String.equals decides.
					if ((this.shortDescription == null
							? details.getShortDescription() == null
							: this.shortDescription.equals(details.getShortDescription()))
							&& (
									this.longDescription == null
											? details.getLongDescription() == null
											: this.longDescription.equals(details.getLongDescription()))) {
						if (this.contentRatings.equals(details.getContentRatings())
								&& this.canonicalGenres.equals(details.getCanonicalGenres())) {
							// contentId follows the same null rule: null matches null, anything
							// else goes to equals.
							if (this.contentId == null) {
								return details.getContentId() == null;
							}

							return this.contentId.equals(details.getContentId());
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
	 * Mixes the fields in with multiplier 1000003, XOR-ing each value in before multiplying. It
	 * covers exactly the fields equals compares, so equal objects get equal hashes.
	 */
	@Override
	public final int hashCode() {
		int h = (this.width ^ 1000003) * 1000003 ^ this.height;
		h = (h * 1000003 ^ this.audioLanguages.hashCode()) * 1000003;
		long id = this.id;
		// Each long is folded to an int by XOR-ing its high 32 bits into its low ones, as
		// Long.hashCode does. For id = (1L << 32) | 5, the high word 1 XOR the low word 5 gives 4.
		h = (h ^ (int) (id ^ id >>> 32)) * 1000003;
		id = this.startTimeUtcMillis;
		h = (h ^ (int) (id ^ id >>> 32)) * 1000003;
		id = this.endTimeUtcMillis;
		h = (h ^ (int) (id ^ id >>> 32)) * 1000003;
		id = this.channelId;
		h = (h ^ (int) (id ^ id >>> 32)) * 1000003;
		// The nullable strings contribute 0 when null, instead of calling hashCode on them.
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
