/*
 * RxJava Action that dismisses the held ProgressDialog when run. The dismiss call is guarded by
 * isShowing, so running it after the dialog has already closed does nothing.
 */
package app.install;

import android.app.ProgressDialog;

import io.reactivex.rxjava3.functions.Action;

public final class DialogDismisser implements Action {
    public final ProgressDialog dialog;
    public final int kind;

    public DialogDismisser(ProgressDialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // Every kind, including values other than 0 and 1, takes the same guarded dismiss path.
        switch (this.kind) {
            case 0:
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
                return;
            }
            return;

            case 1:
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            return;

            default:
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            return;
        }
    }
}
