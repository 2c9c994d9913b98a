/*
 * Holds seventeen values of one preview program in final fields set once by the constructor, and
 * hands them back unchanged through the Preview getters. The constructor rejects a null title,
 * contentRatings or canonicalGenres with a NullPointerException before assigning anything, so no
 * partly filled value is returned. Every other reference may be null. equals and hashCode cover
 * the same seventeen fields, so two values built from the same arguments are equal and hash alike.
 */
package app.tvcontent;

import android.media.tv.TvContentRating;
import android.net.Uri;

import com.google.common.collect.ImmutableList;

import java.util.Objects;

/**
 * Immutable value for one preview program row, built by {@link Preview.PreviewBuilder}. Title,
 * contentRatings and canonicalGenres are never null; -1 marks an unset number.
 */
public final class PreviewValue extends Preview {
    public final long startTimeUtcMillis;
    public final long endTimeUtcMillis;
    public final long id;
    public final long channelId;
    public final String title;
    public final String shortDescription;
    public final String longDescription;
    /**
     * The two lists are ImmutableList, so no caller can change their contents through the getters
     * after construction.
     */
    public final ImmutableList<TvContentRating> contentRatings;
    public final ImmutableList<String> canonicalGenres;
    public final String posterArtUri;
    public final int type;
    public final long liveChannelId;
    public final boolean isLive;
    public final int posterArtAspectRatio;
    public final Uri intentUri;
    public final Uri previewVideoUri;
    public final int weight;

    public PreviewValue(
            long startTimeUtcMillis,
            long endTimeUtcMillis,
            long id,
            long channelId,
            String title,
            String shortDescription,
            String longDescription,
            ImmutableList<TvContentRating> contentRatings,
            ImmutableList<String> canonicalGenres,
            String posterArtUri,
            int type,
            long liveChannelId,
            boolean isLive,
            int posterArtAspectRatio,
            Uri intentUri,
            Uri previewVideoUri,
            int weight) {
        // Each message names the first null argument found, checked in the order title,
        // contentRatings, canonicalGenres.
        if (title == null) {
            throw new NullPointerException("Null title");
        }
        if (contentRatings == null) {
            throw new NullPointerException("Null contentRatings");
        }
        if (canonicalGenres == null) {
            throw new NullPointerException("Null canonicalGenres");
        }
        this.startTimeUtcMillis = startTimeUtcMillis;
        this.endTimeUtcMillis = endTimeUtcMillis;
        this.id = id;
        this.channelId = channelId;
        this.title = title;
        this.shortDescription = shortDescription;
        this.longDescription = longDescription;
        this.contentRatings = contentRatings;
        this.canonicalGenres = canonicalGenres;
        this.posterArtUri = posterArtUri;
        this.type = type;
        this.liveChannelId = liveChannelId;
        this.isLive = isLive;
        this.posterArtAspectRatio = posterArtAspectRatio;
        this.intentUri = intentUri;
        this.previewVideoUri = previewVideoUri;
        this.weight = weight;
    }

    @Override
    public long getStartTimeUtcMillis() {
        return startTimeUtcMillis;
    }

    @Override
    public long getEndTimeUtcMillis() {
        return endTimeUtcMillis;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public long getChannelId() {
        return channelId;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getShortDescription() {
        return shortDescription;
    }

    @Override
    public String getLongDescription() {
        return longDescription;
    }

    @Override
    public ImmutableList<TvContentRating> getContentRatings() {
        return contentRatings;
    }

    @Override
    public ImmutableList<String> getCanonicalGenres() {
        return canonicalGenres;
    }

    @Override
    public String getPosterArtUri() {
        return posterArtUri;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public long getLiveChannelId() {
        return liveChannelId;
    }

    @Override
    public boolean isLive() {
        return isLive;
    }

    @Override
    public int getPosterArtAspectRatio() {
        return posterArtAspectRatio;
    }

    @Override
    public Uri getIntentUri() {
        return intentUri;
    }

    @Override
    public Uri getPreviewVideoUri() {
        return previewVideoUri;
    }

    @Override
    public int getWeight() {
        return weight;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof PreviewValue)) {
            return false;
        }
        PreviewValue that = (PreviewValue) o;
        // Primitives compare with ==, and the three required references use their own equals. The
        // nullable references use Objects.equals, so two nulls match. The lists compare element by
        // element in order, so ratings [a, b] and [b, a] differ. Because of the instanceof check,
        // an object of another Preview subclass never equals this one, even when all its getters
        // return the same values.
        return startTimeUtcMillis == that.startTimeUtcMillis
                && endTimeUtcMillis == that.endTimeUtcMillis
                && id == that.id
                && channelId == that.channelId
                && title.equals(that.title)
                && Objects.equals(shortDescription, that.shortDescription)
                && Objects.equals(longDescription, that.longDescription)
                && contentRatings.equals(that.contentRatings)
                && canonicalGenres.equals(that.canonicalGenres)
                && Objects.equals(posterArtUri, that.posterArtUri)
                && type == that.type
                && liveChannelId == that.liveChannelId
                && isLive == that.isLive
                && posterArtAspectRatio == that.posterArtAspectRatio
                && Objects.equals(intentUri, that.intentUri)
                && Objects.equals(previewVideoUri, that.previewVideoUri)
                && weight == that.weight;
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes each field and combines them in this order, counting null as 0. Equal
        // lists hash alike under the List contract, which keeps hashCode consistent with equals.
        return Objects.hash(startTimeUtcMillis, endTimeUtcMillis, id, channelId, title, shortDescription,
                longDescription, contentRatings, canonicalGenres, posterArtUri, type, liveChannelId, isLive,
                posterArtAspectRatio, intentUri, previewVideoUri, weight);
    }
}
