// Stand-in for FirebaseOptions of com.google.firebase:firebase-common, which the registry does not
// serve. As in the real one, the values are read from the app's string resources named
// google_app_id and gcm_defaultSenderId; a value the app does not define is null.
package com.google.firebase;

import android.content.Context;
import android.content.res.Resources;

public final class FirebaseOptions {

    private final String applicationId;

    private final String gcmSenderId;

    private FirebaseOptions(String applicationId, String gcmSenderId) {
        this.applicationId = applicationId;
        this.gcmSenderId = gcmSenderId;
    }

    static FirebaseOptions fromResource(Context context) {
        return new FirebaseOptions(readString(context, "google_app_id"), readString(context, "gcm_defaultSenderId"));
    }

    private static String readString(Context context, String name) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : resources.getString(id);
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getGcmSenderId() {
        return gcmSenderId;
    }
}
