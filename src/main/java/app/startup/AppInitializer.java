/*
 * Runs startup Initializer classes listed in a metadata Bundle, building each one at most once and
 * in dependency order. discoverAndInitialize picks the bundle keys whose value equals the
 * androidx_startup string, loads those classes, keeps the ones that implement Initializer, then
 * passes each to initializeComponent. initializeComponent walks dependencies() depth-first,
 * caching each created result in results so shared dependencies are built once, and uses the
 * in-progress set it receives to detect cycles. getInstance hands out a single process-wide
 * instance.
 */
package app.startup;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import androidx.startup.Initializer;
import androidx.startup.StartupException;

import by.rennelor.soltedor.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Discovers {@link Initializer}s declared in a metadata bundle and runs them,
 * dependencies first.
 */
public final class AppInitializer {

    /**
     * LOCK guards creation of the single instance; instance is volatile so the unlocked read in
     * getInstance sees a fully built object.
     */
    public static final Object LOCK = new Object();
    public static volatile AppInitializer instance;
    public final Context context;
    /**
     * discoveredClasses holds each Initializer class found in the bundle; results maps each
     * initialized class to what its create returned.
     */
    public final HashSet discoveredClasses;
    public final HashMap results;

    public AppInitializer(Context applicationContext) {
        // Only the application context is kept, never the possibly shorter-lived context the
        // caller passed in.
        applicationContext = applicationContext.getApplicationContext();
        this.context = applicationContext;
        this.discoveredClasses = new HashSet();
        this.results = new HashMap();
    }

    public static AppInitializer getInstance(Context context) {
        // Double-checked locking: the outer check skips the lock once an instance exists, and the
        // inner one keeps two threads that both passed the first check from both creating one. The
        // first caller's context wins; later contexts are ignored.
        if (instance == null) {
            Object obj = LOCK;
            synchronized (obj) {
                if (instance == null) {
                    instance = new AppInitializer(context);
                }
            }
        }
        return instance;
    }

    public final void discoverAndInitialize(Bundle bundle) {
        String string = this.context.getString(R.string.androidx_startup);
        // A null bundle does nothing.
        if (bundle != null) {
            try {
                Iterator<String> it = bundle.keySet().iterator();
                while (true) {
                    HashSet initializing;
                    if (it.hasNext()) {
                        String next = it.next();
                        // Only keys whose value equals the marker string count. A class that loads
                        // but does not implement Initializer is skipped without error, while a
                        // class that cannot be found ends discovery with StartupException.
                        if (string.equals(bundle.getString(next, /*defaultValue*/ null))) {
                            Class<Initializer> clazz = Initializer.class;
                            Class<?> forName = Class.forName(next);
                            if (clazz.isAssignableFrom(forName)) {
                                discoveredClasses.add(forName);
                            }
                        }
                    } else {
                        Iterator discoveredIterator = discoveredClasses.iterator();
                        // One in-progress set is shared across the whole pass, so a cycle that
                        // runs through any of the discovered classes is found.
                        initializing = new HashSet();
                        while (discoveredIterator.hasNext()) {
                            initializeComponent((Class) discoveredIterator.next(), initializing);
                        }
                        return;
                    }
                }
            } catch (ClassNotFoundException e) {
                throw new StartupException(e);
            }
        }
    }

    public final Object initializeComponent(
            Class<?> componentClass,
            HashSet initializing
    ) {
        boolean tracing = androidx.tracing.Trace.isEnabled();
        try {
            if (tracing) {
                Trace.beginSection(componentClass.getSimpleName());
            }
            // A class already in progress means the walk has come back to it. For example, if A
            // depends on B and B on A: initializing A adds A, recurses into B, which adds B and
            // recurses into A, and that call throws here.
            if (initializing.contains(componentClass)) {
                String format = String.format(
                        "Cannot initialize %s. Cycle detected.", componentClass.getName()
                );
                throw new IllegalStateException(format);
            } else {
                HashMap hashMap = this.results;

                Object result;
                // Cached results are returned directly, so each class is constructed and created
                // at most once per AppInitializer.
                if (!hashMap.containsKey(componentClass)) {
                    initializing.add(componentClass);
                    try {
                        // The class needs a no-argument constructor; any failure here, in
                        // dependencies or in create is wrapped in StartupException.
                        Initializer initializer = (Initializer) componentClass
                                .getDeclaredConstructor()
                                .newInstance();

                        List dependencies = initializer.dependencies();

                        if (!dependencies.isEmpty()) {
                            for (Class dependency : (List<Class>) dependencies) {
                                if (!hashMap.containsKey(dependency)) {
                                    initializeComponent(dependency, initializing);
                                }
                            }
                        }

                        // create runs only after every dependency has a cached result. The class
                        // leaves the in-progress set only when create returns normally.
                        result = initializer.create(this.context);
                        initializing.remove(componentClass);
                        hashMap.put(componentClass, result);
                    } catch (Throwable t) {
                        // A cycle found in a nested call arrives here as an exception and is
                        // wrapped again, so callers always see a StartupException.
                        throw new StartupException(t);
                    }
                } else {
                    result = hashMap.get(componentClass);
                }
                return result;
            }
        } finally {
            Trace.endSection();
        }
    }
}
