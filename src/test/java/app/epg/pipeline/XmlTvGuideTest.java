/*
 * Builds one XMLTV guide as plain, gzip, zip and tar bytes. Each is opened through archive
 * detection, parsed by XmlTvParser into a Flowable of entries and grouped by XmlTvProgramsFlow
 * into one ChannelPrograms batch per channel, and checkGuide then checks the same batches every
 * time. Further tests cover programmes of a channel that is never declared, a programme without a
 * stop time and XML that breaks off.
 */
package app.epg.pipeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.archive.ArchiveDetectingStream;
import app.files.FileStream;
import app.files.FilesOpener;
import app.xmltv.XmlTvEntry;
import by.rennelor.epg.xmltv.XmlTvParser;
import by.rennelor.epg.xmltv.XmlTvProgram;
import io.reactivex.rxjava3.core.Flowable;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.io.input.AutoCloseInputStream;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import by.rennelor.soltedor.host.HostTestRunner;

/**
 * An XMLTV guide, plain, gzip or zip, read the way the EPG update reads it: the archive kind is
 * detected, the guide is parsed into entries and the entries are gathered per channel.
 */
@RunWith(HostTestRunner.class)
public class XmlTvGuideTest {

    // Two channels; programmes of channel two come before its channel element and run across
    // midnight in the guide's zone (+0300).
    private static final String GUIDE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<!DOCTYPE tv SYSTEM \"xmltv.dtd\">\n"
            + "<tv generator-info-name=\"test\">\n"
            + "  <channel id=\"one\"><display-name lang=\"en\">One TV</display-name>"
            + "<icon src=\"http://logo.example/one.png\"/></channel>\n"
            + "  <programme start=\"20240301230000 +0300\" stop=\"20240302003000 +0300\" channel=\"one\">"
            + "<title lang=\"en\">Late News</title><sub-title>Night edition</sub-title>"
            + "<desc lang=\"en\">The news of the day.</desc><category lang=\"en\">News</category>"
            + "<rating system=\"com.android.tv\"><value>com.android.tv/US_TV/US_TV_PG</value></rating>"
            + "</programme>\n"
            + "  <programme start=\"20240302003000 +0300\" stop=\"20240302020000 +0300\" channel=\"one\">"
            + "<title>Film &amp; Talk</title><unknown><deep>x</deep></unknown></programme>\n"
            + "  <programme start=\"20240301234500 -0130\" stop=\"20240302011500 -0130\" channel=\"two\">"
            + "<title lang=\"ru\">Ночной эфир</title></programme>\n"
            + "  <programme start=\"bad date\" channel=\"two\"><title>Broken</title></programme>\n"
            + "  <channel id=\"two\"><display-name>Two TV</display-name></channel>\n"
            + "</tv>\n";

    /**
     * Gives the epoch milliseconds of a UTC wall time, so expected programme times do not depend
     * on the default zone.
     */
    private static long utc(int year, int month, int day, int hour, int minute) {
        return new DateTime(year, month, day, hour, minute, DateTimeZone.UTC).getMillis();
    }

    /** Detects the archive kind and opens the guide in it, as the EPG source loader does. */
    private static InputStream open(byte[] data) throws IOException {
        // In the plain branch the parser gets this same buffered stream after detect has looked at
        // it, so detect has to leave the stream readable from its first byte.
        BufferedInputStream in = new BufferedInputStream(new ByteArrayInputStream(data), 512);
        String kind = ArchiveDetectingStream.detect(in);
        // A null kind means no archive was recognised, and the bytes are taken as plain XML.
        if (kind == null) {
            return in;
        }
        if (kind.equals("gz")) {
            return new GzipCompressorInputStream(in);
        }
        // The only kinds these tests produce here are plain, gz and zip; tar goes through
        // FilesOpener instead.
        assertEquals("zip", kind);
        ZipArchiveInputStream zip = new ZipArchiveInputStream(in);
        // Reading the first entry positions the zip stream at the guide's bytes before the parser
        // reads it.
        assertEquals("guide.xml", zip.getNextZipEntry().getName());
        return zip;
    }

    private static List<ChannelPrograms> load(byte[] data) throws IOException {
        // AutoCloseInputStream closes the source once it reaches the end. toList with blockingGet
        // gathers every batch, or rethrows the error if the flow fails.
        Flowable<XmlTvEntry> entries = XmlTvParser.parse(new AutoCloseInputStream(open(data)));
        return entries.compose(new XmlTvProgramsFlow()).toList().blockingGet();
    }

    private static void checkGuide(List<ChannelPrograms> batches) {
        // Channel one comes first because its element comes first; channel two's batch is only
        // complete after its late channel element.
        assertEquals(2, batches.size());

        ChannelPrograms one = batches.get(0);
        assertEquals("one", one.channelInfo().id());
        assertEquals("One TV", one.channelInfo().displayNames().get(0).value());
        assertEquals("http://logo.example/one.png", one.channelInfo().icon().toString());
        assertEquals(2, one.programs().size());
        XmlTvProgram news = one.programs().get(0);
        // 23:00 on 1 March at +0300 is 20:00 UTC; it ends after midnight, 21:30 UTC.
        assertEquals(utc(2024, 3, 1, 20, 0), news.startTimeUtcMs());
        assertEquals(utc(2024, 3, 1, 21, 30), news.endTimeUtcMs());
        assertEquals("Late News", news.titles().get(0).value());
        assertEquals("en", news.titles().get(0).language());
        assertEquals("Night edition", news.subTitles().get(0).value());
        assertNull(news.subTitles().get(0).language());
        assertEquals("The news of the day.", news.descriptions().get(0).value());
        assertEquals("News", news.categories().get(0).value());
        assertEquals("com.android.tv", news.ratings().get(0).ratingSystem());
        assertEquals("com.android.tv/US_TV/US_TV_PG", news.ratings().get(0).ratingValue());
        XmlTvProgram film = one.programs().get(1);
        assertEquals("Film & Talk", film.titles().get(0).value());
        // Film starts at 00:30 +0300, which is 21:30 UTC, the same moment the news ends.
        assertEquals(news.endTimeUtcMs(), film.startTimeUtcMs());
        // Film has no category element, so its list is empty, and the unknown nested element is
        // passed over without failing the parse.
        assertTrue(film.categories().isEmpty());

        // Channel two's programmes waited for its channel element; the bad one was skipped.
        ChannelPrograms two = batches.get(1);
        assertEquals("two", two.channelInfo().id());
        // A channel without an icon element gets a null icon.
        assertNull(two.channelInfo().icon());
        assertEquals(1, two.programs().size());
        XmlTvProgram night = two.programs().get(0);
        // 23:45 at -0130 is 01:15 UTC of the next day.
        assertEquals(utc(2024, 3, 2, 1, 15), night.startTimeUtcMs());
        // 01:15 at -0130 is 02:45 UTC.
        assertEquals(utc(2024, 3, 2, 2, 45), night.endTimeUtcMs());
        // The Cyrillic title survives because the guide is encoded as UTF-8 bytes and declares
        // UTF-8.
        assertEquals("Ночной эфир", night.titles().get(0).value());
    }

    @Test
    public void plainGuide() throws IOException {
        checkGuide(load(GUIDE.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void gzipGuide() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the gzip stream writes its trailer; toByteArray must come after the try block,
        // or the data would be cut short.
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(GUIDE.getBytes(StandardCharsets.UTF_8));
        }
        checkGuide(load(bytes.toByteArray()));
    }

    @Test
    public void zipGuide() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the zip stream writes its central directory, and the entry is named guide.xml to
        // match the check in open.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("guide.xml"));
            zip.write(GUIDE.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        checkGuide(load(bytes.toByteArray()));
    }

    @Test
    public void tarGuideFileGivesEveryFileAndEnds() throws IOException {
        byte[] guide = GUIDE.getBytes(StandardCharsets.UTF_8);
        // Both tar entries hold the whole guide, and each entry's size is set before its bytes are
        // written.
        File tar = File.createTempFile("guide", ".tar");
        try (TarArchiveOutputStream out = new TarArchiveOutputStream(new FileOutputStream(tar))) {
            for (String name : new String[] {"guide.xml", "extra.xml"}) {
                TarArchiveEntry entry = new TarArchiveEntry(name);
                entry.setSize(guide.length);
                out.putArchiveEntry(entry);
                out.write(guide);
                out.closeArchiveEntry();
            }
        }
        // A downloaded guide file is opened the way the EPG update opens it.
        List<Object> files = FilesOpener.openFile(tar, true, "UTF-8", null)
                .test().awaitDone(10, TimeUnit.SECONDS).assertComplete().values();
        // Each tar entry becomes one FileStream value, and the flow completes after the second
        // one.
        assertEquals(2, files.size());
        // Only the first file is parsed; its stream comes from a single that is awaited here.
        InputStream first = ((FileStream) files.get(0)).stream.blockingGet();
        checkGuide(XmlTvParser.parse(first).compose(new XmlTvProgramsFlow()).toList().blockingGet());
    }

    @Test
    public void programmesOfAChannelThatNeverComesAreDropped() throws IOException {
        // The ghost programme appears before any channel element and ghost is never declared, so
        // it must be dropped. Its start also has no zone offset.
        String guide = "<tv><programme start=\"20240301100000\" channel=\"ghost\"><title>Lost</title></programme>"
                + "<channel id=\"one\"><display-name>One</display-name></channel>"
                + "<programme start=\"20240301100000 +0000\" channel=\"one\"><title>Kept</title></programme></tv>";
        List<ChannelPrograms> batches = load(guide.getBytes(StandardCharsets.UTF_8));
        assertEquals(1, batches.size());
        assertEquals("one", batches.get(0).channelInfo().id());
        XmlTvProgram kept = batches.get(0).programs().get(0);
        assertEquals("Kept", kept.titles().get(0).value());
        // Without a stop time the programme ends where it starts.
        assertEquals(kept.startTimeUtcMs(), kept.endTimeUtcMs());
    }

    @Test
    public void brokenXmlEndsTheFlowWithAnError() {
        String guide = "<tv><channel id=\"one\"><display-name>One</display-name></channel><programme";
        // The parser first emits the channel entry and then fails on the truncated programme tag,
        // so exactly one value comes before the error.
        XmlTvParser.parse(new ByteArrayInputStream(guide.getBytes(StandardCharsets.UTF_8)))
                .test()
                .assertValueCount(1)
                .assertError(org.xmlpull.v1.XmlPullParserException.class);
    }
}
