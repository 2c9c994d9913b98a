package by.rennelor.utils.io;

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

import by.rennelor.utils.Checks;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provider to export assets content.
 */
public class AssetsProvider extends ContentProvider {

    private static final Logger logger = LoggerFactory.getLogger(AssetsProvider.class.getSimpleName());
    /**
     * query uses these columns when the caller passes a null projection.
     */
    private static final String[] DEFAULT_PROJECTION = {
            OpenableColumns.DISPLAY_NAME,
            OpenableColumns.SIZE
    };

    public static Uri buildUri(Context context, String fileName) {
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(TextUtils.join(".", new String[] {
                        context.getPackageName(),
                        "assetsprovider",
                }))
                .path(fileName)
                .build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external deletes");
    }

    @Override
    public String getType(Uri uri) {
        String fileName = uri.getLastPathSegment();
        // Only the text after the last dot counts: "logo.png" maps to image/png, while a name
        // without a dot or with an unknown extension falls back to application/octet-stream.
        int lastDot = fileName.lastIndexOf('.');
        if (lastDot >= 0) {
            String extension = fileName.substring(lastDot + 1);
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (mime != null) {
                return mime;
            }
        }

        return "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        Context context = getContext();
        Checks.checkNotNull(context);
        AssetManager assetsManager = context.getAssets();

        String fileName = getAssetPath(uri);
        // A uri with an empty path names no asset.
        if (fileName == null) {
            throw new FileNotFoundException();
        }

        try {
            // openFd only works for assets stored uncompressed in the APK. A compressed asset
            // throws IOException, and this method then throws FileNotFoundException.
            return assetsManager.openFd(fileName);
        } catch (IOException exc) {
            logger.error("Can't open asset file with uri [{}]\n", uri, exc);
        }

        throw new FileNotFoundException("Can't open asset file with uri " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (projection == null) {
            projection = DEFAULT_PROJECTION;
        }

        Context context = getContext();
        Checks.checkNotNull(context);
        AssetManager assetsManager = context.getAssets();

        String fileName = getAssetPath(uri);
        // size stays 0 when the asset is missing or cannot be opened; the error is logged and
        // query still returns a row instead of failing.
        long size = 0;
        try {
            if (fileName == null) {
                throw new FileNotFoundException("No asset path in uri " + uri);
            }
            AssetFileDescriptor fd = assetsManager.openFd(fileName);
            size = fd.getLength();
            // Only the length is needed, so the descriptor is closed right away.
            fd.close();
        } catch (IOException exc) {
            logger.error("Can't open asset file with uri [{}]\n", uri, exc);
        }

        String[] cols = new String[projection.length];
        Object[] values = new Object[projection.length];
        int i = 0;
        // Unrecognised column names are dropped and i counts the kept ones, so projection
        // {_display_name, foo, _size} yields two columns in that order after the copies below.
        for (String col : projection) {
            if (OpenableColumns.DISPLAY_NAME.equals(col)) {
                cols[i] = OpenableColumns.DISPLAY_NAME;
                values[i++] = uri.getLastPathSegment();
            } else if (OpenableColumns.SIZE.equals(col)) {
                cols[i] = OpenableColumns.SIZE;
                values[i++] = size;
            }
        }

        cols = Arrays.copyOf(cols, i);
        values = Arrays.copyOf(values, i);

        // The cursor always holds exactly one row, even for a missing asset.
        final MatrixCursor cursor = new MatrixCursor(cols, 1);
        cursor.addRow(values);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    private String getAssetPath(Uri uri) {
        String uriPath = uri.getPath();
        if (TextUtils.isEmpty(uriPath)) {
            return null;
        }
        // AssetManager expects paths relative to the assets root, so "/fonts/a.ttf" becomes
        // "fonts/a.ttf".
        return uriPath.charAt(0) == '/' ? uriPath.substring(1) : uriPath;
    }
}
