/*
 * Completes an RxJava Single when a Firebase Storage upload of an attachment finishes. On success
 * it emits the storage reference's string form. On failure it logs the error, records the
 * exception through the reporter's analytics and emits the error. The uploading flag is set first,
 * so an UploadCanceller given the same flag then skips cancelling.
 */
package app.functions2;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.rxjava3.core.SingleEmitter;

import by.rennelor.bugreport.BugReporter;

public final class UploadCompleteListener implements OnCompleteListener {
    public final StorageReference attachment;
    public final UploadTask uploadTask;
    public final SingleEmitter callback;
    public final File file;

    public final AtomicBoolean uploading;

    public final BugReporter bugReport;

    public UploadCompleteListener(
            BugReporter bugReport,
            AtomicBoolean uploading,
            StorageReference attachment,
            UploadTask uploadTask,
            SingleEmitter callback,
            File file) {
        this.bugReport = bugReport;
        this.uploading = uploading;
        this.attachment = attachment;
        this.uploadTask = uploadTask;
        this.callback = callback;
        this.file = file;
    }

    @Override
    public void onComplete(Task task) {

        // Set before either branch, so a later cancel sees the upload as finished whether it
        // succeeded or failed.
        uploading.set(true);

        if (task.isSuccessful()) {
            // The emitted value is the reference's string form, not a download URL.
            String uri = attachment.toString();

            // The result snapshot belongs to this upload task, which holds the uploaded byte count.
            BugReporter.log.debug("Attachment has been uploaded. Size: {}", Long.valueOf(uploadTask.getSnapshot().getBytesTransferred()));

            ((SingleEmitter) callback).onSuccess(uri);

        } else {
            //noinspection ConstantConditions
            Exception ex = task.getException();

            // SLF4J treats the trailing exception as a throwable to print, not as a placeholder
            // value.
            BugReporter.log.error("Failed to upload {} to {}.\n", file, attachment, ex);
            // Recorded before the error is emitted, so it is captured even if the subscriber has
            // already gone.
            bugReport.analytics.logException(ex);

            ((SingleEmitter) callback).onError(ex);
        }
    }
}
