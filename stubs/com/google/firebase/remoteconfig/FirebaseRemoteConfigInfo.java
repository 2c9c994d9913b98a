// Stand-in for FirebaseRemoteConfigInfo of com.google.firebase:firebase-config, which the registry
// does not serve: the state of the last fetch and the settings in use.
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigInfo {

    long getFetchTimeMillis();

    int getLastFetchStatus();

    FirebaseRemoteConfigSettings getConfigSettings();
}
