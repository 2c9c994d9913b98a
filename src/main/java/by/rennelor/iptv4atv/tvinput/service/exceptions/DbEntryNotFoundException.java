/*
 * Checked exception carrying the Uri of a database entry that was not found; uri must be non-null
 * because the message calls its toString.
 */
package by.rennelor.iptv4atv.tvinput.service.exceptions;

import android.net.Uri;

public final class DbEntryNotFoundException extends Exception {

    public final Uri uri;

    public DbEntryNotFoundException(Uri uri) {
        super("Not found: " + uri.toString());
        this.uri = uri;
    }
}
