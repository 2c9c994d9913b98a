package fileaccess;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;

public final class ContentResolverUtils {

  /**
   * Returns the column from the first row, or null when there is no cursor or no rows.
   * try-with-resources closes the cursor.
   */
  public static String queryColumnString(Context context,
                                         Uri uri,
                                         String columnName,
                                         String selection,
                                         String[] selectionArgs) {
    String columnValue = null;

    final String[] projection = new String[]{columnName};
    try (Cursor cursor =
             context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {

      if (cursor != null && cursor.moveToFirst()) {
        // Throws IllegalArgumentException if the provider leaves out the requested column.
        int columnIndex = cursor.getColumnIndexOrThrow(columnName);
        columnValue = cursor.getString(columnIndex);
      }
    }

    return columnValue;
  }

  /**
   * Returns a file uri built from the DATA path, or null for a null uri or a missing path.
   */
  public static Uri getFileUriFromContent(Context context,
                                          Uri uri,
                                          String selection,
                                          String[] selectionArgs) {

    if (uri == null) {
      return null;
    }

    // Look up the file path in the _data column
    final String filePath =
        queryColumnString(context, uri, MediaStore.MediaColumns.DATA, selection, selectionArgs);

    final File file = filePath != null ? new File(filePath) : null;

    return file != null ? Uri.fromFile(file) : null;
  }

  /**
   * Returns a file uri for a content uri whose file path the provider tells: documents of the
   * external storage provider on the primary volume ("primary:dir/name"), "raw:" and numbered
   * downloads documents, media documents, and other content uris through their DATA column.
   * Uris whose path stays unknown are returned unchanged. Reading another app's DATA column may
   * throw SecurityException while storage permission is not granted.
   */
  public static Uri convertContentUri(Context context, Uri uri) {
    Uri fileUri = null;

    if (DocumentsContract.isDocumentUri(context, uri)) {
      final String authority = uri.getAuthority();
      final String documentId = DocumentsContract.getDocumentId(uri);
      final String[] split = documentId.split(":", 2);

      if ("com.android.externalstorage.documents".equals(authority)) {
        if (split.length == 2 && "primary".equalsIgnoreCase(split[0])) {
          fileUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), split[1]));
        }
      } else if ("com.android.providers.downloads.documents".equals(authority)) {
        if (split.length == 2 && "raw".equals(split[0])) {
          fileUri = Uri.fromFile(new File(split[1]));
        } else if (documentId.matches("[0-9]+")) {
          fileUri = queryFileUri(context, ContentUris.withAppendedId(
              Uri.parse("content://downloads/public_downloads"), Long.parseLong(documentId)), null, null);
        }
      } else if ("com.android.providers.media.documents".equals(authority)) {
        if (split.length == 2) {
          fileUri = queryFileUri(context, MediaStore.Files.getContentUri("external"),
              MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
        }
      }
    } else {
      fileUri = queryFileUri(context, uri, null, null);
    }

    return fileUri != null ? fileUri : uri;
  }

  /**
   * getFileUriFromContent for providers that may lack the DATA column: such a provider gives
   * null.
   */
  private static Uri queryFileUri(Context context,
                                  Uri uri,
                                  String selection,
                                  String[] selectionArgs) {
    try {
      return getFileUriFromContent(context, uri, selection, selectionArgs);
    } catch (IllegalArgumentException e) {
      return null;
    }
  }

}
