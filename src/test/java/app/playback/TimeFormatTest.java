/*
 * Checks formatting of millisecond durations as seconds and of epoch timestamps. The default time
 * zone is pinned to UTC before each test and restored afterwards, so the outcome does not depend
 * on the machine's zone.
 */
package app.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.exoplayer2.C;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import by.rennelor.soltedor.host.HostTestRunner;

@RunWith(HostTestRunner.class)
public class TimeFormatTest {

    private TimeZone saved;

    @Before
    public void setUp() {
        saved = TimeZone.getDefault();
        // The default zone is process-wide, which is why tearDown puts the saved one back.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(saved);
    }

    @Test
    public void secondsHaveTwoDecimalsAndOptionalPlus() {
        // Input is in milliseconds: 12640 becomes 12.64 with two decimals, and true adds a plus
        // sign. For -500, true still gives -0.50, and C.TIME_UNSET gives a dash.
        assertEquals("12.64", TimeFormat.formatSeconds(12640, false));
        assertEquals("+12.64", TimeFormat.formatSeconds(12640, true));
        assertEquals("-0.50", TimeFormat.formatSeconds(-500, true));
        assertEquals("-", TimeFormat.formatSeconds(C.TIME_UNSET, false));
    }

    @Test
    public void recentTimestampHasTimeOnly() {
        long now = System.currentTimeMillis();
        String text = TimeFormat.formatTimestamp(now - TimeUnit.MINUTES.toMillis(5));
        // The current time moves, so only the shape is checked: hours, minutes, seconds and
        // three-digit milliseconds.
        assertTrue(text, text.matches("\\d\\d:\\d\\d:\\d\\d\\.\\d{3}"));
    }

    @Test
    public void timestampOnAnotherDayHasDate() {
        long now = System.currentTimeMillis();
        String text = TimeFormat.formatTimestamp(now - TimeUnit.DAYS.toMillis(2));
        // Two days back, a three-part two-digit date comes before the time.
        assertTrue(text, text.matches("\\d\\d-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}"));
        assertEquals("-", TimeFormat.formatTimestamp(C.TIME_UNSET));
    }
}
