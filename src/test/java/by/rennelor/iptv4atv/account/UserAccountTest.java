/*
 * Writes a map as the user's Firestore document under a random uid, reads it back as a snapshot
 * and feeds it to UserAccount.onAccountSnapshot inside Observable.create. The parsed
 * UserAccountView, or the error, then lands on a TestObserver. A well-formed or absent document
 * yields one view. A document missing required fields yields MalformedFirestoreDocument and no
 * view. A read error is passed on as is.
 */
package by.rennelor.iptv4atv.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.account.model.EntitlementView;
import app.account.model.Subscription;
import app.account.model.UserAccountView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.firestore.DocumentSnapshot;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.observers.TestObserver;

import java.util.Map;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import by.rennelor.soltedor.host.HostTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The account screen reads the user's document under users/{uid}; its subscriptions and
 * entitlements come only from that document.
 */
@RunWith(HostTestRunner.class)
public class UserAccountTest {

    private String uid;

    @Before
    public void setUp() {
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        // A fresh uid per test keeps a document written by one test from being read by another.
        uid = UUID.randomUUID().toString();
    }

    private TestObserver<UserAccountView> read(Map<String, Object> document) throws Exception {
        if (document != null) {
            // With a null document nothing is written, so the read under the fresh uid finds no
            // document.
            UserAccount.getDocument(uid).set(document);
        }
        DocumentSnapshot snapshot = UserAccount.getDocument(uid).get().getResult();
        // The snapshot is passed with a null error; onAccountSnapshot either emits the view or
        // signals an error on the same emitter.
        return Observable.<UserAccountView>create(emitter -> UserAccount.onAccountSnapshot(emitter, snapshot, null))
                .test();
    }

    @Test
    public void storedSubscriptionAndEntitlementAreRead() throws Exception {
        UserAccountView view = read(Map.of(
                "subscriptions", Map.of("order-1", Map.of(
                        "expiryTimeMillis", 2_000L,
                        "autoRenewing", true,
                        "paymentState", 2,
                        "sku", "monthly",
                        "verifiedAt", 1_500L,
                        "replacedByAnotherPurchase", false,
                        "otherDevices", 1)),
                "entitlements", Map.of("autoUpdate", Map.of("expiryTimeMillis", 2_000L))))
                .assertValueCount(1).values().get(0);

        // Subscriptions are keyed by their entry name in the document's subscriptions map, here
        // the order id.
        Subscription subscription = view.getSubscriptions().get("order-1");
        assertEquals("monthly", subscription.getSku());
        assertEquals(2_000L, subscription.getExpiryTimeMillis());
        assertEquals(2, subscription.getPaymentState());
        assertEquals(1_500L, subscription.getVerifiedAt());
        assertEquals(1, subscription.getOtherDevices());
        assertTrue(subscription.isAutoRenewing());
        assertFalse(subscription.isReplacedByAnotherPurchase());
        // optional fields left out
        assertEquals(-1, subscription.getPurchaseType());
        // -1 stands for the absent field rather than 0, so an absent value cannot be mistaken for
        // a real zero.
        assertEquals(-1L, subscription.getAutoResumeTimeMillis());
        // The entitlement's key is kept as the map key, and only expiryTimeMillis goes into the
        // EntitlementView.
        assertEquals(Map.of("autoUpdate", new EntitlementView(2_000L)), view.getEntitlements());
    }

    @Test
    public void withoutADocumentThereIsNoSubscriptionAndNoEntitlement() throws Exception {
        // A missing document is not an error: it gives one view with both maps empty.
        UserAccountView view = read(null).assertValueCount(1).values().get(0);

        assertTrue(view.getSubscriptions().isEmpty());
        assertTrue(view.getEntitlements().isEmpty());
    }

    @Test
    public void subscriptionsAloneGrantNoEntitlement() throws Exception {
        UserAccountView view = read(Map.of("subscriptions", Map.of("order-1", Map.of(
                "expiryTimeMillis", 2_000L, "autoRenewing", false, "paymentState", 1, "sku", "monthly",
                "verifiedAt", 1_500L, "replacedByAnotherPurchase", false))))
                .assertValueCount(1).values().get(0);

        assertEquals(1, view.getSubscriptions().size());
        // The subscription is read, but no entitlement appears without an entitlements entry in
        // the document.
        assertTrue(view.getEntitlements().isEmpty());
    }

    @Test
    public void entitlementWithoutExpiryIsRefused() throws Exception {
        // An entitlement lacking expiryTimeMillis fails the whole read: no view is emitted at all,
        // not one that merely omits that entitlement.
        read(Map.of("entitlements", Map.of("autoUpdate", Map.of("granted", true))))
                .assertNoValues()
                .assertError(UserAccount.MalformedFirestoreDocument.class);
    }

    @Test
    public void subscriptionWithoutARequiredFieldIsRefused() throws Exception {
        // Without autoRenewing, paymentState, verifiedAt and replacedByAnotherPurchase the
        // subscription is refused, while otherDevices, absent in the passing case above, is not
        // required.
        read(Map.of("subscriptions", Map.of("order-1", Map.of("expiryTimeMillis", 2_000L, "sku", "monthly"))))
                .assertNoValues()
                .assertError(UserAccount.MalformedFirestoreDocument.class);
    }

    @Test
    public void readErrorIsPassedOn() throws Exception {
        IllegalStateException error = new IllegalStateException("offline");

        // With a null snapshot and an error, that same error instance reaches the observer.
        Observable.<UserAccountView>create(emitter -> UserAccount.onAccountSnapshot(emitter, null, error))
                .test()
                .assertError(error);
    }
}
