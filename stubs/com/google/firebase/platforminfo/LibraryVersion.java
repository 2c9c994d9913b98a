// Stand-in for LibraryVersion of com.google.firebase:firebase-common, which the registry does not
// serve: a library name with its version.
package com.google.firebase.platforminfo;

public abstract class LibraryVersion {

    public abstract String getLibraryName();

    public abstract String getVersion();
}
