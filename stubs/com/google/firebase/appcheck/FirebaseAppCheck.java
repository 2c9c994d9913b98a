// Stand-in for FirebaseAppCheck of com.google.firebase:firebase-appcheck, which the registry does
// not serve. No App Check provider exists here, so a token request fails; nothing is attested.
package com.google.firebase.appcheck;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseException;

public class FirebaseAppCheck {

    private static final String TAG = "FirebaseAppCheck";

    FirebaseAppCheck(FirebaseApp app) {
    }

    public static FirebaseAppCheck getInstance() {
        return FirebaseApp.getInstance().get(FirebaseAppCheck.class);
    }

    public Task<AppCheckToken> getAppCheckToken(boolean forceRefresh) {
        Log.d(TAG, "getAppCheckToken forceRefresh=" + forceRefresh);
        return Tasks.forException(new FirebaseException("No App Check provider is installed"));
    }
}
