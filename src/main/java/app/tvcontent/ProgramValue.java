/*
 * Immutable preview-program value with identity, schedule, channel, text, ratings, genres and
 * content id. It adds a version number, duration, searchable flag, weight, poster and thumbnail
 * URIs and a review rating style, all exposed through PreviewProgram. Only title, contentRatings
 * and canonicalGenres are null-checked at construction; the descriptions, contentId and both URIs
 * may be null. equals and hashCode cover all seventeen fields in declaration order.
 */
package app.tvcontent;

import android.media.tv.TvContentRating;
import android.net.Uri;

import com.google.common.collect.ImmutableList;

public final class ProgramValue extends PreviewProgram {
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
	public final int versionNumber;
	public final long durationMillis;
	public final boolean searchable;
	public final int weight;
	public final Uri posterArtUri;
	public final Uri thumbnailUri;
	public final int reviewRatingStyle;

	/**
	 * title, contentRatings (message "rating") and canonicalGenres throw NullPointerException when
	 * null. durationMillis is stored as passed and is not computed from the start and end times.
	 */
	public ProgramValue(
			long id,
			long startTimeUtcMillis,
			long endTimeUtcMillis,
			long channelId,
			String title,
			String shortDescription,
			String longDescription,
			ImmutableList<TvContentRating> contentRatings,
			ImmutableList<String> canonicalGenres,
			String contentId,
			int versionNumber,
			long durationMillis,
			boolean searchable,
			int weight,
			Uri posterArtUri,
			Uri thumbnailUri,
			int reviewRatingStyle) {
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
					this.versionNumber = versionNumber;
					this.durationMillis = durationMillis;
					this.searchable = searchable;
					this.weight = weight;
					this.posterArtUri = posterArtUri;
					this.thumbnailUri = thumbnailUri;
					this.reviewRatingStyle = reviewRatingStyle;
				}
			}
		}
	}

	@Override
	public final long getStartTimeUtcMillis() {
		return this.startTimeUtcMillis;
	}

	/**
	 * id is compared first. The rest sit in one && chain, so evaluation stops at the first
	 * mismatch. The two descriptions, contentId and both URIs match when both sides are null or
	 * when equals holds.
	 */
	@Override
	public final boolean equals(Object o) {
		if (o == this) {
			return true;
		} else if (o instanceof PreviewProgram) {
			PreviewProgram program = (PreviewProgram) o;

			if (this.id == ((ProgramValue) program).id) {
				ProgramValue preview = (ProgramValue) program;

				if (this.startTimeUtcMillis == preview.startTimeUtcMillis
						&& this.endTimeUtcMillis == program.getEndTimeUtcMillis()
						&& this.channelId == program.getChannelId()
						&& this.title.equals(program.getTitle())
						&& (
								this.shortDescription == null
										? program.getShortDescription() == null
										: this.shortDescription.equals(program.getShortDescription()))
						&& (
								this.longDescription == null
										? program.getLongDescription() == null
										: this.longDescription.equals(program.getLongDescription()))
						&& this.contentRatings.equals(program.getContentRatings())
						&& this.canonicalGenres.equals(program.getCanonicalGenres())
						&& (
								this.contentId == null
										? program.getContentId() == null
										: this.contentId.equals(program.getContentId()))
						&& this.versionNumber == program.getVersionNumber()
						&& this.durationMillis == program.getDurationMillis()
						&& this.searchable == program.isSearchable()
						&& this.weight == program.getWeight()
						&& (
								this.posterArtUri == null
										? program.getPosterArtUri() == null
										: this.posterArtUri.equals(program.getPosterArtUri()))
						&& (
								this.thumbnailUri == null
										? program.getThumbnailUri() == null
										: this.thumbnailUri.equals(program.getThumbnailUri()))
						&& this.reviewRatingStyle == program.getReviewRatingStyle()) {
					return true;
				}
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
	 * Starts from the folded id and mixes each later field in declaration order, multiplying by
	 * 1000003 between steps. Null strings and URIs add 0.
	 */
	@Override
	public final int hashCode() {
		long id = this.id;
		// The id is folded as (int) (id ^ id >>> 32); an id of 42 has a high word of 0 and
		// contributes 42.
		int h = (1000003 ^ (int) (id ^ id >>> 32)) * 1000003;
		long mark = this.startTimeUtcMillis;
		h = (h ^ (int) (mark ^ mark >>> 32)) * 1000003;
		mark = this.endTimeUtcMillis;
		h = (h ^ (int) (mark ^ mark >>> 32)) * 1000003;
		mark = this.channelId;
		h = (h ^ (int) (mark ^ mark >>> 32)) * 1000003;
		h = (h ^ this.title.hashCode()) * 1000003
				^ (this.shortDescription == null ? 0 : this.shortDescription.hashCode());
		h *= 1000003;
		h = (h ^ (this.longDescription == null ? 0 : this.longDescription.hashCode())) * 1000003;
		h = (h ^ this.contentRatings.hashCode()) * 1000003 ^ this.canonicalGenres.hashCode();
		h *= 1000003;
		h = (h ^ (this.contentId == null ? 0 : this.contentId.hashCode())) * 1000003 ^ this.versionNumber;
		h *= 1000003;
		mark = this.durationMillis;
		// The folded duration, the searchable flag as 1231 or 1237, and the weight are mixed in
		// turn, each separated by a multiply by 1000003.
		h = ((h ^ (int) (mark ^ mark >>> 32)) * 1000003
				^ (this.searchable ? 1231 : 1237))
						* 1000003
				^ this.weight;
		h *= 1000003;
		h = (h ^ (this.posterArtUri == null ? 0 : this.posterArtUri.hashCode())) * 1000003;
		h = (h ^ (this.thumbnailUri == null ? 0 : this.thumbnailUri.hashCode())) * 1000003;
		// reviewRatingStyle is XOR-ed in last, with no trailing multiply.
		h ^= this.reviewRatingStyle;
		return h;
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

	@Override
	public final Uri getPosterArtUri() {
		return this.posterArtUri;
	}

	@Override
	public final boolean isSearchable() {
		return this.searchable;
	}

	/**
	 * Returns the stored duration, which need not equal the end time minus the start time.
	 */
	@Override
	public final long getDurationMillis() {
		return this.durationMillis;
	}

	@Override
	public final int getWeight() {
		return this.weight;
	}

	@Override
	public final Uri getThumbnailUri() {
		return this.thumbnailUri;
	}

	@Override
	public final int getVersionNumber() {
		return this.versionNumber;
	}

	@Override
	public final int getReviewRatingStyle() {
		return this.reviewRatingStyle;
	}
}
