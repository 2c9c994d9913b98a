/*
 * Immutable program record for XMLTV data that extends the XmlTvProgram type from
 * by.rennelor.epg.xmltv. It holds a channel id, localized titles, subtitles, descriptions and
 * categories, an optional icon, start and end times in UTC milliseconds, and ratings. The
 * constructor rejects null for every reference except icon, which lets equals and hashCode
 * dereference those fields freely. Equality and hashing cover all nine fields in declaration
 * order.
 */
package app.xmltv;

import android.net.Uri;

import androidx.annotation.Nullable;

import by.rennelor.epg.xmltv.XmlTvProgram;
import com.google.common.collect.ImmutableList;

public final class AutoValueXmlTvProgram extends XmlTvProgram {
  public final String channelId;
  public final ImmutableList<LocalizedValue> titles;
  public final ImmutableList<LocalizedValue> subTitles;
  public final ImmutableList<LocalizedValue> descriptions;
  public final Uri icon;
  public final ImmutableList<LocalizedValue> categories;
  public final long startTimeUtcMs;
  public final long endTimeUtcMs;
  public final ImmutableList<ProgramRating> ratings;

  public AutoValueXmlTvProgram(
      String channelId,
      ImmutableList<LocalizedValue> titles,
      ImmutableList<LocalizedValue> subTitles,
      ImmutableList<LocalizedValue> descriptions,
      @Nullable Uri icon,
      ImmutableList<LocalizedValue> categories,
      long startTimeUtcMs,
      long endTimeUtcMs,
      ImmutableList ratings) {
    // Checks run in parameter order, so when several arguments are null the exception message
    // names the first one, e.g. "Null channelId".
    if (channelId == null) {
      throw new NullPointerException("Null channelId");
    }
    this.channelId = channelId;
    if (titles == null) {
      throw new NullPointerException("Null titles");
    }
    this.titles = titles;
    if (subTitles == null) {
      throw new NullPointerException("Null subTitles");
    }
    this.subTitles = subTitles;
    if (descriptions == null) {
      throw new NullPointerException("Null descriptions");
    }
    this.descriptions = descriptions;
    // icon is the only nullable field and is stored without a check.
    this.icon = icon;
    if (categories == null) {
      throw new NullPointerException("Null categories");
    }
    this.categories = categories;
    // Start and end times are stored as given, with no ordering or range check.
    this.startTimeUtcMs = startTimeUtcMs;
    this.endTimeUtcMs = endTimeUtcMs;
    if (ratings == null) {
      throw new NullPointerException("Null ratings");
    }
    this.ratings = ratings;
  }

  @Override
  public String channelId() {
    return channelId;
  }

  @Override
  public ImmutableList<LocalizedValue> titles() {
    return titles;
  }

  @Override
  public ImmutableList<LocalizedValue> subTitles() {
    return subTitles;
  }

  @Override
  public ImmutableList<LocalizedValue> descriptions() {
    return descriptions;
  }

  @Nullable
  @Override
  public Uri icon() {
    return icon;
  }

  @Override
  public ImmutableList<LocalizedValue> categories() {
    return categories;
  }

  @Override
  public long startTimeUtcMs() {
    return startTimeUtcMs;
  }

  @Override
  public long endTimeUtcMs() {
    return endTimeUtcMs;
  }

  @Override
  public ImmutableList<ProgramRating> ratings() {
    return ratings;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof XmlTvProgram) {
      XmlTvProgram that = (XmlTvProgram) o;
      // Any XmlTvProgram is compared through its accessors, so a different implementation with
      // equal fields is equal to this one. The two times are primitive longs compared with ==.
      return (this.channelId.equals(that.channelId()))
           && (this.titles.equals(that.titles()))
           && (this.subTitles.equals(that.subTitles()))
           && (this.descriptions.equals(that.descriptions()))
           && ((this.icon == null) ? (that.icon() == null) : this.icon.equals(that.icon()))
           && (this.categories.equals(that.categories()))
           && (this.startTimeUtcMs == that.startTimeUtcMs())
           && (this.endTimeUtcMs == that.endTimeUtcMs())
           && (this.ratings.equals(that.ratings()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.channelId.hashCode();
    h$ *= 1000003;
    h$ ^= this.titles.hashCode();
    h$ *= 1000003;
    h$ ^= this.subTitles.hashCode();
    h$ *= 1000003;
    h$ ^= this.descriptions.hashCode();
    h$ *= 1000003;
    // A null icon contributes 0, matching the null-safe icon comparison in equals.
    h$ ^= (icon == null) ? 0 : this.icon.hashCode();
    h$ *= 1000003;
    h$ ^= this.categories.hashCode();
    h$ *= 1000003;
    // Folds the long into the int hash the way Long.hashCode does: the high and low 32 bits are
    // xored, and the compound ^= keeps the low 32 bits. For 0x100000002, (x >>> 32) is 1 and the
    // contribution is 3.
    h$ ^= (startTimeUtcMs >>> 32) ^ startTimeUtcMs;
    h$ *= 1000003;
    h$ ^= (endTimeUtcMs >>> 32) ^ endTimeUtcMs;
    h$ *= 1000003;
    h$ ^= this.ratings.hashCode();
    return h$;
  }

  @Override
  public String toString() {
    // Prints every field, with a null icon as null and each list through its own toString.
    return "XmlTvProgram{"
        + "channelId=" + channelId + ", "
        + "titles=" + titles + ", "
        + "subTitles=" + subTitles + ", "
        + "descriptions=" + descriptions + ", "
        + "icon=" + icon + ", "
        + "categories=" + categories + ", "
        + "startTimeUtcMs=" + startTimeUtcMs + ", "
        + "endTimeUtcMs=" + endTimeUtcMs + ", "
        + "ratings=" + ratings
        + "}";
  }

}
