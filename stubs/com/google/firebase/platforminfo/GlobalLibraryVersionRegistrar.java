// Stand-in for GlobalLibraryVersionRegistrar of com.google.firebase:firebase-common, which the
// registry does not serve: library versions registered outside the component container. The real
// class keeps INSTANCE private behind getInstance().
package com.google.firebase.platforminfo;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class GlobalLibraryVersionRegistrar {

    public static volatile GlobalLibraryVersionRegistrar INSTANCE;

    private final Set<LibraryVersion> infos = new HashSet<>();

    public Set<LibraryVersion> getRegisteredVersions() {
        synchronized (infos) {
            return Collections.unmodifiableSet(new HashSet<>(infos));
        }
    }
}
