/*
 * Classifies playlist lines and folds their content into a segment builder that the caller owns
 * across lines and builds when told a URL arrived. parseLine dispatches each line. #EXTINF lines
 * go to parseSegmentInfo for duration, title and inline attributes. Other #EXT and #KODIPROP lines
 * go to parseTagAttributes, which appends pairs to the builder's per-tag map. Any other line that
 * is neither a comment nor blank is taken as the URL. parseAttributes splits name=value text for
 * both paths, honouring quotes when finding separators.
 */
package by.rennelor.playlist.m3u;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.slf4j.Logger;
import org.slf4j.helpers.LimitEntriesLogger;

import app.iptv.playlist.Headers;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import app.util.StringUtils;

public final class M3uParser {

    // prefixes of tags whose attributes are extracted into the builder's attribute map
    public static final ImmutableList<String> TAG_PREFIXES = ImmutableList.of("#EXT", "#KODIPROP");

    // tags whose value is a single <key>=<value> attribute
    public static final ImmutableSet<String> ATTRIBUTED_TAGS = ImmutableSet.of(
            "EXTVLCOPT", "EXTGRP", "KODIPROP");

    public static boolean parseLine(M3uSegment.SegmentBuilder builder,
                                    String line, LimitEntriesLogger logger) {
        Preconditions.checkNotNull(line);

        boolean success = false;

        // #EXTM3U and #EXTINF: must be tested before parseTagAttributes, whose checkState calls
        // throw IllegalStateException on those prefixes; "#EXTINF" without a colon does reach it
        // and is consumed there.
        if (line.startsWith("#EXTM3U")) {
            logger.warn("Unexpected header (duplicated): {}", line);

        } else if (line.startsWith("#EXTINF:")) {
            // Only ParseException is caught and logged; the builder keeps whatever
            // parseSegmentInfo set before throwing.
            try {
                // attributes are welcome here too!
                parseSegmentInfo(builder, line, logger);
            } catch (ParseException e) {
                logger.warn("Failed to parse segment info " +
                        "from line: [{}]. Error: {}", line, e.getLocalizedMessage());
            }

        } else if (parseTagAttributes(builder, line, logger)) {
            // empty. Used to avoid additional nested ifs
        } else if (line.startsWith("#") || line.trim().isEmpty()) {
            // some other metadata not yet handled
        } else {
            // Got a URL. Return.
            builder.url = line;
            // A line with a tag prefix is consumed even when its parse fails, so it never lands
            // here. Returning true is the only signal that the builder is complete.
            success = true;
        }

        return success;
    }

    /**
     * Parses information about the media segment of the playlist.
     * Information must be present in the following format: <i>#EXTINF:<duration>,<title></i>.
     *
     * @param line segment info line to parse.
     * @throws ParseException in case of exception during parsing.
     */
    public static void parseSegmentInfo(M3uSegment.SegmentBuilder builder,
                                        String line, LimitEntriesLogger logger) throws ParseException {
        Preconditions.checkNotNull(line);
        Preconditions.checkArgument(line.startsWith("#EXTINF:"));
        // Eight is the length of "#EXTINF:"; parsing starts at the position skipWhitespace returns
        // from there.
        int startOffset = StringUtils.skipWhitespace(/* #EXTINF: */ 8, line);
        // Quoted commas are skipped, so in `-1 tvg-name="A, B",Title` the split falls after the
        // closing quote.
        int commaIndex = firstIndexOfUnquoted(',', startOffset, line.length(), line);
        if (commaIndex == -1) {
            throw new ParseException("Incorrect format for media segment info: " + line.substring(startOffset));
        }
        int durationEnd = startOffset;

        // Reads the leading run of digits, '-' and '.', which the comma stops at the latest. For
        // "#EXTINF:-1 tvg-id="x",News", startOffset is 8 and the run stops at 10 on the space,
        // giving "-1".
        while (durationEnd <= commaIndex) {
            int c = line.codePointAt(durationEnd);
            if (!Character.isDigit(c) && c != '-' && c != '.') {
                break;
            }
            ++durationEnd;
        }
        String durationString = line.substring(startOffset, durationEnd);
        // An empty run leaves duration as it was, and a run such as "-" or "1.2.3" fails
        // parseFloat, is logged and also leaves it.
        if (!durationString.isEmpty()) {
            try {
                builder.duration = Float.parseFloat(durationString);
            } catch (NumberFormatException e) {
                logger.warn("Failed to parse duration from [{}] in [{}]", durationString, line);
            }
        }

        String title = line.substring(commaIndex + 1).trim();
        if (TextUtils.isEmpty(title)) {
            // Thrown after duration was stored, so that value stays on the builder.
            throw new ParseException("M3u segment title can't be empty");
        }
        builder.title = title;

        // Text between the number and the comma, e.g. ` tvg-id="x"`. A later #EXTINF on the same
        // builder replaces these attributes.
        String attributes = line.substring(durationEnd, commaIndex);
        if (!TextUtils.isEmpty(attributes)) {
            Headers parsed = parseAttributes(attributes);
            // Not a ParseException, so parseLine lets it through to its caller.
            if (builder.attributesBuilder != null) {
                throw new IllegalStateException("Cannot set attributes after calling attributesBuilder()");
            }
            builder.attributes = parsed;
        }
    }

    /**
     * Returns true whenever the line starts with a TAG_PREFIXES entry, even if nothing could be
     * extracted, and false otherwise. The builder changes only when a tag name, a colon and
     * non-empty text after it are all found.
     */
    public static boolean parseTagAttributes(M3uElement.Builder<?> builder,
                                             String line, Logger logger) {
        Preconditions.checkState(!line.startsWith("#EXTM3U"));
        Preconditions.checkState(!line.startsWith("#EXTINF:"));

        for (int i = 0, count = TAG_PREFIXES.size(); i != count; ++i) {
            String prefix = (String) TAG_PREFIXES.get(i);

            if (line.startsWith(prefix)) {
                int dateLimit = line.length();

                // Scans from just after the prefix over uppercase letters and '-' until a colon,
                // leaving colonIndex one past it; any other character sets it to the line end.
                // "#EXTGRP:News" gives 8.
                int colonIndex = prefix.length();
                // [A-Z-]+:
                for (; colonIndex < dateLimit; ++colonIndex) {
                    char c = line.charAt(colonIndex);
                    if (c == ':') {
                        ++colonIndex;
                        break;
                    } else if ((c < 'A' || c > 'Z') && '-' != c) {
                        // invalid tag
                        colonIndex = dateLimit;
                        break;
                    }
                }

                // Also true when the colon is the last character, so a tag with nothing after it
                // is logged too.
                if (colonIndex >= dateLimit) {
                    // no tag found
                    logger.warn("Failed to extract attributes from tag: [{}]", line);
                } else {
                    // Drops '#' and the colon: "#EXTGRP:News" gives tagName "EXTGRP" and tagAttr
                    // "News".
                    String tagName = line.substring(1, colonIndex - 1).trim();
                    String tagAttr = line.substring(colonIndex).trim();
                    if (!tagAttr.isEmpty()) {
                        if (ATTRIBUTED_TAGS.contains(tagName)) {
                            // if attributes is <key>=<value> then make a single attribute.
                            // otherwise parse attributes normally
                            int equalsIndex = tagAttr.indexOf('=');
                            // Splits at the first '=' only, ignoring quotes: "http-user-agent=A=B"
                            // gives name "http-user-agent" and value "A=B". Text without '=' goes
                            // under the empty name.
                            Headers attrs = equalsIndex == -1
                                    ? Headers.of("", tagAttr.trim())
                                    : Headers.of(tagAttr.substring(0, equalsIndex).trim(),
                                    tagAttr.substring(equalsIndex + 1).trim());

                            // Pairs from repeated tags of the same name accumulate in one builder,
                            // in line order.
                            LinkedHashMap<String, Headers.Builder> map = builder.getAttributeBuilders();
                            Headers.Builder attrsBld = map.get(tagName);
                            if (attrsBld == null) {
                                attrsBld = new Headers.Builder();
                                map.put(tagName, attrsBld);
                            }
                            for (int j = 0, size = attrs.namesAndValues.length / 2; j < size; j++) {
                                attrsBld.namesAndValues.add(attrs.name(j));
                                attrsBld.namesAndValues.add(attrs.value(j));
                            }
                        } else {
                            // Other tags, e.g. "#EXTX-KEY:..." with tag name "EXTX-KEY", go
                            // through the general attribute parser.
                            Headers attributes = parseAttributes(tagAttr);

                            LinkedHashMap<String, Headers.Builder> map = builder.getAttributeBuilders();
                            Headers.Builder attrsBld = map.get(tagName);
                            if (attrsBld == null) {
                                attrsBld = new Headers.Builder();
                                map.put(tagName, attrsBld);
                            }
                            for (int j = 0, size = attributes.namesAndValues.length / 2; j < size; j++) {
                                attrsBld.namesAndValues.add(attributes.name(j));
                                attrsBld.namesAndValues.add(attributes.value(j));
                            }
                        }
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the text backward. Each pass takes the value after the '=' that
     * StringUtils.lastIndexOfUnquoted finds in what remains, then the name before that '=', and
     * passes repeat until the start is passed. Values lose surrounding whitespace and quotes.
     */
    public static Headers parseAttributes(String buffer) {
        Preconditions.checkNotNull(buffer);
        int index = buffer.length() - 1;
        Headers.Builder attributeBuilder = new Headers.Builder();
        ArrayList<String> namesAndValues = attributeBuilder.namesAndValues;
        // pairs are parsed from the end of the buffer towards its start
        do {
            String value;
            String name;
            String[] args = StringUtils.EMPTY_STRINGS;
            while (index >= 0 && Character.isWhitespace(buffer.charAt(index))) {
                --index;
            }
            // An empty or all-whitespace buffer leaves index at -1, so value is null, the name is
            // empty and no pair is added.
            if (index >= 0) {
                int equalsIndex = index + 1;
                int k = StringUtils.lastIndexOfUnquoted('=', 0, equalsIndex, buffer);
                // With no '=' left, i starts at 0 and valueEnd is -1, so the rest becomes one
                // value and this is the last pass: "News" yields the single pair ("", "News").
                int valueEnd = k != -1 ? k - 1 : -1;
                int i = k != -1 ? k : 0;
                boolean skipTrailingWhitespace = k != -1;
                // The first step moves past the '=' itself; after that each whitespace or quote
                // character is skipped, so `= "1"` yields a value starting at 1.
                while (true) {
                    if (skipTrailingWhitespace) {
                        i++;
                        skipTrailingWhitespace = false;
                    } else {
                        if (i == equalsIndex) {
                            break;
                        }
                        char c = buffer.charAt(i);
                        if (Character.isWhitespace(c) || c == '\"') {
                            skipTrailingWhitespace = true;
                        } else {
                            break;
                        }
                    }
                }
                // Trailing whitespace and quotes are trimmed the same way, so `"1"` ends as 1.
                while (i != equalsIndex) {
                    char c = buffer.charAt(equalsIndex - 1);
                    if (Character.isWhitespace(c) || c == '\"') {
                        equalsIndex--;
                    } else {
                        break;
                    }
                }
                value = buffer.substring(i, equalsIndex);
                // valueEnd is one before the '=', so the name scan below ends at the '='.
                index = valueEnd;
            } else {
                value = null;
            }
            int equalSign = index + 1;
            Preconditions.checkArgument(equalSign >= 0);
            Preconditions.checkArgument(equalSign >= 0);
            int spaceIndex = equalSign - 1;
            boolean quoted = false;
            // Walks back to the nearest space or quote. Only a space, not a tab, ends the name.
            // index moves there so the next pass handles the text to its left.
            while (spaceIndex >= 0) {
                char c = buffer.charAt(spaceIndex);
                if (!quoted) {
                    if (c == '\"' || c == ' ') {
                        break;
                    }
                }
                if (c == '\"') {
                    quoted = !quoted;
                }
                spaceIndex--;
            }
            index = spaceIndex;
            int i = spaceIndex != -1 ? spaceIndex + 1 : 0;
            while (i != equalSign && Character.isWhitespace(buffer.charAt(equalSign - 1))) {
                --equalSign;
            }
            name = buffer.substring(i, equalSign);
            // Pairs with an empty value are dropped, so `a=` adds nothing; a value with no name is
            // kept under the empty name.
            if (!Strings.isNullOrEmpty(name) && !Strings.isNullOrEmpty(value)) {
                if (name == null) {
                    throw new NullPointerException("name == null");
                }
                if (value == null) {
                    throw new NullPointerException(String.format("value for name [%s] == null", name));
                }
                namesAndValues.add(name);
                namesAndValues.add(value);
            } else if (Strings.isNullOrEmpty(name) && !Strings.isNullOrEmpty(value)) {
                // empty line name maybe?
                if (value == null) {
                    throw new NullPointerException(String.format("value for name [%s] == null", ""));
                }
                namesAndValues.add("");
                namesAndValues.add(value);
            }
        } while (index >= 0);

        // restore the original order of the pairs collected backwards
        int size = namesAndValues.size();
        String[] ordered = new String[size];
        // Pairs were added last-first; reading them from the end reverses the pair order while
        // keeping each name before its value: [b, 2, a, 1] becomes [a, 1, b, 2].
        for (int j = 0; j != size; j += 2) {
            int pairEnd = size - j;
            ordered[j] = namesAndValues.get(pairEnd - 2);
            ordered[j + 1] = namesAndValues.get(pairEnd - 1);
        }
        return new Headers(ordered);
    }

    private static int firstIndexOfUnquoted(char ch, int from, int to, String s) {
        // Each '"' toggles the quoted state; the first ch outside quotes in [from, to) is
        // returned, or -1 if there is none.
        boolean quoted = false;
        for (int i = from; i < to; i++) {
            char c = s.charAt(i);
            if (c == '\"') {
                quoted = !quoted;
            } else if (c == ch && !quoted) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Thrown when an error occurs while parsing playlist.
     */
    public static class ParseException extends Exception {
        public ParseException(String message) {
            super(message);
        }
    }
}
