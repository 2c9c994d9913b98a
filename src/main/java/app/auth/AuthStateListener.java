package app.auth;

import com.google.firebase.auth.FirebaseAuth;

import rb.i_2;

public final class AuthStateListener implements FirebaseAuth.a_2 {

    public final AuthManager owner;

    public AuthStateListener(AuthManager owner) {
        this.owner = owner;
    }

    @Override
    public final void a(FirebaseAuth firebaseAuth) {
        // Each auth-state callback pushes the instance's field f, wrapped by i_2.a, into
        // userState.
        owner.userState.c(i_2.a(firebaseAuth.f));
    }
}
