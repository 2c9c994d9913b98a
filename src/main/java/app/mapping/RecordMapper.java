package app.mapping;

import android.net.Uri;

import com.pushtorefresh.storio3.contentresolver.operations.put.PutResolver;

/**
 * Gives the put resolver that writes a record to the given uri.
 */
public interface RecordMapper<T> {

    PutResolver<T> forUri(Uri uri);

    /** The shared default of a table without this mapper: it cannot write. */
    RecordMapper UNSUPPORTED = uri -> {
        throw new UnsupportedOperationException("This table cannot be written to " + uri);
    };
}
