package app.account.model;

import by.rennelor.iptv4atv.account.UserAccount;

import com.google.firebase.firestore.FirebaseFirestoreException;

import operators.CreateStep;
import reactive.AccountCallback;
import snapshots.AutoValueSticky;
import snapshots.ResultListener;

public final class UserAccountResultListener implements ResultListener<AutoValueSticky> {
    public final AccountCallback callback;

    /**
     * This compiles only because CreateStep.Emitter is an AccountCallback, so the emitter itself
     * is the callback.
     */
    public UserAccountResultListener(CreateStep.Emitter callback) {
        this.callback = callback;
    }

    /**
     * Snapshot and error go to UserAccount.onSnapshot unchanged, as with single reads.
     */
    @Override
    public void onResult(AutoValueSticky userAccount, FirebaseFirestoreException error) {
        UserAccount.onSnapshot(callback, userAccount, error);
    }
}
