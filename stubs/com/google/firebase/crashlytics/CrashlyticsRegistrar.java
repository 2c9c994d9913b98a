// Stand-in for CrashlyticsRegistrar of com.google.firebase:firebase-crashlytics, which the registry does not serve:
// registers the Crashlytics stand-in (FirebaseCrashlytics) with the component runtime of FirebaseApp
// (firebase-common), which finds this class through the ComponentDiscoveryService meta-data of the
// manifest, as in an app whose manifest the build merged.
package com.google.firebase.crashlytics;

import com.google.firebase.FirebaseApp;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.Dependency;

import java.util.Collections;
import java.util.List;

public class CrashlyticsRegistrar implements ComponentRegistrar {

    @Override
    public List<Component<?>> getComponents() {
        return Collections.singletonList(Component.builder(FirebaseCrashlytics.class)
                .add(Dependency.required(FirebaseApp.class))
                .factory(container -> new FirebaseCrashlytics(container.get(FirebaseApp.class)))
                .build());
    }
}
