package app.account.model;

import by.rennelor.iptv4atv.account.UserAccount;

import com.google.firebase.firestore.FirebaseFirestoreException;

import io.reactivex.rxjava3.core.ObservableEmitter;
import snapshots.AutoValueSticky;
import snapshots.ResultListener;

public final class UserAccountResultListener implements ResultListener<AutoValueSticky> {
    public final ObservableEmitter callback;

    /**
     * The emitter itself is the callback that UserAccount.onSnapshot reports to, so it is stored
     * as is.
     */
    public UserAccountResultListener(ObservableEmitter callback) {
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
