/*
 * Runs when a playlist overview task is subscribed, receiving its disposable, and then shows a
 * progress dialog and logs a user action. The dialog is stored in an AtomicReference handed in by
 * the caller, so other code holding the same reference can reach it afterwards.
 */
package app.setup;

import io.reactivex.rxjava3.functions.Consumer;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;

import app.events.UserAction;

import by.rennelor.iptv4atv.ui.setup.PlaylistSelectorFragment;
import by.rennelor.soltedor.R;

import fileaccess.UriMasker;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

public final class PlaylistSelectorCallback implements Consumer {

    public final PlaylistSelectorFragment fragment;

    /**
     * Shared holder for the dialog; this class only writes to it.
     */
    public final AtomicReference<ProgressDialog> dialogRef;

    public final Context context;

    public final Uri uri;

    public PlaylistSelectorCallback(PlaylistSelectorFragment fragment,
                                    AtomicReference<ProgressDialog> dialogRef,
                                    Context context,
                                    Uri uri) {
        this.fragment = fragment;
        this.dialogRef = dialogRef;
        this.context = context;
        this.uri = uri;
    }

    @Override
    public void accept(Object disposable) {
        // The two true flags make the dialog indeterminate and cancelable, and its title and
        // message come from the fragment's string resources.
        dialogRef.set(ProgressDialog.show(context,
                fragment.getString(R.string.iptv_progress_playlist_overview_title),
                fragment.getString(R.string.iptv_progress_playlist_overview_message), true, true)
        );

        String category = fragment.getString(R.string.a_setup_playlist_overview_category);
        String action = fragment.getString(R.string.a_setup_playlist_overview);
        // The URI is masked before it goes into the event, and requireNonNull throws
        // NullPointerException if masking yields null.
        Uri masked = UriMasker.maskUri(uri);
        Objects.requireNonNull(masked);
        fragment.logEvent(new UserAction(
                category,
                action,
                masked.toString()
        ));
    }
}
