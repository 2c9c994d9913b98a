// Stand-in for FirebaseStorage of com.google.firebase:firebase-storage, which the registry does not
// serve. A bucket is a folder under the app's files dir ("firebase-storage/<bucket>", the default
// bucket "local"); uploads are written there and go nowhere else.
package com.google.firebase.storage;

import android.content.Context;

import com.google.firebase.FirebaseApp;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseStorage {

    static final String BUCKET = "local";

    private final Context context;

    private final String bucket;

    private final File root;

    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "FirebaseStorage");
        thread.setDaemon(true);
        return thread;
    });

    FirebaseStorage(FirebaseApp app) {
        this(app.getApplicationContext(), BUCKET);
    }

    private FirebaseStorage(Context context, String bucket) {
        this.context = context;
        this.bucket = bucket;
        this.root = new File(new File(context.getFilesDir(), "firebase-storage"), bucket);
    }

    public static FirebaseStorage getInstance() {
        return FirebaseApp.getInstance().get(FirebaseStorage.class);
    }

    /** The storage of the bucket that a "gs://bucket" url names. */
    public static FirebaseStorage getInstance(String url) {
        if (!url.startsWith("gs://")) {
            throw new IllegalArgumentException("Please use a gs:// URL for your Firebase Storage bucket.");
        }
        String bucket = url.substring("gs://".length()).replaceAll("/+$", "");
        return new FirebaseStorage(getInstance().context, bucket);
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    Context getContext() {
        return context;
    }

    String getBucket() {
        return bucket;
    }

    File getRoot() {
        return root;
    }

    ExecutorService getExecutor() {
        return executor;
    }
}
