// Stand-in for FirebaseInAppMessagingRegistrar of com.google.firebase:firebase-inappmessaging, which the registry does not serve:
// registers the In-App Messaging stand-in (FirebaseInAppMessaging) with the component runtime of FirebaseApp
// (firebase-common), which finds this class through the ComponentDiscoveryService meta-data of the
// manifest, as in an app whose manifest the build merged.
package com.google.firebase.inappmessaging;

import com.google.firebase.FirebaseApp;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.Dependency;

import java.util.Collections;
import java.util.List;

public class FirebaseInAppMessagingRegistrar implements ComponentRegistrar {

    @Override
    public List<Component<?>> getComponents() {
        return Collections.singletonList(Component.builder(FirebaseInAppMessaging.class)
                .add(Dependency.required(FirebaseApp.class))
                .factory(container -> new FirebaseInAppMessaging(container.get(FirebaseApp.class)))
                .build());
    }
}
