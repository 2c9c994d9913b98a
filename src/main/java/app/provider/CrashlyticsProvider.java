/*
 * Fetches the FirebaseCrashlytics component from the default FirebaseApp and rejects a missing
 * component.
 */
package app.provider;

import com.google.firebase.FirebaseApp;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import dagger.internal.Factory;

public final class CrashlyticsProvider implements Factory {

    @Override
    public Object get() {
        // FirebaseApp.getInstance() throws IllegalStateException if the default app has not been
        // initialized yet.
        final FirebaseCrashlytics firebaseCrashlytics = FirebaseApp.getInstance().get(FirebaseCrashlytics.class);
        if (firebaseCrashlytics == null) {
            throw new NullPointerException("FirebaseCrashlytics component is not present.");
        }
        return firebaseCrashlytics;
    }

    public static final class Holder {
        public static final CrashlyticsProvider INSTANCE = new CrashlyticsProvider();
    }
}
