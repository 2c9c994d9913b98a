/*
 * Immutable XmlTvChannel holding an id, a list of localized display names and an optional icon
 * URI, with equals, hashCode and toString built from all three.
 */
package app.xmltv;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.common.collect.ImmutableList;

public final class AutoValueXmlTvChannel extends XmlTvChannel {
  public final String id;
  public final ImmutableList<LocalizedValue> displayNames;
  public final Uri icon;

  public AutoValueXmlTvChannel(
      String id,
      ImmutableList<LocalizedValue> displayNames,
      @Nullable Uri icon) {
    // No argument is null-checked here, but equals and hashCode call methods on id and
    // displayNames directly, so both must be non-null for those methods to work.
    this.id = id;
    this.displayNames = displayNames;
    this.icon = icon;
  }

  @Override
  public String id() {
    return id;
  }

  @Override
  public ImmutableList<LocalizedValue> displayNames() {
    return displayNames;
  }

  @Nullable
  @Override
  public Uri icon() {
    return icon;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof XmlTvChannel) {
      XmlTvChannel that = (XmlTvChannel) o;
      return (this.id.equals(that.id()))
           && (this.displayNames.equals(that.displayNames()))
           && ((this.icon == null) ? (that.icon() == null) : this.icon.equals(that.icon()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is folded in by multiplying by 1000003 and then xoring its hash, so field order
    // matters; a null icon adds 0.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.id.hashCode();
    h$ *= 1000003;
    h$ ^= this.displayNames.hashCode();
    h$ *= 1000003;
    h$ ^= (icon == null) ? 0 : this.icon.hashCode();
    return h$;
  }

  @Override
  public String toString() {
    return "XmlTvChannel{"
        + "id=" + id + ", "
        + "displayNames=" + displayNames + ", "
        + "icon=" + icon
        + "}";
  }

}
