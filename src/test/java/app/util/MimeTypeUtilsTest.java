/*
 * Checks how guessFileName picks a name from the Content-Disposition header, then the URL path,
 * then a default, and how the claimed MIME type adds or replaces the extension.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import by.rennelor.soltedor.host.HostTestRunner;

/**
 * A playlist or guide downloaded from a URL is saved under a file name whose
 * extension tells the parsers what it is.
 */
@RunWith(HostTestRunner.class)
public class MimeTypeUtilsTest {

    @Test
    public void dispositionNameWithAnExtensionWins() {
        // The disposition name already has an extension, so the gzip type leaves it alone and the
        // URL's get.php is not used.
        assertEquals("list.m3u", MimeTypeUtils.guessFileName(Uri.parse("http://example.test/get.php?u=1"),
                "attachment; filename=\"list.m3u\"", "application/gzip"));
    }

    @Test
    public void nameWithoutExtensionTakesTheClaimedOne() {
        // Parameters after ";" are ignored, so text/xml gives .xml; an absent type gives .bin.
        assertEquals("epg.xml", MimeTypeUtils.guessFileName(Uri.parse("http://example.test/epg"),
                null, "text/xml; charset=utf-8"));
        assertEquals("epg.bin", MimeTypeUtils.guessFileName(Uri.parse("http://example.test/epg"), null, null));
        // An unquoted filename with no extension also gets .bin; with no disposition and an empty
        // path the name falls back to downloadfile.
        assertEquals("guide.bin", MimeTypeUtils.guessFileName(Uri.parse("http://example.test/"),
                "attachment; filename=guide", null));
        assertEquals("downloadfile.bin", MimeTypeUtils.guessFileName(Uri.parse("http://example.test/"), null, null));
    }

    @Test
    public void claimedArchiveTypeReplacesTheNamedExtension() {
        // An archive type replaces the URL's .xml with .gz.
        assertEquals("guide.gz", MimeTypeUtils.guessFileName(Uri.parse("http://example.test/guide.xml"),
                null, "application/x-gzip"));
    }

    @Test
    public void textAndHtmlNeverReplaceTheNamedExtension() {
        // text/plain and text/html keep the named .m3u and .m3u8.
        assertEquals("list.m3u", MimeTypeUtils.guessFileName(Uri.parse("http://example.test/list.m3u"),
                null, "text/plain; charset=utf-8"));
        assertEquals("list.m3u8", MimeTypeUtils.guessFileName(Uri.parse("http://example.test/list.m3u8"),
                null, "text/html"));
    }
}
