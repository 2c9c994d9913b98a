/*
 * Immutable LocalizedValue holding a nullable language and a required value, with value-based
 * equality against any LocalizedValue implementation.
 */
package app.xmltv;

import androidx.annotation.Nullable;

public final class AutoValueLocalizedValue extends LocalizedValue {
  public final String language;
  public final String value;

  public AutoValueLocalizedValue(
          @Nullable String language,
      String value) {
    this.language = language;
    // The value null check is the only validation; language may be null.
    if (value == null) {
      throw new NullPointerException("Null value");
    }
    this.value = value;
  }

  @Nullable
  @Override
  public String language() {
    return language;
  }

  @Override
  public String value() {
    return value;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof LocalizedValue) {
      LocalizedValue that = (LocalizedValue) o;
      // Compared through the other object's accessors, so equality holds across implementations;
      // two null languages count as equal.
      return ((this.language == null) ? (that.language() == null) : this.language.equals(that.language()))
           && (this.value.equals(that.value()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // A null language contributes 0 to the hash, matching equals, which treats null languages as
    // equal.
    h$ ^= (language == null) ? 0 : this.language.hashCode();
    h$ *= 1000003;
    h$ ^= this.value.hashCode();
    return h$;
  }

  @Override
  public String toString() {
    return "LocalizedValue{"
        + "lang=" + language + ", "
        + "value=" + value
        + "}";
  }

}
