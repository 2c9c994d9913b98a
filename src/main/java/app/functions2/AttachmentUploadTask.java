package app.functions2;

import android.net.Uri;

import by.rennelor.bugreport.BugReporter;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleOnSubscribe;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Kind 1 (SwitchFunction kind 2): uploads a bug report's attachment to the reports bucket (a gs://
 * url, "ept_storage_bug_reports"), under the sender's folder and the file's name, and emits the stored reference as a string. Disposing
 * cancels an upload that has not completed.
 */
public final class AttachmentUploadTask implements SingleOnSubscribe {
    public final BugReporter reporter;
    public final String reportsFolder;
    public final String name;
    public final File file;
    public final int kind;

    public AttachmentUploadTask(BugReporter reporter, String reportsFolder, String name, File file, int kind) {
        this.reporter = reporter;
        this.reportsFolder = reportsFolder;
        this.name = name;
        this.file = file;
        this.kind = kind;
    }

    @Override
    public void subscribe(SingleEmitter emitter) {
        StorageReference attachment = FirebaseStorage.getInstance(reportsFolder).getReference()
                .child(name).child(file.getName());
        BugReporter.log.debug("Uploading {} to {}", file, attachment);
        UploadTask uploadTask = attachment.putFile(Uri.fromFile(file));
        AtomicBoolean completed = new AtomicBoolean(false);
        uploadTask.addOnCompleteListener(new UploadCompleteListener(reporter, completed, attachment, uploadTask, emitter, file));
        emitter.setCancellable(new UploadCanceller(0, completed, uploadTask));
    }
}
