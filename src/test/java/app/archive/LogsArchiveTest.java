/*
 * Tests the packing of bug-report log files into one zip through ArchiveWriter.Packer. Each file
 * stream is mapped through an EntryWriter, which writes it as a named entry and reports whether
 * the entry was truncated. Each test closes the packer before opening the file with ZipFile, so
 * the zip is complete on disk when it is read back.
 */
package app.archive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.files.FileStream;
import io.reactivex.rxjava3.core.Single;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import by.rennelor.soltedor.host.HostTestRunner;

/**
 * The log files of a bug report packed into one zip file, each as an entry, cut at the size limit.
 */
@RunWith(HostTestRunner.class)
public class LogsArchiveTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private static FileStream log(String name, byte[] data, long lastModified) {
        return new FileStream(name, Single.fromCallable(() -> new ByteArrayInputStream(data)),
                data.length, lastModified);
    }

    /** Packs one stream the way the archive step does: the stream mapped through the entry writer. */
    private static boolean pack(ArchiveWriter.Packer packer, FileStream stream, long limit) {
        // The Boolean is the writer's result: true when the entry was cut at the limit.
        return (Boolean) stream.getStream()
                .map(new EntryWriter(stream.getName(), stream, packer, limit))
                .blockingGet();
    }

    private static byte[] read(ZipFile zip, String name) throws Exception {
        ZipArchiveEntry entry = zip.getEntry(name);
        try (InputStream in = zip.getInputStream(entry)) {
            return IOUtils.toByteArray(in);
        }
    }

    @Test
    public void logsArePackedAsEntriesWithTheirTime() throws Exception {
        File file = folder.newFile("logs.zip");
        byte[] app = "app log line\n".getBytes(StandardCharsets.UTF_8);
        byte[] player = "player log line\n".getBytes(StandardCharsets.UTF_8);
        long time = 1_700_000_000_000L;
        try (ArchiveWriter.Packer packer = new ArchiveWriter.Packer(file)) {
            // A limit of 0 does not cut this small entry.
            assertFalse(pack(packer, log("app.log", app, time), 0));
            // This log is given a modification time of -1 and a limit far above its size.
            assertFalse(pack(packer, log("player.log", player, -1L), 1_000_000));
        }

        try (ZipFile zip = new ZipFile(file)) {
            assertArrayEquals(app, read(zip, "app.log"));
            assertArrayEquals(player, read(zip, "player.log"));
            // Zip entry times have two-second resolution, so both times are compared in two-second
            // units.
            assertEquals(time / 2000, zip.getEntry("app.log").getTime() / 2000);
            assertNull(zip.getEntry("other.log"));
        }
    }

    @Test
    public void entryIsCutOnceTheArchiveReachesTheLimit() throws Exception {
        File file = folder.newFile("logs.zip");
        // Data that does not compress, so the archive grows as it is written.
        byte[] big = new byte[512 * 1024];
        new Random(1).nextBytes(big);
        try (ArchiveWriter.Packer packer = new ArchiveWriter.Packer(file)) {
            // The 64 KiB limit is far below the data size, so the writer must report a cut.
            assertTrue(pack(packer, log("big.log", big, -1L), 64 * 1024));
        }

        try (ZipFile zip = new ZipFile(file)) {
            byte[] packed = read(zip, "big.log");
            assertTrue(String.valueOf(packed.length), packed.length < big.length);
            // The last 13 bytes are the truncation marker: two newlines and "<TRUNCATED>".
            String tail = new String(packed, packed.length - 13, 13, StandardCharsets.UTF_8);
            assertEquals("\n\n<TRUNCATED>", tail);
        }
    }
}
