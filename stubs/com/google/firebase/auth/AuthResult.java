// Stand-in for AuthResult of com.google.firebase:firebase-auth, which the registry does not serve:
// the result of a sign-in.
package com.google.firebase.auth;

public interface AuthResult {

    FirebaseUser getUser();
}
