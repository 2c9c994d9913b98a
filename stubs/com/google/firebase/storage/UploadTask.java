// Stand-in for UploadTask of com.google.firebase:firebase-storage, which the registry does not
// serve. The upload copies the content at the uri into the reference's file under the app's files
// dir, on the storage thread; a cancelled upload leaves no file.
package com.google.firebase.storage;

import android.content.ContentResolver;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    private static final String TAG = "FirebaseStorage";

    private final StorageReference reference;

    private final Uri uri;

    private volatile long bytesTransferred;

    UploadTask(StorageReference reference, Uri uri) {
        this.reference = reference;
        this.uri = uri;
    }

    @Override
    public TaskSnapshot getSnapshot() {
        return new TaskSnapshot(bytesTransferred);
    }

    void run() {
        File file = reference.getFile();
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("Failed to create " + parent);
            }
            try (InputStream in = open(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while (!isCanceled() && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    bytesTransferred += read;
                }
            }
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "Upload of " + uri + " to " + reference + " failed", e);
            file.delete();
            // The task fails with the IOException or SecurityException itself here, whereas
            // Firebase fails upload tasks with a StorageException.
            fail(e);
            return;
        }
        if (isCanceled()) {
            file.delete();
            return;
        }
        Log.d(TAG, "Uploaded " + uri + " to " + file + " (" + bytesTransferred + " bytes)");
        complete(getSnapshot());
    }

    private InputStream open() throws IOException {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        InputStream in = reference.getStorage().getContext().getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        return in;
    }

    /**
     * This snapshot holds only the bytes copied; the snapshot of Firebase also gives the total
     * byte count, the metadata and the storage reference.
     */
    public class TaskSnapshot {

        private final long bytesTransferred;

        TaskSnapshot(long bytesTransferred) {
            this.bytesTransferred = bytesTransferred;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }
    }
}
