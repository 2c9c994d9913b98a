// Stand-in for FirebaseUser of com.google.firebase:firebase-auth, which the registry does not
// serve: the local anonymous user that the stand-in FirebaseAuth signs in.
package com.google.firebase.auth;

public class FirebaseUser {

    private final String uid;

    private final boolean anonymous;

    FirebaseUser(String uid, boolean anonymous) {
        this.uid = uid;
        this.anonymous = anonymous;
    }

    public String getUid() {
        return uid;
    }

    public boolean isAnonymous() {
        return anonymous;
    }
}
