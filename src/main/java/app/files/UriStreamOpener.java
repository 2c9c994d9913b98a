/*
 * Opens an InputStream for a Uri through ContentStreams, passing the remote opener and two flags
 * that this constructor always sets to true. On IOException it logs the masked uri and then
 * rethrows the same exception, so callers still see the failure.
 */
package app.files;

import android.content.Context;
import android.net.Uri;

import content.ContentStreams;

import java.io.IOException;
import java.io.InputStream;

import fileaccess.UriMasker;

import streams.RemoteStreamOpener;

public final class UriStreamOpener implements StreamOpener {

    public final StreamOpener delegate;

    public final boolean allowRemote;

    public final boolean strict;

    public final Context context;

    public UriStreamOpener(Context context, RemoteStreamOpener streamOpener) {
        this.context = context;
        this.delegate = streamOpener;
        this.allowRemote = true;
        this.strict = true;
    }

    @Override
    public InputStream open(Object streamDescriptor) throws IOException {
        try {
            return ContentStreams.openStream(context, (Uri) streamDescriptor, delegate, allowRemote, strict);
        } catch (IOException ex) {
            // The uri is masked before it is logged, so the raw uri is never written to the log.
            Uri redactedUri = UriMasker.maskUri((Uri) streamDescriptor);
            InputStreamFactoryLog.log.error("Failed to get stream from [{}]\n", redactedUri, ex);
            throw ex;
        }
    }
}
