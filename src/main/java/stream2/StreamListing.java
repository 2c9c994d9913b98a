/*
 * Describes a stream position as a type plus two long arguments, with sentinels in place of
 * missing values and "now". create and fromStrings are the checked ways to make one. Each type has
 * its own rule for which arguments must be present. toString writes the dash-joined form that
 * StreamFormat.buildFileName also produces.
 */
package stream2;

import checks.Assertions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;

/**
 * A listing of a stream: its type and up to two arguments.
 * {@link Long#MIN_VALUE} marks an absent argument, {@link Long#MAX_VALUE} stands for "now".
 */
public abstract class StreamListing {
  public static final ImmutableSet<String> KNOWN_TYPES = ImmutableSet.of("archive", "rewind", "timeshift_rel", "timeshift_abs");
  /**
   * LIVE is built through create, so it passes the same checks as any other listing.
   */
  public static final TimeRangeListing LIVE = create(Long.MIN_VALUE, Long.MIN_VALUE, "live");

  public abstract String getType();

  /**
   * {@link Long#MIN_VALUE} for live.
   */
  public abstract long getArg1();

  /**
   * {@link Long#MIN_VALUE} for live, rewind, timeshift_rel and timeshift_abs.
   */
  public abstract long getArg2();

  @Override
  public final String toString() {
    final StringBuilder res = new StringBuilder(32);
    res.append(getType());
    // Unset arguments are left out, so LIVE prints "live" and an archive to "now" prints
    // "archive-100-now".
    if (getArg1() != Long.MIN_VALUE) {
      res.append("-").append(getArg1());
    }
    if (getArg2() != Long.MIN_VALUE) {
      res.append("-").append(getArg2Text());
    }

    return res.toString();
  }

  public final String getArg2Text() {
    if (getArg2() == Long.MIN_VALUE) {
      return null;
    } else if (getArg2() == Long.MAX_VALUE) {
      return "now";
    } else {
      return String.valueOf(getArg2());
    }
  }

  public static void checkUnset(String arg, long argVal) {
    // Fails unless the argument holds the unset sentinel.
    Assertions.checkArgument(argVal == Long.MIN_VALUE, "Unexpected %s: %d", arg, argVal);
  }

  public static void checkSet(String arg, long argValue) {
    // Both sentinels are rejected, so "now" is not accepted where this check is applied.
    Assertions.checkArgument(argValue != Long.MAX_VALUE && argValue != Long.MIN_VALUE, "%s is not provided: %d", arg, argValue);
  }

  public static TimeRangeListing create(long arg1, long arg2, String type) {
    switch (type) {
      case "live": {
        checkUnset("live.arg1", arg1);
        checkUnset("live.arg2", arg2);
        break;
      }
      case "archive": {
        // Archive needs a concrete start; its end must be present but may be "now".
        Assertions.checkArgument(arg1 != Long.MIN_VALUE, "%s is not provided: %d", "archive.arg1", arg1);
        checkSet("archive.arg1", arg1);
        Assertions.checkArgument(arg2 != Long.MIN_VALUE, "%s is not provided: %d", "archive.arg2", arg2);
        break;
      }
      case "rewind":
      case "timeshift_rel":
      case "timeshift_abs": {
        checkSet(type + ".arg1", arg1);
        checkUnset(type + ".arg2", arg2);
        break;
      }
      // Any other type, including case variants, is rejected with IllegalArgumentException.
      default: {
        throw new IllegalArgumentException("Unexpected listing id: " + type);
      }
    }

    return new TimeRangeListing(arg1, arg2, type);
  }

  public static TimeRangeListing fromStrings(String id, String arg1, String arg2) {
    // Null or empty becomes the unset sentinel and "now" becomes MAX_VALUE; other text must be a
    // decimal long, or parseLong throws NumberFormatException.
    long l = Strings.isNullOrEmpty(arg1) ? Long.MIN_VALUE : ("now".equals(arg1) ? Long.MAX_VALUE : Long.parseLong(arg1));
    long r = Strings.isNullOrEmpty(arg2) ? Long.MIN_VALUE : ("now".equals(arg2) ? Long.MAX_VALUE : Long.parseLong(arg2));

    return StreamListing.create(l, r, id);
  }
}
