package by.rennelor.epg.jtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.util.Pair;
import app.archive.ArchiveDetectingStream;
import app.epg.JtvProgram;
import app.epg.pipeline.JtvEntry;
import app.epg.pipeline.JtvEntryBase;
import app.epg.pipeline.PendingBuffer;
import app.files.FileStream;
import app.files.StreamDescriptor;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import by.rennelor.soltedor.host.HostTestRunner;

/**
 * A JTV guide (the .ndx index and the .pdt titles of one channel, in a zip) built by the test and
 * read the way the EPG update reads it: the zip entries are paired by base name into a JtvEntry,
 * and both streams go through the JTV parser with the guide's encoding.
 */
@RunWith(HostTestRunner.class)
public class JtvGuideTest {

    private static final Charset CP1251 = Charset.forName("windows-1251");
    /** Milliseconds between 1601-01-01 and 1970-01-01, both UTC. */
    private static final long FILETIME_EPOCH_MS = 11644473600000L;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static long utc(int day, int hour, int minute) {
        return new DateTime(2024, 3, day, hour, minute, DateTimeZone.UTC).getMillis();
    }

    /** The PDT data: the magic header, then the titles, each with a 16-bit little endian length. */
    private static final class Pdt {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Pdt(boolean header) throws IOException {
            if (header) {
                out.write("JTV 3.x TV Program Data\n\n\n".getBytes(CP1251));
            }
        }

        int add(String title) throws IOException {
            int offset = out.size();
            byte[] bytes = title.getBytes(CP1251);
            out.write(bytes.length & 0xff);
            out.write(bytes.length >> 8);
            out.write(bytes);
            return offset;
        }
    }

    /**
     * The NDX index: a 16-bit little endian count, then per programme 2 bytes of padding, the start
     * as a little endian Windows FILETIME (100 ns units since 1601) and the 16-bit offset into PDT.
     */
    private static byte[] ndx(int count, long[] starts, int[] offsets) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(count & 0xff);
        out.write(count >> 8);
        for (int i = 0; i < starts.length; i++) {
            out.write(0);
            out.write(0);
            long filetime = (starts[i] + FILETIME_EPOCH_MS) * 10000L;
            for (int b = 0; b < 8; b++) {
                out.write((int) (filetime >>> (8 * b)) & 0xff);
            }
            out.write(offsets[i] & 0xff);
            out.write(offsets[i] >> 8);
        }
        return out.toByteArray();
    }

    /** Parses one channel as the EPG step does: Observable.generate over a JtvParseState. */
    private static List<JtvProgram> parse(JtvEntryBase entry, String encoding) {
        return Single.zip(entry.first().getStream(), entry.second().getStream(), Pair::new)
                .flatMapObservable(pair -> Observable.<JtvProgram, JtvParserRx.JtvParseState>generate(
                        () -> new JtvParserRx.JtvParseState(pair.first, pair.second, encoding),
                        new JtvProgramEmitter()))
                .toList()
                .blockingGet();
    }

    private static JtvEntryBase entry(byte[] ndx, byte[] pdt) {
        StreamDescriptor index = new FileStream("ch.ndx",
                Single.fromCallable(() -> new ByteArrayInputStream(ndx)), ndx.length, 0L);
        StreamDescriptor programs = new FileStream("ch.pdt",
                Single.fromCallable(() -> new ByteArrayInputStream(pdt)), pdt.length, 0L);
        return new JtvEntry(index, programs);
    }

    @Test
    public void zippedGuideIsPairedAndParsedWithItsEncoding() throws Exception {
        Pdt pdt = new Pdt(true);
        int news = pdt.add("Новости");
        int film = pdt.add("Кино: «Брат»");
        int night = pdt.add("Ночной эфир");
        // Four programmes across midnight; the last one repeats the first title, so its offset
        // points back to an earlier place in the PDT data.
        long[] starts = {utc(1, 20, 0), utc(1, 21, 30), utc(1, 23, 45), utc(2, 1, 15)};
        int[] offsets = {news, film, night, news};
        byte[] index = ndx(starts.length, starts, offsets);

        File zip = folder.newFile("guide.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The data file comes first: pairing decides the roles by the extension.
            out.putNextEntry(new ZipEntry("Первый канал.pdt"));
            out.write(pdt.out.toByteArray());
            out.putNextEntry(new ZipEntry("Первый канал.ndx"));
            out.write(index);
        }
        try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(zip), 512)) {
            assertEquals("zip", ArchiveDetectingStream.detect(in));
        }

        try (ZipFile zipFile = new ZipFile(zip)) {
            List<StreamDescriptor> files = new ArrayList<>();
            for (ZipArchiveEntry e : Collections.list(zipFile.getEntries())) {
                files.add(new FileStream(e.getName(), Single.fromCallable(() -> zipFile.getInputStream(e)),
                        e.getSize(), e.getTime()));
            }
            List<JtvEntryBase> entries = Observable.fromIterable(files).lift(new PendingBuffer()).toList().blockingGet();
            assertEquals(1, entries.size());
            JtvEntryBase channel = entries.get(0);
            assertEquals("Первый канал", channel.name());
            assertEquals("Первый канал.ndx", channel.first().getName());
            assertEquals("Первый канал.pdt", channel.second().getName());

            List<JtvProgram> programs = parse(channel, "cp1251");
            assertEquals(Arrays.asList(
                    new JtvProgram("Новости", utc(1, 20, 0)),
                    new JtvProgram("Кино: «Брат»", utc(1, 21, 30)),
                    new JtvProgram("Ночной эфир", utc(1, 23, 45)),
                    new JtvProgram("Новости", utc(2, 1, 15))), programs);
            // A programme ends where the next one starts: the late one runs past midnight.
            assertEquals(90 * 60 * 1000L, programs.get(3).getStartTimeMs() - programs.get(2).getStartTimeMs());

            // The same bytes read with another encoding give other titles.
            List<JtvProgram> koi = parse(channel, "KOI8-R");
            assertEquals(new String("Новости".getBytes(CP1251), Charset.forName("KOI8-R")), koi.get(0).getTitle());
            assertTrue(!"Новости".equals(koi.get(0).getTitle()));
        }
    }

    @Test
    public void missingPdtHeaderIsTolerated() throws Exception {
        // Without the magic header the first 26 bytes are still skipped as the header.
        Pdt pdt = new Pdt(false);
        pdt.out.write(new byte[26]);
        int title = pdt.add("Погода");
        byte[] index = ndx(1, new long[] {utc(1, 6, 0)}, new int[] {title});

        assertEquals(Collections.singletonList(new JtvProgram("Погода", utc(1, 6, 0))),
                parse(entry(index, pdt.out.toByteArray()), "cp1251"));
    }

    @Test
    public void truncatedPdtOrIndexFails() throws Exception {
        Pdt pdt = new Pdt(true);
        int first = pdt.add("Новости");
        int second = pdt.add("Спорт");
        byte[] data = pdt.out.toByteArray();
        long[] starts = {utc(1, 6, 0), utc(1, 7, 0)};
        byte[] index = ndx(2, starts, new int[] {first, second});

        // The second title is cut short: its length says 5 bytes but only 2 are left.
        byte[] cut = Arrays.copyOf(data, data.length - 3);
        Exception e = assertThrows(RuntimeException.class, () -> parse(entry(index, cut), "cp1251"));
        assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof EOFException);

        // The index says three programmes but holds two.
        byte[] badIndex = ndx(3, starts, new int[] {first, second});
        e = assertThrows(RuntimeException.class, () -> parse(entry(badIndex, data), "cp1251"));
        assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof EOFException);

        // An offset past the end of the PDT data.
        byte[] farIndex = ndx(2, starts, new int[] {first, data.length + 100});
        e = assertThrows(RuntimeException.class, () -> parse(entry(farIndex, data), "cp1251"));
        assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof EOFException);
    }
}
