// Stand-in for FirebaseAuth of com.google.firebase:firebase-auth, which the registry does not
// serve. Sign-in is a local anonymous one: the user id is made on this machine on the first
// sign-in and kept in SharedPreferences, so the same user comes back after a restart. No server
// sees it.
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {

    private static final String TAG = "FirebaseAuth";

    private static final String PREFS_NAME = "com.google.firebase.auth.local";

    private static final String KEY_UID = "uid";

    private static final String UID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final SharedPreferences preferences;

    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FirebaseUser currentUser;

    FirebaseAuth(FirebaseApp app) {
        this.preferences = app.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String uid = preferences.getString(KEY_UID, null);
        this.currentUser = uid != null ? new FirebaseUser(uid, true) : null;
    }

    public static FirebaseAuth getInstance() {
        return FirebaseApp.getInstance().get(FirebaseAuth.class);
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * An anonymous user who is signed in already is returned as is. Otherwise a new user id is
     * made and kept, and the listeners hear of the change.
     */
    public Task<AuthResult> signInAnonymously() {
        FirebaseUser user;
        synchronized (this) {
            if (currentUser == null || !currentUser.isAnonymous()) {
                SecureRandom random = new SecureRandom();
                StringBuilder uid = new StringBuilder(28);
                for (int i = 0; i < 28; i++) {
                    uid.append(UID_CHARS.charAt(random.nextInt(UID_CHARS.length())));
                }
                currentUser = new FirebaseUser(uid.toString(), true);
                preferences.edit().putString(KEY_UID, currentUser.getUid()).commit();
                Log.d(TAG, "Signed in anonymously as " + currentUser.getUid());
                for (AuthStateListener listener : listeners) {
                    notifyListener(listener);
                }
            }
            user = currentUser;
        }
        AuthResult result = () -> user;
        return Tasks.forResult(result);
    }

    /**
     * As in the real one, the listener also hears the current state once, on the main thread.
     */
    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        notifyListener(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private void notifyListener(AuthStateListener listener) {
        mainHandler.post(() -> listener.onAuthStateChanged(this));
    }

    public interface AuthStateListener {

        void onAuthStateChanged(FirebaseAuth auth);
    }
}
