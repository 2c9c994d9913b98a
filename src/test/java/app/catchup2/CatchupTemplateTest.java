package app.catchup2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import by.rennelor.soltedor.host.HostTestRunner;

/**
 * The catch-up URL templates of a playlist filled for a programme: the time range of the programme
 * goes through the template's placeholders.
 */
@RunWith(HostTestRunner.class)
public class CatchupTemplateTest {

    private DateTimeZone savedZone;

    @Before
    public void setUp() {
        savedZone = DateTimeZone.getDefault();
        DateTimeZone.setDefault(DateTimeZone.forOffsetHours(3));
    }

    @After
    public void tearDown() {
        DateTimeZone.setDefault(savedZone);
    }

    @Test
    public void templatesFilledForAProgramme() {
        CatchupTemplate template = new CatchupTemplate();
        // A programme from 23:30 to 01:00 local time (+0300), across midnight.
        long start = new DateTime(2024, 3, 1, 20, 30, 15, DateTimeZone.UTC).getMillis();
        long startSeconds = start / 1000;
        CatchupTimeRange range = new CatchupTimeRange(start, 90 * 60 * 1000L);

        // Flussonic style: start and duration in seconds.
        assertEquals("http://tv.example/ch1/index-" + startSeconds + "-5400.m3u8",
                template.applyPlaceholders("http://tv.example/ch1/index-{utc}-{duration}.m3u8", range));
        // Query style with the end and the date fields, which print the start in the local zone.
        assertEquals("http://tv.example/ch1.m3u8?from=" + startSeconds + "&to=" + (startSeconds + 5400)
                        + "&day=2024/03/01/23/30/15",
                template.applyPlaceholders(
                        "http://tv.example/ch1.m3u8?from=${start}&to=${end}&day={Y}/{m}/{d}/{H}/{M}/{S}", range));
        assertEquals("?utc=" + startSeconds + "&end=" + (startSeconds + 5400) + "&d=5400",
                template.applyPlaceholders("?utc={utc}&end={utcend}&d=${duration}", range));
        // The now values and the offset come from the moment the range was made.
        assertEquals("now=" + range.now / 1000 + "," + range.now / 1000 + "&offset=" + range.elapsed / 1000,
                template.applyPlaceholders("now=${timestamp},{lutc}&offset=${offset}", range));
        // Text without placeholders stays as it is.
        assertEquals("http://tv.example/live.ts", template.applyPlaceholders("http://tv.example/live.ts", range));
    }

    @Test
    public void openRangeRunsUntilNowButAtMostFourHours() {
        CatchupTemplate template = new CatchupTemplate();

        CatchupTimeRange recent = new CatchupTimeRange(System.currentTimeMillis() - 90 * 60 * 1000L, -1L);
        long duration = Long.parseLong(template.applyPlaceholders("{duration}", recent));
        assertTrue(String.valueOf(duration), duration >= 5400 && duration < 5460);
        assertEquals(String.valueOf((recent.start + recent.elapsed) / 1000),
                template.applyPlaceholders("${end}", recent));

        CatchupTimeRange old = new CatchupTimeRange(System.currentTimeMillis() - 6 * 3600 * 1000L, -1L);
        assertEquals("14400", template.applyPlaceholders("${duration}", old));
        assertEquals(String.valueOf((old.start + 4 * 3600 * 1000L) / 1000), template.applyPlaceholders("{utcend}", old));
    }

    @Test
    public void emptyOrNegativeDurationIsRejected() {
        assertThrows(IllegalArgumentException.class, () -> new CatchupTimeRange(1000L, 0L));
        assertThrows(IllegalArgumentException.class, () -> new CatchupTimeRange(1000L, -5L));
    }
}
