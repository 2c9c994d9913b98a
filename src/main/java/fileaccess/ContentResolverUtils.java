package fileaccess;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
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

}
