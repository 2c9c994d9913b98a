/*
 * Describes catch-up as a type index, a day count where -1 means unset, and an optional source,
 * with a text form that leaves out a null source.
 */
package app.tvcontent;

import com.google.common.collect.ImmutableMap;

import checks.Assertions;

public abstract class Catchup {

  public static final ImmutableMap TYPE_ALIASES = ImmutableMap.of("fs", Assertions.CATCHUP_TYPE_NAMES[3]);

  public abstract int getType();
  public abstract int getDays();
  public abstract String getSource();

  @Override
  public final String toString() {
    String source = getSource();
    return new StringBuilder()
        .append("Catchup{")
        .append("type=").append(Assertions.CATCHUP_TYPE_NAMES[getType()])
        .append(", days=").append(getDays())
        .append(", ")
        .append(source == null ? "" : "source=" + source)
        .append("}")
        .toString();
  }

  public final Catchup withDays(int days) {
    Catchup ret;

    // A day count that is already set is kept. On an object with days 3, withDays(7) returns this;
    // with days -1 it builds a copy with 7; a requested count of 0 or less gives null.
    if (getDays() != -1) {
      ret = this;
    } else if (days > 0) {
      int type = getType();
      String source = getSource();
      ret = new DimensionsValue(type, days, source);
    } else {
      ret = null;
    }

    return ret;
  }
}
