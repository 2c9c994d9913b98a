// Stand-in for FirebaseInstallations of com.google.firebase:firebase-installations, which the
// registry does not serve. The installation id is made on this machine on first use and kept in
// SharedPreferences; it is registered nowhere.
package com.google.firebase.installations;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;

public class FirebaseInstallations {

    private static final String TAG = "FirebaseInstallations";

    private static final String PREFS_NAME = "com.google.firebase.installations.local";

    private static final String KEY_ID = "id";

    private final SharedPreferences preferences;

    FirebaseInstallations(FirebaseApp app) {
        this.preferences = app.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static FirebaseInstallations getInstance() {
        return FirebaseApp.getInstance().get(FirebaseInstallations.class);
    }

    public synchronized Task<String> getId() {
        String id = preferences.getString(KEY_ID, null);
        if (id == null) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            id = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            preferences.edit().putString(KEY_ID, id).commit();
            Log.d(TAG, "Made installation id " + id);
        }
        return Tasks.forResult(id);
    }
}
