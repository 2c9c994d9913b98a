/*
 * Handles the "ss" stream format, whose manifests live at "/name(type=arg1-arg2).isml/manifest".
 * buildUrl writes that path from a StreamListing. listingFor and streamName both read it back from
 * the second-to-last path segment using two regular expressions.
 */
package stream2;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import checks.Assertions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

public final class SmoothStreamFormat extends StreamFormat {
  public static final SmoothStreamFormat INSTANCE = new SmoothStreamFormat();
  public static final StreamTypeMatcher FACTORY = new StreamTypeMatcher(7);

  /**
   * Group 1 is the stream name; group 2 is the last parenthesised suffix before ".isml", or null
   * when there is none.
   */
  public static final Pattern ISML_NAME_PATTERN = Pattern.compile("^([a-zA-Z0-9.\\-_]+)(\\([\\S]+\\))*\\.isml$");
  /**
   * Matches "(type=digits)", "(type=digits-digits)" or "(type=digits-now)"; the type must be
   * lowercase letters or underscores.
   */
  public static final Pattern PARAMS_PATTERN = Pattern.compile("\\(([a-z_]+)=(\\d+)-?([\\d]+|now)?\\)");

  public SmoothStreamFormat() {
    super("ss");
  }

  @Override
  public final String buildUrl(String streamName, StreamListing listing) {
    final String qualities;
    // A live listing gets no parenthesised part, giving "/ch1.isml/manifest".
    if ("live".equals(listing.getType())) {
      qualities = "";
    } else {
      StringBuilder s = new StringBuilder(32);
      s.append("(");
      // For an archive listing 100 to 200 on stream "ch1" this yields
      // "/ch1(archive=100-200).isml/manifest"; a rewind of 60 gives "(rewind=60)".
      s.append(listing.getType()).append("=").append(listing.getArg1());

      String arg2 = listing.getArg2Text();
      if (!Strings.isNullOrEmpty(arg2)) {
        s.append("-").append(arg2);
      }
      s.append(")");

      qualities = s.toString();
    }
    return "/" + streamName + qualities + ".isml/manifest";
  }

  @Override
  public final TimeRangeListing listingFor(ImmutableList pathSegments) {
    // The last segment is expected to be the manifest file, so the .isml name sits one before it.
    // Fewer than two segments make the index invalid.
    final String fileName = (String) pathSegments.get(pathSegments.size() - 2);
    Matcher matcher = ISML_NAME_PATTERN.matcher(fileName);
    Assertions.checkArgument(matcher.matches() && matcher.groupCount() == 2, "An unexpected stream name (ss): %s", fileName);

    String qualities = matcher.group(2);
    if (Strings.isNullOrEmpty(qualities)) {
      // live stream
      return StreamListing.LIVE;
    }

    // timeshifted stream. Search for timeshift markers
    matcher = PARAMS_PATTERN.matcher(qualities);
    // matches() needs the whole suffix to be one parameter group. "(archive=100-200)" gives
    // archive, 100, 200, while "(rewind=60)" leaves group 3 null, so arg2 becomes unset.
    if (matcher.matches() && matcher.groupCount() == 3) {
      String type = matcher.group(1);
      Assertions.checkNotEmpty(type);

      // fromStrings still checks the argument rules for the type, so a wrong argument count throws
      // there.
      return StreamListing.fromStrings(type, matcher.group(2), matcher.group(3));
    }

    throw new IllegalArgumentException("Unable to identify listing from: " + TextUtils.join("/", pathSegments));
  }

  @Override
  public final String streamName(ImmutableList pathSegments) {
    final String fileName = (String) pathSegments.get(pathSegments.size() - 2);
    Matcher matcher = ISML_NAME_PATTERN.matcher(fileName);
    Assertions.checkArgument(matcher.matches() && matcher.groupCount() == 2, "An unexpected stream name (ss): %s", fileName);

    // For "ch1(archive=100-200).isml" the name is "ch1".
    String name = matcher.group(1);
    Assertions.checkNotEmpty(name);

    return name;
  }
}
