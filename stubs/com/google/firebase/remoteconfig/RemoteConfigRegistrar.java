// Stand-in for RemoteConfigRegistrar of com.google.firebase:firebase-config, which the registry does not serve:
// registers the Remote Config stand-in (FirebaseRemoteConfig) with the component runtime of FirebaseApp
// (firebase-common), which finds this class through the ComponentDiscoveryService meta-data of the
// manifest, as in an app whose manifest the build merged.
package com.google.firebase.remoteconfig;

import com.google.firebase.FirebaseApp;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.Dependency;

import java.util.Collections;
import java.util.List;

public class RemoteConfigRegistrar implements ComponentRegistrar {

    @Override
    public List<Component<?>> getComponents() {
        return Collections.singletonList(Component.builder(FirebaseRemoteConfig.class)
                .add(Dependency.required(FirebaseApp.class))
                .factory(container -> new FirebaseRemoteConfig(container.get(FirebaseApp.class)))
                .build());
    }
}
