// Stand-in for FirestoreRegistrar of com.google.firebase:firebase-firestore, which the registry does not serve:
// registers the Firestore stand-in (FirebaseFirestore) with the component runtime of FirebaseApp
// (firebase-common), which finds this class through the ComponentDiscoveryService meta-data of the
// manifest, as in an app whose manifest the build merged.
package com.google.firebase.firestore;

import com.google.firebase.FirebaseApp;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.Dependency;

import java.util.Collections;
import java.util.List;

public class FirestoreRegistrar implements ComponentRegistrar {

    @Override
    public List<Component<?>> getComponents() {
        return Collections.singletonList(Component.builder(FirebaseFirestore.class)
                .add(Dependency.required(FirebaseApp.class))
                .factory(container -> new FirebaseFirestore(container.get(FirebaseApp.class)))
                .build());
    }
}
