// Stand-in for FunctionsRegistrar of com.google.firebase:firebase-functions, which the registry does not serve:
// registers the Functions stand-in (FirebaseFunctions) with the component runtime of FirebaseApp
// (firebase-common), which finds this class through the ComponentDiscoveryService meta-data of the
// manifest, as in an app whose manifest the build merged.
package com.google.firebase.functions;

import com.google.firebase.FirebaseApp;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.Dependency;

import java.util.Collections;
import java.util.List;

public class FunctionsRegistrar implements ComponentRegistrar {

    @Override
    public List<Component<?>> getComponents() {
        return Collections.singletonList(Component.builder(FirebaseFunctions.class)
                .add(Dependency.required(FirebaseApp.class))
                .factory(container -> new FirebaseFunctions(container.get(FirebaseApp.class)))
                .build());
    }
}
