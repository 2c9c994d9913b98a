/*
 * Registers AssetsProvider with Robolectric under the package name plus ".assetsprovider" and
 * reads assets back through the ContentResolver. It checks the MIME type, the OpenableColumns row
 * and the bytes served. URIs come from both getUri and buildUri, keyed by the asset's file name.
 */
package by.rennelor.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import by.rennelor.soltedor.host.HostTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** The main menu's open-source licences page and the previews' poster, served from assets. */
@RunWith(HostTestRunner.class)
public class AssetsProviderTest {

    private Context context;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The authority registered here has to be the one inside the URIs that getUri and buildUri
        // produce, or the resolver finds no provider for them.
        Robolectric.setupContentProvider(AssetsProvider.class, context.getPackageName() + ".assetsprovider");
        resolver = context.getContentResolver();
    }

    @Test
    public void servesTheLicencesPageThatTheMainMenuOpens() throws Exception {
        Uri uri = AssetsProvider.getUri(context, "licenses.html");
        assertEquals("text/html", resolver.getType(uri));
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("licenses.html", cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            long size = cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE));
            try (InputStream in = resolver.openInputStream(uri)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                // The SIZE column must equal the number of bytes the stream actually yields.
                assertEquals(size, out.size());
                // RxJava is one of the libraries listed, so finding it shows the real licences
                // page was served.
                assertTrue(out.toString(StandardCharsets.UTF_8.name()).contains("RxJava"));
            }
        }
    }

    @Test
    public void servesThePreviewPoster() throws Exception {
        Uri uri = AssetsProvider.buildUri(context, "poster_art_watch_16x9.png");
        assertEquals("image/png", resolver.getType(uri));
        try (AssetFileDescriptor afd = resolver.openAssetFileDescriptor(uri, "r")) {
            // A positive length shows the PNG asset was really opened through a file descriptor,
            // independent of the cursor.
            assertTrue(afd.getLength() > 0);
        }
    }

    @Test
    public void aMissingAssetHasSizeZeroAndAnUnknownTypeIsOctetStream() throws Exception {
        Uri uri = AssetsProvider.buildUri(context, "missing.html");
        // Of the requested projection only SIZE is a known column, so the unknown name is dropped
        // and one column remains. A missing asset still gives a row, with size 0 rather than an
        // error.
        try (Cursor cursor = resolver.query(uri, new String[] {OpenableColumns.SIZE, "unknown"}, null, null, null)) {
            assertEquals(1, cursor.getColumnCount());
            assertTrue(cursor.moveToFirst());
            assertEquals(0L, cursor.getLong(0));
        }
        // A name with no extension falls back to application/octet-stream.
        assertEquals("application/octet-stream", resolver.getType(AssetsProvider.buildUri(context, "LICENSE")));
    }
}
