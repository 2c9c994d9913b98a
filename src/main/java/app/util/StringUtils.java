package app.util;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import java.util.regex.Pattern;
import org.unbescape.html.HtmlEscape;

public final class StringUtils {
	public static final String[] EMPTY_STRINGS = new String[0];
	public static final Pattern NEWLINES = Pattern.compile("[\\r\\n]+");
	public static final Pattern WHITESPACE = Pattern.compile("\\s+");

	/**
	 * True for null and for the empty string.
	 */
	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}

	/** True for null and for the empty string. */
	public static boolean isNullOrEmpty(String str) {
		return Strings.isNullOrEmpty(str);
	}

	/**
	 * Returns the first non-whitespace index at or after i, or str.length() when there is none; an
	 * i past the end is returned unchanged.
	 */
	public static int skipWhitespace(int i, String str) {
		int length = str.length();
		int pos = i;
		while (pos < length && Character.isWhitespace(str.charAt(pos))) {
			pos++;
		}
		return pos;
	}

	// Searches backwards in [i, end) for c, skipping characters inside double quotes.
	public static int lastIndexOfUnquoted(char c, int i, int end, String str) {
		Preconditions.checkArgument(i >= 0);
		Preconditions.checkArgument(end >= 0);
		Preconditions.checkArgument(i <= end);
		boolean inQuotes = false;
		// end must not exceed str.length(). Example: c=',', range [0,7) of a,"b,c" skips the
		// quoted comma and returns 1. An unmatched quote hides every earlier match.
		for (int pos = end - 1; pos >= i; pos--) {
			char charAt = str.charAt(pos);
			if (!inQuotes && charAt == c) {
				return pos;
			}
			if (charAt == '\"') {
				inQuotes = !inQuotes;
			}

		}
		return -1;
	}

	public static String removeWhitespace(String str) {
		// Throws NullPointerException on null input.
		str.getClass();
		return WHITESPACE.matcher(str).replaceAll("");
	}

	public static String removeReplacementChars(String str) {
		str.getClass();
		return str.replaceAll("\ufffd", "");
	}

	// Unescapes HTML character references, repeating at most i times while the text keeps changing.
	public static String unescapeHtml(int i, String str) {
		if (Strings.isNullOrEmpty(str)) {
			return str;
		}
		int remaining = i;
		String current = str;
		// Each pass unescapes one level, so "&amp;lt;" becomes "&lt;" after one pass and "<" after
		// two. When i is 0 or less, str is returned unchanged.
		while (remaining > 0) {
			CharSequence unescapeCharByChar = null;
			if (current != null) {
				// 38 is '&'; text without it is kept as the same instance, which ends the loop.
				if (current.indexOf(38) < 0) {
					unescapeCharByChar = current;
				} else {
					unescapeCharByChar = HtmlEscape.unescapeHtml(current);
				}
			}
			// An unchanged pass returns the same instance; comparing references stops further
			// passes.
			if (unescapeCharByChar == current) {
				break;
			}
			remaining--;
			current = (String) unescapeCharByChar;
		}
		return current;
	}
}
