/*
 * Checks how describeSource shortens a playlist address into a label. Remote addresses keep their
 * host, and bit.ly keeps its first path segment too. Loopback addresses keep only the scheme, and
 * file, ftp and content addresses keep the scheme plus a trailing name. For content addresses, the
 * name comes from a display-name query. A fake provider registered under docs.example answers that
 * query, and a document without a name yields a null label.
 */
package app.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import by.rennelor.soltedor.host.HostTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The short label of the playlist's origin kept with an installation: the host, a file name or
 * nothing that would show the rest of the address.
 */
@RunWith(HostTestRunner.class)
public class PlaylistSourceLabelTest {

    /** A document provider that names document "5" and knows no name for the others. */
    public static final class DocumentsProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                String sortOrder) {
            // Always one row in the display-name column: document 5 gets My list.m3u, and any
            // other document a null name.
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[] {"5".equals(uri.getLastPathSegment()) ? "My list.m3u" : null});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(DocumentsProvider.class, "docs.example");
    }

    private String label(String source) {
        return PlaylistSourceLabel.describeSource(context, source);
    }

    @Test
    public void remotePlaylistShowsItsHostAndShortenersTheirFirstSegment() {
        // The query string with its credentials is dropped, leaving only the host.
        assertEquals("provider.example", label("http://provider.example/get.php?username=u&password=p"));
        // Only the first path segment is kept, and later ones are dropped. Without a path,
        // tinyurl.com shows the host alone.
        assertEquals("bit.ly/abc123", label("https://bit.ly/abc123/more"));
        assertEquals("tinyurl.com", label("https://tinyurl.com"));
        // A playlist on this device's own server shows the scheme alone.
        assertEquals("http://...", label("http://127.0.0.1:8080/list.m3u"));
        assertEquals("http://...", label("http://LOCALHOST/list.m3u"));
    }

    @Test
    public void filesShowTheirNameOnly() {
        assertEquals("file://.../list.m3u", label("file:///sdcard/Download/list.m3u"));
        // The user, password, host and directories are all hidden. Only the scheme and the file
        // name remain.
        assertEquals("ftp://.../list.m3u", label("ftp://user:pw@ftp.example/dir/list.m3u"));
        assertEquals("content://.../My list.m3u", label("content://docs.example/document/5"));
        // Document 6 has a null display name, so no label is given at all.
        assertNull(label("content://docs.example/document/6"));
    }
}
