/*
 * Runs as an RxJava Action that releases one resource held in a shared AtomicReference, and the
 * kind chosen at construction decides which. Kinds 0 to 2 take the value out with getAndSet(null),
 * so only the first run after a value is stored releases it and later runs do nothing.
 */
package app.playlist.install;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;

import by.rennelor.iptv4atv.tvinput.tvcontract.InstallationLock;
import by.rennelor.iptv4atv.tvinput.tvcontract.previews.PreviewBrowsableDisabledReceiver;
import by.rennelor.iptv4atv.ui.setup.PlaylistSelectorFragment;

import io.reactivex.rxjava3.functions.Action;

import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;

// Releases what the reference holds; kind selects a lock, a pending broadcast result or a progress dialog.
public final class CleanupAction implements Action {
    public final int kind;
    public final AtomicReference reference;

    public CleanupAction(AtomicReference reference, int kind) {
        this.kind = kind;
        this.reference = reference;
    }

    @Override
    public final void run() {
        int k = this.kind;
        AtomicReference reference = this.reference;
        switch (k) {
            case 0:
                // The reset of lockedAt runs while holding the InstallationLock class monitor, so
                // it does not interleave with other code that synchronizes on that class.
                if (reference.getAndSet(null) != null) {
                    synchronized (InstallationLock.class) {
                        InstallationLock.logger.trace("Unlocking from: {}", Long.valueOf(InstallationLock.lockedAt));
                        InstallationLock.lockedAt = 0L;
                    }
                }
                return;
            case 1:
                if (reference.getAndSet(null) != null) {
                    InstallationLock.release();
                }
                return;
            case 2:
                {
                    int id = PreviewBrowsableDisabledReceiver.DEFAULT_VALUE;
                    // Finishing the pending result tells the system the broadcast is handled; a
                    // null here means it was already finished or never stored.
                    BroadcastReceiver.PendingResult pendingResult =
                            (BroadcastReceiver.PendingResult) reference.getAndSet(null);
                    if (pendingResult != null) {
                        pendingResult.finish();
                    }
                    return;
                }
            default:
                {
                    Logger log = PlaylistSelectorFragment.LOG;
                    // The reference is read, not cleared, so every run checks the dialog again,
                    // and a null or hidden dialog is left alone.
                    Dialog dialog = (ProgressDialog) reference.get();
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    return;
                }
        }
    }
}
