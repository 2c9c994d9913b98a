// Stand-in for FirebaseApp of com.google.firebase:firebase-common, which the registry does not
// serve. It holds the application context, the options found in the app's resources and one
// instance of each Firebase component; nothing is sent anywhere.
package com.google.firebase;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class FirebaseApp {

    public static final String DEFAULT_APP_NAME = "[DEFAULT]";

    private static final Object LOCK = new Object();

    private static FirebaseApp defaultApp;

    private final Context applicationContext;

    private final FirebaseOptions options;

    private final Map<Class<?>, Object> components = new HashMap<>();

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
        this.options = FirebaseOptions.fromResource(applicationContext);
    }

    /**
     * Throws IllegalStateException until initializeApp has run, as the real one does.
     */
    public static FirebaseApp getInstance() {
        synchronized (LOCK) {
            if (defaultApp == null) {
                throw new IllegalStateException("Default FirebaseApp is not initialized in this process. "
                        + "Make sure to call FirebaseApp.initializeApp(Context) first.");
            }
            return defaultApp;
        }
    }

    /**
     * A second call returns the app made by the first one.
     */
    public static FirebaseApp initializeApp(Context context) {
        synchronized (LOCK) {
            if (defaultApp == null) {
                Context applicationContext = context.getApplicationContext();
                defaultApp = new FirebaseApp(applicationContext != null ? applicationContext : context);
            }
            return defaultApp;
        }
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public FirebaseOptions getOptions() {
        return options;
    }

    public String getName() {
        return DEFAULT_APP_NAME;
    }

    /**
     * Returns this app's instance of a component, made on first use through the component's
     * constructor that takes a FirebaseApp. A type without such a constructor gives null, as an
     * unregistered component does in the real one.
     */
    public <T> T get(Class<T> type) {
        synchronized (components) {
            Object component = components.get(type);
            if (component == null) {
                Constructor<T> constructor;
                try {
                    constructor = type.getDeclaredConstructor(FirebaseApp.class);
                } catch (NoSuchMethodException e) {
                    return null;
                }
                try {
                    constructor.setAccessible(true);
                    component = constructor.newInstance(this);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Failed to create " + type.getName(), e);
                }
                components.put(type, component);
            }
            return type.cast(component);
        }
    }
}
