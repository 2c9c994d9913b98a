/*
 * Serves files packaged in the app's assets through read-only content URIs. buildUri makes a URI
 * whose authority is the package name plus ".assetsprovider" and whose path is the asset path;
 * getAssetPath turns it back by stripping one leading slash. openAssetFile opens the asset through
 * AssetManager, query reports its display name and size in a one-row cursor, and getType derives a
 * MIME type from the extension. Insert, update and delete always throw.
 */
package by.rennelor.io;

import static java.util.Objects.requireNonNull;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import checks.Assertions;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.slf4j.LoggerFactory;

import app.util.StringUtils;

/**
 * Provides assets as files.
 */
public class AssetsProvider extends ContentProvider {

    /**
     * ContentResolver only routes a URI here if its authority matches the one this provider is
     * registered under.
     */
    private static final String CONTENT_AUTHORITY_SLUG = "assetsprovider";
    /**
     * Used by query when the caller passes a null projection.
     */
    public static final String[] PROJECTION = {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};

    /**
     * Extract the asset path from an {@code url}
     */
    public static String getAssetPath(Uri url) throws java.io.FileNotFoundException {
        // Trim leading slash from path
        String path = url.getPath();
        // Example: "/fonts/a.ttf" becomes "fonts/a.ttf"; only one slash is removed, so "//a"
        // becomes "/a". A null or empty path throws instead.
        if (StringUtils.isNullOrEmpty(path)) {
            throw new FileNotFoundException("Unable to retrieve path from: " + url.toString());
        }

        // Asset path from url.
        return path.startsWith("/") ? path.substring(1) : path;
    }

    public static Uri buildUri(Context context, String assetPath) {
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(TextUtils.join(".", new String[] {context.getPackageName(), CONTENT_AUTHORITY_SLUG}))
                .path(assetPath)
                .build();
    }

    /** Same as buildUri. */
    public static Uri getUri(Context context, String assetPath) {
        return buildUri(context, assetPath);
    }

    @Override
    public int delete(Uri url, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external deletes");
    }

    @Override
    public String getType(Uri uri) {
        String filename = uri.getLastPathSegment();
        // Example: "doc.pdf" looks up "pdf"; a name with no dot, a null or empty last segment, or
        // an extension MimeTypeMap does not know falls through to the default.
        int extIx = StringUtils.isNullOrEmpty(filename) ? -1 : filename.lastIndexOf('.');
        if (extIx >= 0) {
            String ext = filename.substring(extIx + 1);
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            if (type != null) {
                return type;
            }
        }

        // Default type.
        return "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public boolean onCreate() {
        // Nothing to set up; the AssetManager is taken from the context on each call.
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri url, String mode)
            throws FileNotFoundException {

        // only read access is supported
        Assertions.check("read-only", mode.indexOf('w') == -1);

        // getContext() is null before the provider is attached, and then this throws
        // NullPointerException.
        requireNonNull(getContext());
        AssetManager am = getContext().getAssets();

        AssetFileDescriptor afd;
        // A Uri without a path throws out of this method. An asset that cannot be opened is logged
        // and throws FileNotFoundException. openFd also fails for assets stored compressed in the APK.
        String assetPath = getAssetPath(url);
        try {
            afd = am.openFd(assetPath);
        } catch (IOException e) {
            LoggerFactory.getLogger("AssetsProvider").error("Can't open asset file with uri [{}]\n", url, e);
            // The override may only throw FileNotFoundException, so the broader IOException is
            // logged and converted.
            throw new FileNotFoundException("Can't open asset file with uri " + url);
        }

        // The caller owns the returned descriptor and closes it.
        return afd;
    }

    @Override
    public Cursor query(Uri url, String[] projectionIn, String selection, String[] selectionArgs, String sortOrder) {

        String[] projection = projectionIn != null ? projectionIn : PROJECTION;
        AssetManager am = requireNonNull(getContext()).getAssets();

        String displayName = null;
        String[] cols = new String[projection.length];
        Object[] values = new Object[projection.length];
        int i = 0;
        long length = 0L;

        try {
            String path = getAssetPath(url);
            try {

                // Opened only to read its length and closed at once; if opening fails, the row
                // still comes back with size 0.
                AssetFileDescriptor afd = am.openFd(path);
                length = afd.getLength();
                afd.close();

            } catch (IOException e) {
                LoggerFactory.getLogger("AssetsProvider").error("Can't open asset file with uri [{}]\n", url, e);
            }

            // Unknown column names are skipped and i counts only filled slots; {"_display_name",
            // "other", "_size"} fills two of three. A repeated column name appears twice.
            for (String col : projection) {
                if (OpenableColumns.DISPLAY_NAME.equals(col)) {
                    cols[i] = OpenableColumns.DISPLAY_NAME;
                    if (displayName == null) {
                        displayName = url.getLastPathSegment();
                    }
                    values[i++] = displayName;
                } else if (OpenableColumns.SIZE.equals(col)) {
                    cols[i] = OpenableColumns.SIZE;
                    values[i++] = length;
                }
            }
        } catch (FileNotFoundException e) {
            LoggerFactory.getLogger("AssetsProvider").error("Failed to extract path\n", e);
            return null;
        }

        // Trims both arrays to the i filled slots so names and values line up.
        cols = java.util.Arrays.copyOf(cols, i);
        values = java.util.Arrays.copyOf(values, i);
        final MatrixCursor cursor = new MatrixCursor(cols, 1);
        cursor.addRow(values);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues contentvalues, String s, String[] as) {
        throw new UnsupportedOperationException("No external updates");
    }
}
