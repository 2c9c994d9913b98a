// Stand-in for StorageReference of com.google.firebase:firebase-storage, which the registry does
// not serve: a path in the stand-in bucket, which is a folder under the app's files dir.
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;

public class StorageReference {

    private final FirebaseStorage storage;

    /**
     * Empty for the root, else "/" and the segments joined by "/".
     */
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder childPath = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                childPath.append('/').append(segment);
            }
        }
        return new StorageReference(storage, childPath.toString());
    }

    public String getPath() {
        return path.isEmpty() ? "/" : path;
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Starts copying the content at the uri into this reference's file.
     */
    public UploadTask putFile(Uri uri) {
        UploadTask task = new UploadTask(this, uri);
        storage.getExecutor().execute(task::run);
        return task;
    }

    FirebaseStorage getStorage() {
        return storage;
    }

    File getFile() {
        return new File(storage.getRoot(), path);
    }

    @Override
    public String toString() {
        return "gs://" + storage.getBucket() + path;
    }
}
