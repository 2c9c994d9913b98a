// Stand-in for FirebasePerfRegistrar of com.google.firebase:firebase-perf, which the registry does not serve:
// registers the Performance stand-in (FirebasePerformance) with the component runtime of FirebaseApp
// (firebase-common), which finds this class through the ComponentDiscoveryService meta-data of the
// manifest, as in an app whose manifest the build merged.
package com.google.firebase.perf;

import com.google.firebase.FirebaseApp;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.Dependency;

import java.util.Collections;
import java.util.List;

public class FirebasePerfRegistrar implements ComponentRegistrar {

    @Override
    public List<Component<?>> getComponents() {
        return Collections.singletonList(Component.builder(FirebasePerformance.class)
                .add(Dependency.required(FirebaseApp.class))
                .factory(container -> new FirebasePerformance(container.get(FirebaseApp.class)))
                .build());
    }
}
