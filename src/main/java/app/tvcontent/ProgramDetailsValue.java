/*
 * Immutable value carrying seventeen program fields, each returned by one RecordingBase getter,
 * with equality and hashing over all of them. The constructor rejects null for the language set,
 * title, ratings and genres, which lets equals and hashCode use those four fields directly. The
 * other four reference fields may be null and are compared and hashed null-safely. equals reads
 * the other object only through RecordingBase getters, so it can match any RecordingBase
 * implementation that holds the same values.
 */
package app.tvcontent;

import android.media.tv.TvContentRating;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

public final class ProgramDetailsValue extends RecordingBase {
  public final int sequenceNumber;
  public final int episodeNumber;
  public final ImmutableSet<String> audioLanguages;
  public final long startTime;
  public final long endTime;
  public final long durationMillis;
  public final long positionMillis;
  public final String title;
  public final String description;
  public final String shortDescription;
  public final ImmutableList<TvContentRating> contentRating;
  public final ImmutableList<String> genres;
  public final String longDescription;
  public final String posterArtUri;
  public final int version;
  public final long lastUpdatedTime;
  public final long createdTime;

  /**
   * A null audioLanguages, title, contentRating or genres throws NullPointerException. Every other
   * value is stored unchecked, so start and end times are neither ordered nor validated.
   */
  public ProgramDetailsValue(int sequenceNumber, int episodeNumber, ImmutableSet<String> audioLanguages,
                      long startTime, long endTime, long durationMillis, long positionMillis, String title,
                      String description, String shortDescription, ImmutableList<TvContentRating> contentRating,
                      ImmutableList<String> genres, String longDescription, String posterArtUri,
                      int version, long lastUpdatedTime, long createdTime) {
    super();

    this.sequenceNumber = sequenceNumber;
    this.episodeNumber = episodeNumber;
    if (audioLanguages == null) {
      throw new NullPointerException("Null audioLanguages");
    }
    this.audioLanguages = audioLanguages;
    this.startTime = startTime;
    this.endTime = endTime;
    this.durationMillis = durationMillis;
    this.positionMillis = positionMillis;
    if (title == null) {
      throw new NullPointerException("Null title");
    }
    this.title = title;
    this.description = description;
    this.shortDescription = shortDescription;
    if (contentRating == null) {
      throw new NullPointerException("Null rating");
    }
    this.contentRating = contentRating;
    if (genres == null) {
      throw new NullPointerException("Null canonicalGenres");
    }
    this.genres = genres;
    this.longDescription = longDescription;
    this.posterArtUri = posterArtUri;
    this.version = version;
    this.lastUpdatedTime = lastUpdatedTime;
    this.createdTime = createdTime;
  }

  /**
   * Each getter returns the field at the same place in the declaration list as the getter's place
   * in this class: getVideoWidth gives sequenceNumber and getId gives durationMillis. equals pairs
   * fields with these same getters, so a changed pairing must change in both places.
   */
  @Override
  public final int getVideoWidth() {
    return sequenceNumber;
  }

  @Override
  public final int getVideoHeight() {
    return episodeNumber;
  }

  @Override
  public final ImmutableSet<String> getAudioLanguage() {
    return audioLanguages;
  }

  @Override
  public final long getStartTimeUtcMillis() {
    return startTime;
  }

  @Override
  public final long getEndTimeUtcMillis() {
    return endTime;
  }

  @Override
  public final long getId() {
    return durationMillis;
  }

  @Override
  public final long getChannelId() {
    return positionMillis;
  }

  @Override
  public final String getTitle() {
    return title;
  }

  @Override
  public final String getShortDescription() {
    return description;
  }

  @Override
  public final String getLongDescription() {
    return shortDescription;
  }

  @Override
  public final ImmutableList<TvContentRating> getContentRatings() {
    return contentRating;
  }

  @Override
  public final ImmutableList<String> getCanonicalGenres() {
    return genres;
  }

  @Override
  public final String getPosterArtUri() {
    return longDescription;
  }

  @Override
  public final String getInputId() {
    return posterArtUri;
  }

  @Override
  public final int getInternalProviderFlag3() {
    return version;
  }

  @Override
  public final long getExpireTimeUtcMillis() {
    return lastUpdatedTime;
  }

  @Override
  public final long getAddedAutoMillis() {
    return createdTime;
  }

  /**
   * A null argument fails the instanceof test and gives false.
   */
  @Override
  public final boolean equals(Object object) {
    boolean ret;

    if (object == this) {
      ret = true;
    } else if (!(object instanceof RecordingBase)) {
      ret = false;
    } else {
      // The language set uses order-free ImmutableSet equality, while ratings and genres are
      // lists, so the same items in another order are unequal.
      RecordingBase that = (RecordingBase) object;
      // equality check for non-null fields
      ret = this.sequenceNumber == that.getVideoWidth() &&
          this.episodeNumber == that.getVideoHeight() &&
          this.audioLanguages.equals(that.getAudioLanguage()) &&
          this.startTime == that.getStartTimeUtcMillis() &&
          this.endTime == that.getEndTimeUtcMillis() &&
          this.durationMillis == that.getId() &&
          this.positionMillis == that.getChannelId() &&
          this.title.equals(that.getTitle()) &&
          // equality check for nullable fields
          (this.description == null ?
              that.getShortDescription() == null :
              this.description.equals(that.getShortDescription())) &&
          (this.shortDescription == null ?
              that.getLongDescription() == null :
              this.shortDescription.equals(that.getLongDescription())) &&
          this.contentRating.equals(that.getContentRatings()) &&
          this.genres.equals(that.getCanonicalGenres()) &&
          (this.longDescription == null ?
              that.getPosterArtUri() == null :
              this.longDescription.equals(that.getPosterArtUri())) &&
          (this.posterArtUri == null ?
              that.getInputId() == null :
              this.posterArtUri.equals(that.getInputId())) &&
          this.version == that.getInternalProviderFlag3() &&
          this.lastUpdatedTime == that.getExpireTimeUtcMillis() &&
          this.createdTime == that.getAddedAutoMillis();
    }

    return ret;
  }

  /**
   * Equal objects must hash alike, so any field added to equals must also be mixed in here.
   */
  @Override
  public final int hashCode() {
    // Starts from 1 and, for each field in declaration order, multiplies by 1000003 and then xors
    // in the field's hash. With sequenceNumber 0 the first step leaves 1000003; null fields add 0.
    int hash = 1;
    hash *= 1000003;
    hash ^= sequenceNumber;
    hash *= 1000003;
    hash ^= episodeNumber;
    hash *= 1000003;
    hash ^= audioLanguages.hashCode();
    hash *= 1000003;
    // Longs fold to an int as Long.hashCode does: for 2^32 + 5 the high word 1 xors into the low
    // word 5, giving 4.
    hash ^= (int) (startTime ^ (startTime >>> 32));
    hash *= 1000003;
    hash ^= (int) (endTime ^ (endTime >>> 32));
    hash *= 1000003;
    hash ^= (int) (durationMillis ^ (durationMillis >>> 32));
    hash *= 1000003;
    hash ^= (int) (positionMillis ^ (positionMillis >>> 32));
    hash *= 1000003;
    hash ^= title.hashCode();
    hash *= 1000003;
    hash ^= description == null ? 0 : description.hashCode();
    hash *= 1000003;
    hash ^= shortDescription == null ? 0 : shortDescription.hashCode();
    hash *= 1000003;
    hash ^= contentRating.hashCode();
    hash *= 1000003;
    hash ^= genres.hashCode();
    hash *= 1000003;
    hash ^= longDescription == null ? 0 : longDescription.hashCode();
    hash *= 1000003;
    hash ^= posterArtUri == null ? 0 : posterArtUri.hashCode();
    hash *= 1000003;
    hash ^= version;
    hash *= 1000003;
    hash ^= (int) (lastUpdatedTime ^ (lastUpdatedTime >>> 32));
    hash *= 1000003;
    hash ^= (int) (createdTime ^ (createdTime >>> 32));

    return hash;
  }
}
