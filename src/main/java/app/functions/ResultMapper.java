/*
 * Packs many small RxJava mapping functions into one Function class, and the kind number fixed at
 * construction picks which body runs. Each kind casts its input to the type it expects, so a
 * mapper built with one kind must only see elements of that type, or apply throws
 * ClassCastException. The kinds cover network status names, stream wrapping and decompressed file
 * names, auth user mapping, billing connection and purchase mapping, token hashing, and walking a
 * file tree. Kind 26 builds a kind 27 mapper itself, so these two work as a pair when files are
 * grouped by whether they are directories.
 */
package app.functions;

import android.text.TextUtils;

import app.archive.ArchiveWriter;
import app.archive.EntrySource;
import app.auth.AuthManager;
import app.appcheck.DispatchingCallbacks;
import checks.Assertions;
import analytics.Analytics;
import app.epg.ProgramEntry;
import app.events.AuthChanged;
import app.events.NetworkStatusBase;
import app.files.FileCallable;
import app.files.FileMapper;
import app.files.FileStream;
import app.files.FileUtils;
import app.files.FilesOpener;
import app.util.Base64Hasher;
import billing.BillingManager;
import billing.PurchaseRegistration;
import billing.PurchaseRegistrationParams;
import billing.PurchasesUpdate;

import by.rennelor.bugreport.BugReporter;
import by.rennelor.bugreport.StorageOpsDisabledException;
import by.rennelor.fcm.FcmManager;
import by.rennelor.fcm.HashedTokenValue;

import com.android.billingclient.api.Purchase;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import androidx.core.util.Pair;

import org.buffer.android.reactiveplaybilling.model.ConnectionResult;
import support.billing.BillingUtils;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;

import org.buffer.android.reactiveplaybilling.model.BillingOperationException;
import org.slf4j.Logger;

import io.reactivex.rxjava3.core.Single;

import com.google.common.base.Optional;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import com.google.firebase.auth.FirebaseUser;

import io.reactivex.rxjava3.functions.Function;

import io.reactivex.rxjava3.observables.GroupedObservable;
import org.apache.commons.compress.compressors.CompressorInputStream;

/**
 * Nothing checks kind: any value outside 0 to 28 falls to the default branch, which wraps a
 * BufferedInputStream in a Single.
 */
public final class ResultMapper implements Function {
    public final int kind;

    public ResultMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object o) {
        switch (kind) {
            case 0:
                return ((NetworkStatusBase) o).getTypeName();
            case 1:
                NetworkStatusBase event = (NetworkStatusBase) o;
                // A null type name becomes the fixed text NO CONNECTION, while kind 0 passes the
                // null on unchanged.
                return event.getTypeName() != null ? event.getTypeName() : "NO CONNECTION";
            case 2:
                return Single.just((CompressorInputStream) o);
            case 3:
                return Single.just((InputStream) o);
            case 4:
                // Kinds 4 to 7 map a compressed file name to its uncompressed name with the
                // matching Commons Compress helper for bzip2, gzip, xz and lzma; for example gzip
                // turns data.gz into data.
                return org.apache.commons.compress.compressors.bzip2.BZip2Utils.getUncompressedFilename((String) o);
            case 5:
                return org.apache.commons.compress.compressors.gzip.GzipUtils.getUncompressedFilename((String) o);
            case 6:
                return org.apache.commons.compress.compressors.xz.XZUtils.getUncompressedFilename((String) o);
            case 7:
                return org.apache.commons.compress.compressors.lzma.LZMAUtils.getUncompressedFilename((String) o);
            case 8:
                return Single.just((ArchiveWriter.Packer) o);
            case 9:
                Pair pair = (Pair) o;
                Logger archiveLogger = ArchiveWriter.logger;
                // Only the first element of the pair is kept; the second is dropped.
                return (String) pair.first;
            case 10:
                Optional userResult = (Optional) o;
                Logger logger = AuthManager.LOG;
                // orNull turns an absent Optional into null, so with no signed-in user the result
                // is an AuthChanged with a null uid and anonymous set to false.
                FirebaseUser user = (FirebaseUser) userResult.orNull();
                return user != null ? new AuthChanged(
                        user.getUid(),
                        user.isAnonymous()
                ) : new AuthChanged(null, false);
            case 11:
                Throwable signInError = (Throwable) o;
                // The cause is not written to the log here; it moves on as the error of the
                // returned Completable.
                AuthManager.LOG.error("Failed to sign-in anonymously");
                return Completable.error(signInError);
            case 12:
                Optional uidResult = (Optional) o;
                Logger logger2 = AuthManager.LOG;
                // get() throws IllegalStateException on an absent Optional, so this kind must only
                // see present values, which kind 13 can test for.
                return ((FirebaseUser) uidResult.get()).getUid();
            case 13:
                return ((Optional) o).isPresent();
            case 14:
                return ((BillingManager.PurchaseUpdate) o).getPurchases();
            case 15:
                ConnectionResult connection = (ConnectionResult) o;
                Logger logger3 = BillingManager.LOGGER;
                // Connected maps to true and Disconnected to false; Failed never returns a value
                // but is logged, reported to analytics and thrown, so the stream ends with a
                // BillingOperationException.
                if (connection instanceof ConnectionResult.Connected) {
                    BillingManager.LOGGER.trace("Connected to billing");
                    return Boolean.TRUE;
                }
                if (connection instanceof ConnectionResult.Failed) {
                    com.android.billingclient.api.BillingResult billingResult = ((ConnectionResult.Failed) connection).getBillingResult();
                    int responseCode = billingResult.getResponseCode();
                    Logger logger4 = BillingManager.LOGGER;
                    logger4.error(
                            "Failed to connect: {}: {}",
                            BillingUtils.describeResponseCode(responseCode),
                            billingResult.getDebugMessage()
                    );
                    BillingOperationException ex = new BillingOperationException(
                            billingResult,
                            "Failed to connect to billing."
                    );
                    Analytics.hub().notifyError(ex);
                    throw ex;
                }
                // Any result that is neither Connected nor Failed is asserted to be Disconnected
                // before false is returned.
                Assertions.check(connection instanceof ConnectionResult.Disconnected);
                BillingManager.LOGGER.trace("Disconnected from billing");
                return Boolean.FALSE;
            case 16:
                List list = (List) o;
                Logger logger5 = BillingManager.LOGGER;
                return list;
            case 17:
                Purchase purchase = (Purchase) o;
                Logger logger6 = BillingManager.LOGGER;
                ArrayList skus = purchase.getSkus();
                // A purchase is expected to hold exactly one sku; other counts are only reported
                // to analytics, and the first sku is still used below.
                if (skus.size() != 1) {
                    Analytics.hub().notifyError(new Throwable(
                            "Unexpected skus (" + TextUtils.join(
                                    ",",
                                    skus
                            ) + ") for purchase(" + purchase.getOrderId() + ").")
                    );
                }
                return new PurchaseRegistrationParams(
                        (String) skus.get(0),
                        purchase.getOrderId(),
                        purchase.getPurchaseToken()
                );
            case 18:
                PurchaseRegistration purchaseRegistration = (PurchaseRegistration) o;
                Logger logger7 = BillingManager.LOGGER;
                Locale locale = Locale.US;
                // Builds a fixed key per purchase: sku, order id and token are joined as
                // sku.orderId.token, hashed to Base64 and appended to billing.token.registered_,
                // so the same purchase always yields the same key. Locale.US keeps the formatting
                // the same on every device locale.
                return String.format(
                        locale,
                        "billing.token.registered_%s",
                        Base64Hasher.hashToBase64(
                                String.format(
                                        locale,
                                        "%s.%s.%s",
                                        purchaseRegistration.getSku(),
                                        purchaseRegistration.getOrderId(),
                                        purchaseRegistration.getToken()
                                )
                        )
                );
            case 19:
                List list2 = (List) o;
                Logger logger8 = BillingManager.LOGGER;
                // The list is copied into an ImmutableList and stamped with the current wall-clock
                // time in milliseconds.
                return new PurchasesUpdate(
                        System.currentTimeMillis(),
                        ImmutableList.copyOf(list2)
                );
            case 20:
                String value = (String) o;
                Logger logger9 = BugReporter.LOG;
                // When Strings.isNullOrEmpty holds for the value, the result fails with
                // StorageOpsDisabledException instead of emitting it.
                return Strings.isNullOrEmpty(value) ? Single.error(new StorageOpsDisabledException()) : Single.just(value);
            case 21:
                String joined = (String) o;
                Object values;
                // A null or empty string gives an empty list. Otherwise split with limit -1 keeps
                // trailing empty parts, so a;b; gives three entries: a, b and an empty string.
                if (Strings.isNullOrEmpty(joined)) {
                    ImmutableList.of().listIterator();
                    values = ImmutableList.of();
                } else {
                    values = ImmutableList.copyOf(joined.split(
                            ";",
                            -1
                    ));
                }
                return values;
            case 22:
                return ((ProgramEntry) o).getStartTimeMs();
            case 23:
                FcmManager.IidAndToken iidAndToken = (FcmManager.IidAndToken) o;
                // Only the token is hashed; the original iid and token pair is carried along next
                // to the hash.
                return new HashedTokenValue(
                        iidAndToken,
                        Base64Hasher.hashToBase64(iidAndToken.token())
                );
            case 24:
                Throwable registerError = (Throwable) o;
                FcmManager.LOG.error(
                        "Error while registering token\n",
                        registerError
                );
                Analytics.hub().notifyError(registerError);
                // The error is logged and reported, and the stream receives Observable.empty() instead of
                // the error.
                return Observable.empty();
            case 25:
                // Yields a Boolean directory flag; kind 26 expects groups keyed by such a Boolean.
                return (Boolean) ((File) o).isDirectory();
            case 26:
                GroupedObservable group = (GroupedObservable) o;
                Observable groupObservable = group;
                Logger logger10 = FileUtils.LOG;
                // The key is compared by identity with Boolean.TRUE. Groups with that key are
                // expanded through kind 27 and flattened into one stream; any other group,
                // including FALSE, passes through as it is.
                return group.getKey() == Boolean.TRUE ? groupObservable.flatMap(new ResultMapper(27)) : groupObservable;
            case 27:
                File file = (File) o;
                Logger logger11 = FileUtils.LOG;
                FileCallable callable = new FileCallable(file, 0);
                // defer postpones the FileCallable call until subscription, so nothing runs when
                // the mapper is built and each subscriber triggers its own call.
                Observable source = Observable.defer(() -> (Observable) callable.call());
                FileMapper mapper = new FileMapper(file, 0);
                // Every emitted item is mapped with a FileMapper bound to the same file, then
                // passed through DispatchingCallbacks kind 4.
                return source.map(mapper).compose(new DispatchingCallbacks(4));
            case 28:
                EntrySource entry = (EntrySource) o;
                Logger logger12 = FilesOpener.LOG;
                long size = entry.size();
                long lastModified = entry.lastModified();
                String name = entry.name();
                Single<InputStream> stream = entry.openStream();
                long sizeOrDefault = size != -1L ? size : -1L;
                long lastModifiedOrDefault = lastModified != 0L ? lastModified : 0L;
                // The Single returned by openStream is passed on as it is, together with the name,
                // size and modification time read above.
                return new FileStream(name, stream, sizeOrDefault, lastModifiedOrDefault);
            default:
                // Any kind other than 0 to 28 lands here.
                return Single.just((BufferedInputStream) o);
        }
    }
}
