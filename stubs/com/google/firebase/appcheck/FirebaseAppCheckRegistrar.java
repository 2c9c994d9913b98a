// Stand-in for FirebaseAppCheckRegistrar of com.google.firebase:firebase-appcheck, which the registry does not serve:
// registers the App Check stand-in (FirebaseAppCheck) with the component runtime of FirebaseApp
// (firebase-common), which finds this class through the ComponentDiscoveryService meta-data of the
// manifest, as in an app whose manifest the build merged.
package com.google.firebase.appcheck;

import com.google.firebase.FirebaseApp;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.Dependency;

import java.util.Collections;
import java.util.List;

public class FirebaseAppCheckRegistrar implements ComponentRegistrar {

    @Override
    public List<Component<?>> getComponents() {
        return Collections.singletonList(Component.builder(FirebaseAppCheck.class)
                .add(Dependency.required(FirebaseApp.class))
                .factory(container -> new FirebaseAppCheck(container.get(FirebaseApp.class)))
                .build());
    }
}
