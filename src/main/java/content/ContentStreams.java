package content;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import app.files.StreamOpener;

import by.rennelor.uri.UriUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Opens a stream for a uri of any scheme the app reads from.
 */
public final class ContentStreams {

    /**
     * file uris are read from the file system, content and android.resource uris through the
     * content resolver. http, https and ftp uris are opened only when allowRemote is set: through
     * remoteOpener when one is given, otherwise with java.net.URL. Any other scheme fails with
     * IOException when strict is set, and is otherwise tried with java.net.URL.
     */
    public static InputStream openStream(Context context, Uri uri, StreamOpener<Uri> remoteOpener,
                                         boolean allowRemote, boolean strict) throws IOException {
        String scheme = uri.getScheme();
        if (UriUtils.isFileUri(uri)) {
            String path = uri.getPath();
            if (path == null) {
                throw new FileNotFoundException("No path in " + uri);
            }
            return new FileInputStream(path);
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)
                || ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
            InputStream stream = context.getContentResolver().openInputStream(uri);
            if (stream == null) {
                throw new FileNotFoundException("No content for " + uri);
            }
            return stream;
        }
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme) || "ftp".equalsIgnoreCase(scheme)) {
            if (!allowRemote) {
                throw new IOException("Remote uri is not allowed here: " + uri);
            }
            if (remoteOpener != null) {
                return remoteOpener.open(uri);
            }
            return new URL(uri.toString()).openStream();
        }
        if (strict) {
            throw new IOException("Unsupported uri: " + uri);
        }
        return new URL(uri.toString()).openStream();
    }
}
