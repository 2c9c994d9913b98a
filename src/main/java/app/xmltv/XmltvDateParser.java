/*
 * Converts an XMLTV-style timestamp into UTC epoch milliseconds. The input is the digits
 * YYYYMMDDhhmmss, optionally followed by a space and a +hhmm or -hhmm offset. parseDate reads
 * fixed-width fields left to right with parseDigits, stops when the text runs out, and keeps
 * defaults for the remaining fields. The fields go through a UTC ISOChronology, and then the
 * offset is removed.
 */
package app.xmltv;

import java.text.ParseException;

import org.joda.time.DateTimeZone;
import org.joda.time.chrono.ISOChronology;

public final class XmltvDateParser {

    public static final ISOChronology utcChronology = ISOChronology.getInstance(DateTimeZone.UTC);

    public long parseDate(String text) throws ParseException {

        int length = text.length();
        int pos = 0;

        // year
        int year = 0;
        if (pos < length) {
            year = parseDigits(pos, 4, text);
            pos += 4;
        }

        // month
        int month = 1;
        if (pos < length) {
            month = parseDigits(pos, 2, text);
            pos += 2;
        }

        // day of month
        int day = 1;
        if (pos < length) {
            day = parseDigits(pos, 2, text);
            pos += 2;
        }

        // hours
        int hours = 0;
        int extraDays = 0;
        if (pos < length) {
            hours = parseDigits(pos, 2, text);
            pos += 2;

            // Hours of 24 or more roll into whole days that are added after conversion, since the
            // chronology rejects them; "25" becomes hour 1 plus 86400000 ms.
            while (hours > 23) {
                hours -= 24;
                ++extraDays;
            }
        }

        // minutes
        int minutes = 0;
        if (pos < length) {
            minutes = parseDigits(pos, 2, text);
            pos += 2;
        }

        // seconds
        int seconds = 0;
        if (pos < length) {
            seconds = parseDigits(pos, 2, text);
            pos += 2;
        }

        // space before timezone
        if (pos < length && text.charAt(pos) == ' ') {
            pos += 1;
        }

        // timezone sign
        boolean isNegativeOffset = false;
        if (pos < length) {
            char sign = text.charAt(pos);
            if (sign == '+') {
                pos += 1;
            } else if (sign == '-') {
                isNegativeOffset = true;
                pos += 1;
            }
        }

        // timezone offset in millis (hours, then minutes)
        int zoneOffset = 0;
        // Once offset hours are read, offset minutes are required; a colon between them is
        // optional, so +0530 and +05:30 both give 19800000 ms.
        if (pos < length) {
            zoneOffset += parseDigits(pos, 2, text) * 3600000;
            pos += 2;

            if (pos < length && text.charAt(pos) == ':') {
                pos += 1;
            }

            zoneOffset += parseDigits(pos, 2, text) * 60000;
        }

        // The offset is subtracted for + or no sign and added for -: hour 12 with +0200 gives
        // 12:00 minus 7200000 ms, i.e. 10:00 UTC.
        int sign = isNegativeOffset ? 1 : -1;

        // treat every date as UTC and apply offset to zero it
        long instant;
        try {
            instant = utcChronology.getDateTimeMillis(year, month, day, hours, minutes, seconds, 0);
        } catch (IllegalArgumentException e) {
            // Out-of-range fields such as month 13 arrive here as IllegalArgumentException and are
            // rethrown as ParseException with error offset 0, keeping the original cause.
            throw (ParseException) new ParseException("Failed to parse date from: " + text, 0).initCause(e);
        }

        return instant + extraDays * 86400000L + sign * zoneOffset;
    }

    /**
     * Reads exactly digitsCount decimal digits starting at fromPosInclusive. It throws
     * ParseException at that position if the text is too short or any character is not 0-9.
     * parseDate never asks for more than four digits, so the int cannot overflow.
     */
    public static int parseDigits(int fromPosInclusive, int digitsCount, String text) throws ParseException {
        int result = 0;

        int length = fromPosInclusive + digitsCount;
        if (length > text.length()) {
            throw new ParseException("Failed to parse date. Digits requested: " + digitsCount + " to parse from pos " +
                    fromPosInclusive + " in: " + text, fromPosInclusive);
        }

        for (int pos = fromPosInclusive; pos < length; ++pos) {
            int c = text.charAt(pos);
            if (c >= '0' && c <= '9') {
                result = (result * 10) + (c - '0');

            } else {
                throw new ParseException("Failed to parse date. Digit is expected in: " + text, fromPosInclusive);
            }
        }

        return result;
    }
}
