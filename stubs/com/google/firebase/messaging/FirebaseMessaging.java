// Stand-in for FirebaseMessaging of com.google.firebase:firebase-messaging. There is no messaging
// service here to issue a registration token, so getToken fails with SERVICE_NOT_AVAILABLE, as the
// real one does on a device without Google Play services.
package com.google.firebase.messaging;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.io.IOException;

public class FirebaseMessaging {

    private static final String TAG = "FirebaseMessaging";

    FirebaseMessaging(FirebaseApp app) {
    }

    public static FirebaseMessaging getInstance() {
        return FirebaseApp.getInstance().get(FirebaseMessaging.class);
    }

    public Task<String> getToken() {
        Log.d(TAG, "getToken: no messaging service");
        return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
    }

    public Task<Void> subscribeToTopic(String topic) {
        Log.d(TAG, "subscribeToTopic " + topic + ": no messaging service");
        return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
    }
}
