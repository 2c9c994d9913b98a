// Stand-in for FirebaseInAppMessaging of com.google.firebase:firebase-inappmessaging, which the
// registry does not serve. There are no campaigns here, so a trigger is logged and shows nothing.
package com.google.firebase.inappmessaging;

import android.util.Log;

import com.google.firebase.FirebaseApp;

public class FirebaseInAppMessaging {

    private static final String TAG = "FirebaseInAppMessaging";

    FirebaseInAppMessaging(FirebaseApp app) {
    }

    public static FirebaseInAppMessaging getInstance() {
        return FirebaseApp.getInstance().get(FirebaseInAppMessaging.class);
    }

    public void triggerEvent(String eventName) {
        Log.d(TAG, "triggerEvent " + eventName);
    }
}
