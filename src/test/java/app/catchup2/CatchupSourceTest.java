package app.catchup2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.net.Uri;
import app.tvcontent.Catchup;
import app.tvcontent.DimensionsValue;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import by.rennelor.soltedor.host.HostTestRunner;

/**
 * The catch-up sources of the player filled for a programme with a start and a duration. The
 * sources are made and indexed by the catch-up type as CatchupSources does: 0 "default" evaluates
 * a full template, 1 "append" adds the evaluated source to the stream uri, 2 "shift" adds utc and
 * lutc query parameters.
 */
@RunWith(HostTestRunner.class)
public class CatchupSourceTest {

    private static final Uri STREAM = Uri.parse("http://tv.example/ch1/index.m3u8");

    private final CatchupTemplate template = new CatchupTemplate();
    private final CatchupSource[] sources = {
            new TemplateCatchupSource(template, 1),
            new TemplateCatchupSource(template, 0),
            new UtcCatchupSource(),
    };

    // A programme of 90 minutes from 20:30:15 UTC.
    private final long start = new DateTime(2024, 3, 1, 20, 30, 15, DateTimeZone.UTC).getMillis();
    private final long startSeconds = start / 1000;
    private final CatchupTimeRange range = new CatchupTimeRange(start, 90 * 60 * 1000L);
    private final long nowSeconds = range.now / 1000;

    private String build(Uri stream, Catchup catchup) throws Exception {
        return sources[catchup.getType()].buildCatchupUri(stream, catchup, range).toString();
    }

    @Test
    public void sourcesFilledForAProgramme() throws Exception {
        // default: the catch-up source is the whole template and replaces the stream uri.
        assertEquals("http://arch.example/ch1/video-" + startSeconds + "-5400.m3u8?end=" + (startSeconds + 5400),
                build(STREAM, new DimensionsValue(0, 7,
                        "http://arch.example/ch1/video-${start}-{duration}.m3u8?end=${end}")));
        // default without a source: the stream uri itself is the template.
        assertEquals("http://tv.example/ch1/index.m3u8?utc=" + startSeconds + "&lutc=" + nowSeconds,
                build(Uri.parse("http://tv.example/ch1/index.m3u8?utc={utc}&lutc={lutc}"),
                        new DimensionsValue(0, 7, null)));
        assertEquals(STREAM.toString(), build(STREAM, new DimensionsValue(0, 7, "")));

        // append: the evaluated source is added to the stream uri as text.
        assertEquals(STREAM + "?utc=" + startSeconds + "&lutc=" + nowSeconds,
                build(STREAM, new DimensionsValue(1, 3, "?utc={utc}&lutc={lutc}")));

        // shift: utc (start) and lutc (now) in seconds go to the stream uri, or to the source,
        // which is taken as it is.
        assertEquals(STREAM + "?utc=" + startSeconds + "&lutc=" + nowSeconds,
                build(STREAM, new DimensionsValue(2, -1, null)));
        assertEquals("http://arch.example/ch1.m3u8?token=abc&utc=" + startSeconds + "&lutc=" + nowSeconds,
                build(STREAM, new DimensionsValue(2, -1, "http://arch.example/ch1.m3u8?token=abc")));
    }

    @Test
    public void sourceRefusesOtherCatchupTypes() {
        // Each source takes only its own catch-up type.
        assertThrows(IllegalStateException.class,
                () -> sources[0].buildCatchupUri(STREAM, new DimensionsValue(1, 3, "?utc={utc}"), range));
        assertThrows(IllegalStateException.class,
                () -> sources[1].buildCatchupUri(STREAM, new DimensionsValue(0, 3, "?utc={utc}"), range));
        assertThrows(IllegalStateException.class,
                () -> sources[2].buildCatchupUri(STREAM, new DimensionsValue(3, 3, null), range));
        // append needs a source to append.
        assertThrows(NullPointerException.class,
                () -> sources[1].buildCatchupUri(STREAM, new DimensionsValue(1, 3, null), range));
    }
}
