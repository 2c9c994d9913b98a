package app.xmltv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.text.ParseException;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;

/**
 * The start and stop times of XMLTV programmes: "YYYYMMDDhhmmss +hhmm" read as UTC milliseconds.
 */
public class XmltvDateParserTest {

    private final XmltvDateParser parser = new XmltvDateParser();

    private static long utc(int year, int month, int day, int hour, int minute, int second) {
        return new DateTime(year, month, day, hour, minute, second, DateTimeZone.UTC).getMillis();
    }

    @Test
    public void offsetFormsAndMissingOffset() throws ParseException {
        long utcNoon = utc(2024, 3, 1, 12, 0, 0);
        assertEquals(utcNoon, parser.parseDate("20240301120000"));
        assertEquals(utcNoon, parser.parseDate("20240301120000 +0000"));
        assertEquals(utc(2024, 3, 1, 9, 0, 0), parser.parseDate("20240301120000 +0300"));
        assertEquals(utc(2024, 3, 1, 6, 30, 0), parser.parseDate("20240301120000 +05:30"));
        assertEquals(utc(2024, 3, 1, 13, 30, 0), parser.parseDate("20240301120000 -0130"));
        // The offset may follow the time without a space.
        assertEquals(utc(2024, 3, 1, 9, 0, 0), parser.parseDate("20240301120000+0300"));
    }

    @Test
    public void shortDatesDefaultTheMissingFieldsAndLateHoursRollOver() throws ParseException {
        assertEquals(utc(2024, 3, 1, 0, 0, 0), parser.parseDate("20240301"));
        assertEquals(utc(2024, 3, 1, 21, 15, 0), parser.parseDate("202403012115"));
        // Hour 25 is 01:00 of the next day.
        assertEquals(utc(2024, 3, 2, 1, 5, 0), parser.parseDate("20240301250500"));
        // On the last day of a month it rolls into the next month.
        assertEquals(utc(2024, 4, 1, 1, 5, 0), parser.parseDate("20240331250500"));
    }

    @Test
    public void brokenDatesFail() {
        assertThrows(ParseException.class, () -> parser.parseDate("2024030112x000"));
        assertThrows(ParseException.class, () -> parser.parseDate("2024030"));
        // An offset cut short is a parse error like any other, so the guide skips only that
        // programme.
        assertThrows(ParseException.class, () -> parser.parseDate("20240301120000 +03"));
        // A month out of range is a parse error too.
        ParseException e = assertThrows(ParseException.class, () -> parser.parseDate("20241301120000"));
        assertTrue(e.getCause() instanceof IllegalArgumentException);
    }
}
