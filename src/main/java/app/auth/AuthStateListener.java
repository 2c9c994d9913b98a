package app.auth;

import com.google.firebase.auth.FirebaseAuth;

import com.google.common.base.Optional;

public final class AuthStateListener implements FirebaseAuth.AuthStateListener {

    public final AuthManager owner;

    public AuthStateListener(AuthManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onAuthStateChanged(FirebaseAuth firebaseAuth) {
        // Each auth-state callback pushes the current user, wrapped by Optional.fromNullable,
        // into userState.
        owner.userState.onNext(Optional.fromNullable(firebaseAuth.getCurrentUser()));
    }
}
