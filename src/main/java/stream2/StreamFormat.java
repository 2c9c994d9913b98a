/*
 * Base class for stream formats: each subclass maps between a stream name plus StreamListing and
 * the URL path segments. It also shares two helpers. buildFileName writes a listing as
 * "type-arg1[-arg2]" plus an extension. parseListing reads that form back from the last path
 * segment, optionally after a known variant prefix. toString returns the format's short name.
 */
package stream2;

import android.text.TextUtils;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.List;

import org.apache.commons.io.FilenameUtils;


public abstract class StreamFormat {
  public static final Splitter SLASH_SPLITTER = Splitter.on("/").omitEmptyStrings();
  public static final Joiner SLASH_JOINER = Joiner.on("/");
  public final String name;

  public StreamFormat(String name) {
    this.name = name;
  }

  /**
   * Builds the path of the stream with the given name for the given listing.
   */
  public abstract String buildUrl(String origin, StreamListing listing);

  /**
   * Returns the listing described by the path segments.
   */
  public abstract TimeRangeListing listingFor(ImmutableList<String> pathSegments);

  public String streamName(ImmutableList<String> pathSegments) {
    // By default every segment but the last forms the name. ["live", "ch1", "index.m3u8"] gives
    // "live/ch1", and an empty list throws.
    List dirTree = pathSegments.subList(0, pathSegments.size() - 1);
    return SLASH_JOINER.join(dirTree);
  }

  @Override
  public final String toString() {
    return name;
  }

  public interface FormatFactory {
    StreamFormat create(String streamNameHint, ImmutableList<String> pathSegments);

  }

  public static String buildFileName(String baseName, StreamListing listing, String extension) {
    final StringBuilder res = new StringBuilder(32);
    // Live listings use the caller's base name; all other types ignore it and use the listing text
    // instead.
    if (listing.getType().equals("live")) {
      res.append(baseName);
    } else {
      res.append(listing.getType())
          .append("-")
          .append(listing.getArg1());

      String arg2 = listing.getArg2Text();
      if (!Strings.isNullOrEmpty(arg2)) {
        res.append("-")
            .append(arg2);
      }
    }

    // The dot is added only when missing, so "ts" and ".ts" both give "archive-100-200.ts".
    if (!Strings.isNullOrEmpty(extension)) {
      if (!extension.startsWith(".")) {
        res.append(".");
      }
      res.append(extension);
    }

    return res.toString();
  }

  public static TimeRangeListing parseListing(ImmutableList pathSegments, ImmutableSet possibleVariants) {
    // Only the last segment's name without extension is parsed. With variants {"webrtc"},
    // "webrtc-archive-100-200.x" becomes [archive, 100, 200].
    String streamId = FilenameUtils.removeExtension((String) pathSegments.get(pathSegments.size() - 1));
    Splitter dashSplitter = Splitter.on("-").omitEmptyStrings();
    ImmutableList parts = ImmutableList.copyOf(dashSplitter.split(streamId));
    if (parts.size() > 0 && possibleVariants.contains(parts.get(0))) {
      // drop the known leading variant of the stream ID
      parts = parts.subList(1, parts.size());
    }

    // A name made only of the variant, such as "webrtc.x", leaves no parts and is read as live.
    if (parts.isEmpty()) {
      return StreamListing.LIVE;
    }

    String type = (String) parts.get(0);
    // Extra parts after the third are ignored for known types.
    if (StreamListing.KNOWN_TYPES.contains(type)) {
      return StreamListing.fromStrings(
          type,
          parts.size() >= 2 ? (String) parts.get(1) : null,
          parts.size() >= 3 ? (String) parts.get(2) : null);
    }

    // two parts are taken as the arguments of an archive listing
    if (parts.size() == 2) {
      return StreamListing.fromStrings(
          "archive",
          (String) parts.get(0),
          (String) parts.get(1));
    } else {
      throw new IllegalArgumentException("Unable to identify listing from: " + TextUtils.join("/", pathSegments));
    }
  }
}
