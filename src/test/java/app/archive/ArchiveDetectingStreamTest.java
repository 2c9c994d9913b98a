/*
 * Tests that ArchiveDetectingStream.detect names the archive kind from a stream's first bytes
 * ("gz", "xz", "tar" or "7z") and returns null for anything else. Each test wraps its bytes in a
 * buffered stream and calls detect. It then checks that detection leaves the stream at the byte it
 * started from, or that a damaged archive fails only when the decompressor or the guide parser
 * reads it.
 */
package app.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import by.rennelor.epg.xmltv.XmlTvParser;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.compress.compressors.xz.XZCompressorOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import by.rennelor.soltedor.host.HostTestRunner;

/** Archive kinds told by their first bytes, and what becomes of a corrupt or unknown archive. */
@RunWith(HostTestRunner.class)
public class ArchiveDetectingStreamTest {

    /**
     * The 512-byte buffer is one tar header block.
     */
    private static BufferedInputStream stream(byte[] data) {
        return new BufferedInputStream(new ByteArrayInputStream(data), 512);
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(data);
        }
        return bytes.toByteArray();
    }

    @Test
    public void detectsKindsAndLeavesTheStreamWhereItWas() throws IOException {
        byte[] xml = "<tv></tv>".getBytes(StandardCharsets.UTF_8);
        BufferedInputStream gz = stream(gzip(xml));
        // The gzip data is built at run time from a small guide, so this checks real compressor
        // output.
        assertEquals("gz", ArchiveDetectingStream.detect(gz));
        // After detection the next read still returns the first gzip magic byte, so detect
        // consumed nothing a caller would miss.
        assertEquals(0x1f, gz.read());

        ByteArrayOutputStream xz = new ByteArrayOutputStream();
        try (XZCompressorOutputStream out = new XZCompressorOutputStream(xz)) {
            out.write(xml);
        }
        assertEquals("xz", ArchiveDetectingStream.detect(stream(xz.toByteArray())));

        ByteArrayOutputStream tar = new ByteArrayOutputStream();
        try (TarArchiveOutputStream out = new TarArchiveOutputStream(tar)) {
            TarArchiveEntry entry = new TarArchiveEntry("guide.xml");
            entry.setSize(xml.length);
            out.putArchiveEntry(entry);
            out.write(xml);
            out.closeArchiveEntry();
        }
        assertEquals("tar", ArchiveDetectingStream.detect(stream(tar.toByteArray())));

        // Only the leading bytes of a 7z file are given, with no valid body behind them, so
        // detection rests on the start alone.
        byte[] sevenZip = {'7', 'z', (byte) 0xBC, (byte) 0xAF, 0x27, 0x1C, 0, 4, 0, 0, 0, 0};
        assertEquals("7z", ArchiveDetectingStream.detect(stream(sevenZip)));
    }

    @Test
    public void unknownDataIsNoArchive() throws IOException {
        BufferedInputStream plain = stream("<?xml version=\"1.0\"?><tv></tv>".getBytes(StandardCharsets.UTF_8));
        // Plain XML is not an archive, and the stream still starts at its '<'.
        assertNull(ArchiveDetectingStream.detect(plain));
        assertEquals('<', plain.read());

        byte[] noise = new byte[2048];
        // 2048 bytes of one repeated value match no kind and are longer than the buffer; empty
        // input below also gives null.
        Arrays.fill(noise, (byte) 0x55);
        assertNull(ArchiveDetectingStream.detect(stream(noise)));
        assertNull(ArchiveDetectingStream.detect(stream(new byte[0])));
    }

    @Test
    public void corruptGzipFailsWhenTheGuideIsRead() throws IOException {
        byte[] data = gzip("<tv><channel id=\"one\"/></tv>".getBytes(StandardCharsets.UTF_8));
        // Keep the gzip header, garble the compressed body.
        for (int i = 12; i < data.length; i++) {
            data[i] = (byte) 0xff;
        }
        BufferedInputStream in = stream(data);
        assertEquals("gz", ArchiveDetectingStream.detect(in));
        try {
            // The test passes either way: the parser reports an IOException through its stream, or
            // the decompressor's constructor throws one and the test returns.
            XmlTvParser.parse(new GzipCompressorInputStream(in)).test().assertError(IOException.class);
        } catch (IOException e) {
            // The header itself may already be refused.
            return;
        }
    }

    @Test
    public void truncatedTarHeaderIsNoArchive() throws IOException {
        byte[] header = new byte[512];
        Arrays.fill(header, (byte) '1');
        // 512 bytes that are not a valid tar header: the checksum does not match.
        assertNull(ArchiveDetectingStream.detect(stream(header)));
        try {
            // The same 512 bytes also fail as gzip, because the decompressor checks the header
            // when it is built.
            new GzipCompressorInputStream(stream(header));
            fail("Not gzip data");
        } catch (IOException expected) {
            // the caller gets the IOException of the decompressor
        }
    }
}
