/*
 * Checks how ChannelOrdering.forKind turns a numbering mode into a SortKeyProvider that gives each
 * channel, in call order, its number. Modes 0 to 7 are counters that keep their count between
 * calls: 0 to 3 start at one and 4 to 7 start at zero, with widths of one to four digits. Mode 8
 * reads the display number, mode 9 the whole part of the duration, and any other mode throws. Each
 * counting test takes a fresh provider, because a provider's count carries over from call to call.
 */
package app.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import app.iptv.playlist.Channel;
import app.iptv.playlist.Headers;
import com.google.common.collect.ImmutableList;
import org.junit.Test;
import org.junit.runner.RunWith;
import by.rennelor.soltedor.host.HostTestRunner;

/**
 * Channel numbering chosen when a playlist is configured: the numbering mode turns each channel of
 * the playlist, in playlist order, into its number.
 */
@RunWith(HostTestRunner.class)
public class ChannelOrderingTest {

    /**
     * Only the duration and the display number vary between channels; the title, stream URL and
     * headers are fixed.
     */
    private static Channel channel(float duration, String displayNumber) {
        return new Channel(duration, displayNumber, "title", "http://stream.example/x.ts", null,
                ImmutableList.of(), null, null, Headers.EMPTY, Headers.EMPTY);
    }

    /**
     * Asks one provider for count keys and joins them with commas; for mode 1 and count 3 this
     * gives "01,02,03". The channels carry no display number and a duration of -1, so the keys
     * come from the provider's own count.
     */
    private static String numbers(int mode, int count) {
        ChannelOrdering.SortKeyProvider provider = ChannelOrdering.forKind(mode);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < count; i++) {
            text.append(i == 0 ? "" : ",").append(provider.sortKey(channel(-1F, null)));
        }
        return text.toString();
    }

    @Test
    public void sequenceModesCountFromOneOrZeroWithTheirPadding() {
        assertEquals("1,2,3", numbers(0, 3));
        assertEquals("01,02,03", numbers(1, 3));
        assertEquals("001,002", numbers(2, 2));
        assertEquals("0001,0002", numbers(3, 2));
        assertEquals("0,1,2", numbers(4, 3));
        assertEquals("00,01", numbers(5, 2));
        assertEquals("000,001", numbers(6, 2));
        assertEquals("0000,0001", numbers(7, 2));
        // Past the padding the number simply grows.
        ChannelOrdering.SortKeyProvider padded = ChannelOrdering.forKind(1);
        // Ninety-nine calls take the mode-1 counter through 01 to 99, so the hundredth call gives
        // 100, one digit wider than the padding.
        for (int i = 1; i < 100; i++) {
            padded.sortKey(channel(-1F, null));
        }
        assertEquals("100", padded.sortKey(channel(-1F, null)));
    }

    @Test
    public void tagModeTakesTheDisplayNumberAndDurationModeTheWholeDuration() {
        assertEquals("105", ChannelOrdering.forKind(8).sortKey(channel(7F, "105")));
        assertNull(ChannelOrdering.forKind(8).sortKey(channel(7F, null)));

        ChannelOrdering.SortKeyProvider duration = ChannelOrdering.forKind(9);
        // 12.9 gives 12, so the fraction is dropped rather than rounded, and the display number
        // 105 is ignored in this mode.
        assertEquals("12", duration.sortKey(channel(12.9F, "105")));
        // The usual #EXTINF durations 0 and -1 give no number.
        assertNull(duration.sortKey(channel(0F, "105")));
        assertNull(duration.sortKey(channel(-1F, "105")));
    }

    @Test
    public void unknownModeIsRejected() {
        // Only modes 0 to 9 exist; 10 and -1 fall just outside that range.
        assertThrows(IllegalArgumentException.class, () -> ChannelOrdering.forKind(10));
        assertThrows(IllegalArgumentException.class, () -> ChannelOrdering.forKind(-1));
    }
}
