/*
 * RxJava Consumer that only writes a debug log line, picked by kind: for a saved copy, or for the
 * playlist overview of the held URI.
 */
package app.install;

import android.net.Uri;

import by.rennelor.iptv4atv.ui.setup.PlaylistSelectorFragment;

import fileaccess.UriMasker;

import java.io.File;

import io.reactivex.rxjava3.functions.Consumer;

public final class UriResultConsumer implements Consumer {

    public final Uri uri;
    public final int kind;

    public UriResultConsumer(int kind, Uri uri) {
        this.kind = kind;
        this.uri = uri;
    }

    @Override
    public void accept(Object result) {
        switch (this.kind) {
            case 0: {
                // Kind 0 expects the result to be the File the URI was saved as; another type
                // fails the cast.
                ContentResourcesCopier.logger.debug("Content resource {} was saved as the copy: {}", this.uri, (File) result);
                break;
            }

            default: {
                // Other kinds ignore the result and log the masked URI instead of the raw one.
                final Uri maskedUri = UriMasker.maskUri(this.uri);
                PlaylistSelectorFragment.LOG.debug("Generating playlist overview for [{}]", maskedUri);
                break;
            }
        }
    }
}
