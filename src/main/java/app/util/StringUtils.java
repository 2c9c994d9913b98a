package app.util;

import java.util.regex.Pattern;

public final class StringUtils {
	public static final String[] EMPTY_STRINGS = new String[0];
	public static final Pattern NEWLINES = Pattern.compile("[\\r\\n]+");
	public static final Pattern WHITESPACE = Pattern.compile("\\s+");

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
		gb.a_2.r(i >= 0);
		gb.a_2.r(end >= 0);
		gb.a_2.r(i <= end);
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
		if (rb.j_2.a(str)) {
			return str;
		}
		int remaining = i;
		String current = str;
		// Each pass unescapes one level, so "&amp;lt;" becomes "&lt;" after one pass and "<" after
		// two. When i is 0 or less, str is returned unchanged.
		while (remaining > 0) {
			StringBuilder builder = null;
			CharSequence unescapeCharByChar = null;
			if (current != null) {
				// 38 is '&'; text without it is kept as the same instance, which ends the loop.
				if (current.indexOf(38) < 0) {
					unescapeCharByChar = current;
				} else {
					cm.d symbols = cm.d.e;
					char[] referencePrefix = cm.e_2.a;
					int length = current.length();
					int copyFrom = 0;
					int referenceEnd = 0;
					for (int pos = 0; pos < length; pos++) {
						char charAt = current.charAt(pos);
						if (charAt == '&') {
							int next = pos + 1;
							if (next < length) {
								int codepoint;
								if (charAt == '&') {
									char following = current.charAt(next);
									// An '&' followed by whitespace, '<' or another '&' stays
									// literal.
									if (following == ' ' || following == '\n' || following == '\t' || following == '\f'
											|| following == '<' || following == '&') {
										continue;
									}
									if (following != '#') {
										int end;
										// A named reference is the longest run of ASCII letters
										// and digits; a following ';' is consumed when present.
										for (end = next; end < length; end++) {
											char ch = current.charAt(end);
											if ((ch < 'a' || ch > 'z') && (ch < 'A' || ch > 'Z')
													&& (ch < '0' || ch > '9')) {
												break;
											}
										}
										if (end - next <= 0) {
											continue;
										}
										if (end < length && current.charAt(end) == ';') {
											end++;
										}
										// Binary search of the reference among the sorted entity names.
										char[][] names = symbols.c;
										int high = names.length - 1;
										int low = 0;
										int index;
										search: while (true) {
											if (low > high) {
												index = Integer.MIN_VALUE;
												break;
											}
											// Parsed as (low + high) >>> 1; the unsigned shift
											// keeps the midpoint non-negative even if the sum
											// overflows.
											index = low + high >>> 1;
											char[] name = names[index];
											int referenceLength = end - pos;
											int min = Math.min(name.length, referenceLength);
											// Comparison starts at offset 1, skipping the '&' at
											// pos and the first char of each name.
											int k = 1;
											while (true) {
												int comparison;
												if (k < min) {
													char ch = current.charAt(pos + k);
													char nameChar = name[k];
													if (nameChar < ch) {
														comparison = -1;
													} else {
														if (nameChar <= ch) {
															k++;
															continue;
														}
														comparison = 1;
													}
												} else if (name.length <= k) {
													if (referenceLength > k) {
														comparison = -1;
													} else {
														comparison = 0;
													}
												} else {
													comparison = 1;
												}
												if (comparison == -1) {
													low = index + 1;
												} else {
													if (comparison != 1) {
														break;
													}
													index--;
													high = index;
												}
												continue search;
											}
											break;
										}
										// An unknown name leaves the '&' and the following text as
										// they are.
										if (index < 0) {
											continue;
										}
										codepoint = symbols.d[index];
										referenceEnd = end - 1;
									} else {
										// Numeric references are decimal or lowercase-x hex and
										// need a closing ';'; otherwise the text is kept as
										// written.
										int digitsStart = pos + 2;
										if (digitsStart >= length) {
											continue;
										}
										char marker = current.charAt(digitsStart);
										int hexStart;
										if (marker != 'x' || (hexStart = pos + 3) >= length) {
											if (marker < '0' || marker > '9') {
												continue;
											}
											int end;
											for (end = digitsStart; end < length; end++) {
												char digit = current.charAt(end);
												if (digit < '0' || digit > '9') {
													break;
												}
											}
											if (end - digitsStart <= 0 || end >= length || current.charAt(end) != ';') {
												continue;
											}
											end++;
											referenceEnd = -1 + end;
											codepoint = cm.e_2.a(digitsStart, referenceEnd, 10, current);
										} else {
											int end;
											for (end = hexStart; end < length; end++) {
												char digit = current.charAt(end);
												if ((digit < '0' || digit > '9') && (digit < 'A' || digit > 'F')
														&& (digit < 'a' || digit > 'f')) {
													break;
												}
											}
											if (end - hexStart <= 0 || end >= length || current.charAt(end) != ';') {
												continue;
											}
											end++;
											referenceEnd = end - 1;
											codepoint = cm.e_2.a(hexStart, referenceEnd, 16, current);
										}
									}
								} else {
									codepoint = 0;
								}
								if (unescapeCharByChar == null) {
									// The builder is created only at the first replacement, so
									// text with no valid reference keeps the same instance.
									builder = new StringBuilder(length + 5);
									unescapeCharByChar = builder;
								}
								if (pos - copyFrom > 0) {
									builder.append(current, copyFrom, pos);
								}
								// referenceEnd is the last char consumed, so copying resumes right
								// after the reference.
								copyFrom = referenceEnd + 1;
								// Code points above 65535 need a surrogate pair: &#128512; appends
								// two chars.
								if (codepoint > 65535) {
									builder.append(Character.toChars(codepoint));
								} else {
									builder.append((char) codepoint);
								}
								pos = referenceEnd;
							}
						}
					}
					if (unescapeCharByChar == null) {
						unescapeCharByChar = current;
					} else {
						if (length - copyFrom > 0) {
							builder.append(current, copyFrom, length);
						}
						unescapeCharByChar = builder.toString();
					}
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
