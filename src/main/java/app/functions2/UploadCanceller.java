/*
 * Adapts two cancel actions to RxJava's Cancellable, with kind chosen at construction. first and
 * second are cast to the types that kind expects, so a mismatched pair fails with
 * ClassCastException when cancel() runs.
 */
package app.functions2;

import app.playback.PlayerController;

import by.rennelor.bugreport.BugReporter;

import com.google.firebase.storage.StorageTask;
import com.google.firebase.storage.UploadTask;

import io.reactivex.rxjava3.functions.Cancellable;

import java.util.concurrent.atomic.AtomicBoolean;

import timeshift.TimeShiftCatchup;

/**
 * Cancels an attachment upload (kind 0) or removes a time-shift player listener (other kinds).
 */
public final class UploadCanceller implements Cancellable {
    public final Object first;
    public final Object second;
    public final int kind;

    public UploadCanceller(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void cancel() {
        switch (kind) {
            // Here first is the completion flag and second is the Firebase upload task.
            case 0: {
                AtomicBoolean uploading = (AtomicBoolean) first;
                StorageTask uploadTask = (UploadTask) second;

                // Cancels only while the flag is false; UploadCompleteListener sets its flag to
                // true on completion, so when given the same flag, a finished upload is left
                // alone.
                if (!uploading.get()) {
                    BugReporter.log.debug("Cancelling attachment upload");
                    uploadTask.cancel();
                }
                break;
            }
            // first must be a TimeShiftCatchup and second a listener to be removed from its
            // player2.
            default: {
                ((TimeShiftCatchup) first).player2.removeListener(((PlayerController.Listener) second));
            }
        }
    }
}
