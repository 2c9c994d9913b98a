// Stand-in for DefaultUserAgentPublisher of com.google.firebase:firebase-common, which the registry
// does not serve: joins the registered library versions into one user agent string.
package com.google.firebase.platforminfo;

import java.util.Set;

public class DefaultUserAgentPublisher {

    private final Set<LibraryVersion> versions;

    private final GlobalLibraryVersionRegistrar registrar;

    public DefaultUserAgentPublisher(Set<LibraryVersion> versions, GlobalLibraryVersionRegistrar registrar) {
        this.versions = versions;
        this.registrar = registrar;
    }

    public String getUserAgent() {
        StringBuilder sb = new StringBuilder();
        append(sb, versions);
        append(sb, registrar.getRegisteredVersions());
        return sb.toString();
    }

    private static void append(StringBuilder sb, Set<LibraryVersion> set) {
        for (LibraryVersion version : set) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(version.getLibraryName()).append('/').append(version.getVersion());
        }
    }
}
