// Stand-in for FirebaseStorage of com.google.firebase:firebase-storage, which the registry does not
// serve. The bucket is a folder under the app's files dir ("firebase-storage"); uploads are written
// there and go nowhere else.
package com.google.firebase.storage;

import android.content.Context;

import com.google.firebase.FirebaseApp;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseStorage {

    static final String BUCKET = "local";

    private final Context context;

    private final File root;

    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "FirebaseStorage");
        thread.setDaemon(true);
        return thread;
    });

    FirebaseStorage(FirebaseApp app) {
        this.context = app.getApplicationContext();
        this.root = new File(context.getFilesDir(), "firebase-storage");
    }

    public static FirebaseStorage getInstance() {
        return FirebaseApp.getInstance().get(FirebaseStorage.class);
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    Context getContext() {
        return context;
    }

    File getRoot() {
        return root;
    }

    ExecutorService getExecutor() {
        return executor;
    }
}
