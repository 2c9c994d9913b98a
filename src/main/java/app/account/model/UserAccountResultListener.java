package app.account.model;

import by.rennelor.iptv4atv.account.UserAccount;

import com.google.firebase.firestore.FirebaseFirestoreException;

import io.reactivex.rxjava3.core.ObservableEmitter;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;

public final class UserAccountResultListener implements EventListener<DocumentSnapshot> {
    public final ObservableEmitter callback;

    /**
     * The emitter itself is the callback that UserAccount.onAccountSnapshot reports to, so it is stored
     * as is.
     */
    public UserAccountResultListener(ObservableEmitter callback) {
        this.callback = callback;
    }

    /**
     * Snapshot and error go to UserAccount.onAccountSnapshot unchanged, as with single reads.
     */
    @Override
    public void onEvent(DocumentSnapshot userAccount, FirebaseFirestoreException error) {
        UserAccount.onAccountSnapshot(callback, userAccount, error);
    }
}
