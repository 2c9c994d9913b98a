/*
 * Turns a Firestore user document into a UserAccountView holding subscriptions and entitlements,
 * and feeds it to an RxJava emitter. onAccountSnapshot is the entry point. It passes listener
 * errors on to the emitter. When no document exists, it emits a view with two empty maps.
 * Otherwise it calls parseAccount, and a MalformedFirestoreDocument thrown there becomes an error
 * on the stream. parseAccount walks each map field entry by entry and re-reads every value through
 * a per-key field path, rejecting any entry that lacks a required value. getDocument builds a
 * reference to a document in the users collection.
 */
package by.rennelor.iptv4atv.account;

import app.account.model.EntitlementView;
import app.account.model.SubscriptionView;
import app.account.model.UserAccountView;

import android.text.TextUtils;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import com.google.firebase.FirebaseApp;
import lifecycle.LifecycleBinder;

import io.reactivex.rxjava3.core.ObservableEmitter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldPath;
import com.google.firebase.firestore.SnapshotMetadata;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;



/**
 * Reads the user account document from Firestore.
 */
public final class UserAccount {

    /**
     * Builds the view from the subscriptions and entitlements map fields, and an absent field
     * yields an empty map. The map values are only used to enumerate keys and check types. Every
     * nested value is fetched again from the snapshot by path, so the snapshot does the typed
     * conversion. Each MalformedFirestoreDocument is flagged retryable exactly when the snapshot
     * came from the local cache.
     */
    public static UserAccountView parseAccount(DocumentSnapshot snapshot) throws MalformedFirestoreDocument {
        ImmutableMap subscriptions = ImmutableMap.of();
        if (subscriptions == null) {
            throw new NullPointerException("Null subscriptions");
        }
        Object subscriptionsField = snapshot.get("subscriptions");
        SnapshotMetadata metadata = snapshot.getMetadata();
        ImmutableMap entitlements;
        if (subscriptionsField != null) {
            // retryable mirrors SnapshotMetadata.isFromCache: true for a locally cached snapshot,
            // false for one confirmed by the server.
            boolean retryable = metadata.isFromCache();
            if (!(subscriptionsField instanceof Map)) {
                throw new MalformedFirestoreDocument("Unexpected type of `subscriptions`: "
                        + subscriptionsField.getClass().getCanonicalName(), retryable);
            }
            Map map = (Map) subscriptionsField;
            ImmutableMap.Builder builder = ImmutableMap.builderWithExpectedSize(map.size());
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                String key = (String) entry.getKey();
                // FieldPath.of takes separate segments, so the key stays a single segment even if
                // it contains dots. Numeric values are requested as Long and narrowed to int
                // further down where needed.
                Long expiryTimeMillis = snapshot.get(FieldPath.of("subscriptions", key, "expiryTimeMillis"), Long.class);
                Boolean autoRenewing = snapshot.get(FieldPath.of("subscriptions", key, "autoRenewing"), Boolean.class);
                Long paymentState = snapshot.get(FieldPath.of("subscriptions", key, "paymentState"), Long.class);
                Long purchaseType = snapshot.get(FieldPath.of("subscriptions", key, "purchaseType"), Long.class);
                Long autoResumeTimeMillis = snapshot.get(
                        FieldPath.of("subscriptions", key, "autoResumeTimeMillis"), Long.class);
                String sku = snapshot.get(FieldPath.of("subscriptions", key, "sku"), String.class);
                Long verifiedAt = snapshot.get(FieldPath.of("subscriptions", key, "verifiedAt"), Long.class);
                Boolean replacedByAnotherPurchase = snapshot.get(
                        FieldPath.of("subscriptions", key, "replacedByAnotherPurchase"), Boolean.class);
                Long otherDevices = snapshot.get(FieldPath.of("subscriptions", key, "otherDevices"), Long.class);
                // Six values are required: expiryTimeMillis, autoRenewing, paymentState, sku,
                // verifiedAt and replacedByAnotherPurchase. The other three are optional and get
                // defaults below. One bad entry fails the whole document.
                if (expiryTimeMillis == null || autoRenewing == null || paymentState == null || sku == null
                        || verifiedAt == null || replacedByAnotherPurchase == null) {
                    throw new MalformedFirestoreDocument("Malformed subscription " + LifecycleBinder.encodeKey(key), retryable);
                }
                long expiryTime = expiryTimeMillis;
                boolean renewing = autoRenewing;
                // intValue keeps only the low 32 bits of the stored Long.
                int payment = paymentState.intValue();
                long verifiedTime = verifiedAt;
                boolean replaced = replacedByAnotherPurchase;
                // bit mask of the properties that have been set
                byte setProperties = (byte) (8 | 0x10 | 0xffffff80 | 1 | 2 | 4 | 0x20 | 0x40);
                // Optional values fall back to fixed defaults: autoResumeTime becomes -1 and
                // purchase becomes -1 when absent, while devices becomes 0. For example, an entry
                // without otherDevices is built with 0 devices.
                long autoResumeTime;
                if (autoResumeTimeMillis != null) {
                    autoResumeTime = autoResumeTimeMillis;
                    setProperties |= 0x10;
                } else {
                    autoResumeTime = -1L;
                }
                int purchase;
                if (purchaseType != null) {
                    purchase = purchaseType.intValue();
                    setProperties |= 8;
                } else {
                    purchase = -1;
                }
                int devices;
                if (otherDevices != null) {
                    devices = otherDevices.intValue();
                    setProperties |= 0xffffff80;
                } else {
                    devices = 0;
                }
                if (setProperties == -1) {
                    // Keys come from a Map, so each key is put into the builder once.
                    builder.put(key,
                            new SubscriptionView(expiryTime, renewing, payment, purchase, autoResumeTime,
                                    sku, verifiedTime, replaced, devices));
                    continue;
                }
                StringBuilder missing = new StringBuilder();
                if ((setProperties & 1) == 0) {
                    missing.append(" expiryTimeMillis");
                }
                if ((setProperties & 2) == 0) {
                    missing.append(" autoRenewing");
                }
                if ((setProperties & 4) == 0) {
                    missing.append(" paymentState");
                }
                if ((setProperties & 8) == 0) {
                    missing.append(" purchaseType");
                }
                if ((setProperties & 0x10) == 0) {
                    missing.append(" autoResumeTimeMillis");
                }
                if ((setProperties & 0x20) == 0) {
                    missing.append(" verifiedAt");
                }
                if ((setProperties & 0x40) == 0) {
                    missing.append(" replacedByAnotherPurchase");
                }
                if ((setProperties & 0x80) == 0) {
                    missing.append(" otherDevices");
                }
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            // entitlements takes the still-empty initial map before subscriptions is replaced, so
            // it stays empty when the document has no entitlements field.
            entitlements = subscriptions;
            subscriptions = builder.build();
            if (subscriptions == null) {
                throw new NullPointerException("Null subscriptions");
            }
        } else {
            entitlements = subscriptions;
        }
        Object entitlementsField = snapshot.get("entitlements");
        if (entitlementsField != null) {
            boolean retryable = metadata.isFromCache();
            if (!(entitlementsField instanceof Map)) {
                throw new MalformedFirestoreDocument("Unexpected type of `entitlements`: "
                        + entitlementsField.getClass().getCanonicalName(), retryable);
            }
            Map map = (Map) entitlementsField;
            ImmutableMap.Builder builder = ImmutableMap.builderWithExpectedSize(map.size());
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                String key = (String) entry.getKey();
                // Unlike the subscriptions loop, this path is a dot-joined string read with the
                // untyped get. For example, key abc gives entitlements.abc.expiryTimeMillis.
                String field = TextUtils.join(".", ImmutableList.of("entitlements", key, "expiryTimeMillis"));
                Preconditions.checkNotNull(field, "Provided field must not be null.");
                Object value = snapshot.get(field);
                Long expiryTimeMillis = null;
                Object number;
                if (value == null) {
                    number = null;
                } else {
                    // Any numeric type is accepted and widened with longValue. A non-number throws
                    // a plain RuntimeException rather than MalformedFirestoreDocument, so
                    // onAccountSnapshot's catch does not handle it.
                    if (!Number.class.isInstance(value)) {
                        throw new RuntimeException("Field '" + field + "' is not a " + Number.class.getName());
                    }
                    number = Number.class.cast(value);
                }
                Number expiry = (Number) number;
                if (expiry != null) {
                    expiryTimeMillis = expiry.longValue();
                }
                // A missing expiry is the only check made on an entitlement, and the message shows
                // the raw key.
                if (expiryTimeMillis == null) {
                    throw new MalformedFirestoreDocument("expiryTimeMillis is missing in entitlement " + key, retryable);
                }
                long expiryTime = expiryTimeMillis;
                builder.put(key, new EntitlementView(expiryTime));
            }
            entitlements = builder.build();
            if (entitlements == null) {
                throw new NullPointerException("Null entitlements");
            }
        }
        return new UserAccountView(subscriptions, entitlements);
    }

    /**
     * Only builds a reference to the given document inside the users collection and reads nothing.
     */
    public static DocumentReference getDocument(String path) {
        CollectionReference collection = FirebaseFirestore.getInstance().collection("users");
        // document rejects a null path and a path with an odd number of segments.
        return collection.document(path);
    }

    /**
     * Handles one listener callback, which carries either a snapshot or an error, and pushes the
     * outcome into the emitter. Only MalformedFirestoreDocument is caught. IllegalStateException
     * and other runtime exceptions from parseAccount propagate to the caller.
     */
    public static void onAccountSnapshot(ObservableEmitter<UserAccountView> emitter, DocumentSnapshot snapshot, Throwable error) {
        // The error is forwarded only while the emitter is not disposed, and forwarding it ends
        // the call.
        if (error != null) {
            ObservableEmitter<UserAccountView> createEmitter = emitter;
            if (!createEmitter.isDisposed()) {
                createEmitter.onError(error);
                return;
            }
        }
        if (snapshot != null && snapshot.exists()) {
            LOG.debug("Got user account view snapshot with id: {}. Metadata: {}",
                    snapshot.getId(), snapshot.getMetadata());
            try {
                UserAccountView accountView = parseAccount(snapshot);
                emitter.onNext(accountView);
            } catch (MalformedFirestoreDocument e) {
                ObservableEmitter<UserAccountView> createEmitter = emitter;
                if (!createEmitter.isDisposed()) {
                    createEmitter.onError(e);
                }
            }
        } else {
            // A null snapshot, or one for a nonexistent document, yields a view with no
            // subscriptions and no entitlements instead of an error.
            LOG.debug("No user account view. Emmit default");
            ImmutableMap empty = ImmutableMap.of();
            if (empty == null) {
                throw new NullPointerException("Null subscriptions");
            }
            UserAccountView accountView = new UserAccountView(empty, empty);
            emitter.onNext(accountView);
        }
    }

    /**
     * Thrown by parseAccount when the document's shape is wrong. retryable records whether that
     * snapshot came from the local cache.
     */
    public static final class MalformedFirestoreDocument extends Exception {

        public final boolean retryable;

        public MalformedFirestoreDocument(String msg, boolean retryable) {
            super(msg);
            this.retryable = retryable;
        }
    }

    public static final class FirestoreOpsDisabled extends Exception {

        public FirestoreOpsDisabled(String msg) {
            super(msg);
        }
    }

    public static final Logger LOG = LoggerFactory.getLogger("UserAccount");
}
