/*
 * A single Consumer serves several RxJava callbacks of BillingManager, chosen by the kind fixed at
 * construction. Kinds 0 and 1 push SKU details, or their error, into skuDetailsCache. Kind 2
 * publishes a purchase list to purchasesSubject. Kind 3 either schedules token registration work
 * for each known purchase or clears stored registration flags. Any other kind forwards a provider
 * error to subscribedSkus. The caller must pass a value of the type its kind expects, since each
 * branch casts without checking.
 */
package billing;

import android.content.SharedPreferences;
import android.os.Build;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkRequest;

import app.archive.ArchiveFunction;
import app.fcm.FcmPayload;
import app.rx.RxPrefsLog;

import by.rennelor.archive.AutodetectException;
import by.rennelor.billing.TokenForceRegistrationWorker;


import com.android.billingclient.api.Purchase;

import analytics.Analytics;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

import org.slf4j.Logger;


import androidx.work.WorkManager;

public final class BillingCallbackTask implements Consumer {

    /**
     * Selects the branch in accept; every value other than 0 to 3 reaches the provider-error
     * branch.
     */
    public final int kind;

    public final BillingManager billing;

    public BillingCallbackTask(final BillingManager billing, final int kind) {
        this.kind = kind;
        this.billing = billing;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void accept(final Object value) throws AutodetectException, IOException, NoSuchAlgorithmException {
        switch (kind) {
            case 0:
                List skuDetailsList = (List) value;
                BillingManager manager = this.billing;
                manager.skuDetailsCache.onNext(skuDetailsList);
                return;
            case 1:
                Throwable skuError = (Throwable) value;
                BillingManager manager2 = this.billing;
                manager2.skuDetailsCache.onError(skuError);
                return;
            case 2:
                List<Purchase> purchaseList = (List<Purchase>) value;
                BehaviorSubject<List<Purchase>> lifecycleSubject = this.billing.purchasesSubject;
                // An equal list is skipped, so subscribers of purchasesSubject are not notified
                // again for unchanged purchases. List.equals compares elements in order.
                if (purchaseList.equals(lifecycleSubject.getValue())) {
                    return;
                }

                lifecycleSubject.onNext(purchaseList);
                return;

            case 3:
                FcmPayload payload = (FcmPayload) value;
                BillingManager main = this.billing;
                List<Purchase> purchaseList2 = main.purchasesSubject.getValue();
                // Work is enqueued for each SKU of each cached purchase. With a null or empty
                // cache the method falls through to clearing registration flags instead.
                if (purchaseList2 != null && !purchaseList2.isEmpty()) {
                    for (final Purchase purchase : purchaseList2) {
                        for (final String sku : purchase.getSkus()) {
                            final PurchaseRegistrationParams params = new PurchaseRegistrationParams(sku, purchase.getOrderId(), purchase.getPurchaseToken());

                            final Logger workerLog = TokenForceRegistrationWorker.log;
                            final Data.Builder dataBuilder = new Data.Builder();
                            dataBuilder.putAll(params.toRequest(main.context));
                            final Data inputData = dataBuilder.build();

                            final WorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(TokenForceRegistrationWorker.class);
                            requestBuilder.setInputData(inputData);
                            // triggers is never filled, so both branches yield an empty trigger
                            // set, and the work is constrained by the connected network
                            // requirement.
                            final LinkedHashSet triggers = new LinkedHashSet<>();
                            final Set triggerSet = Build.VERSION.SDK_INT >= 24
                                ? CollectionsKt.toSet(triggers)
                                : SetsKt.emptySet();
                            final Constraints constraints = new Constraints(NetworkType.CONNECTED, false, false, false, false, -1L, -1L, triggerSet);
                            requestBuilder.setConstraints(constraints);
                            final OneTimeWorkRequest workRequest = (OneTimeWorkRequest) requestBuilder.build();
                            // The unique work name ends with the SKU. With REPLACE, a later
                            // request for the same SKU replaces any pending one instead of
                            // queueing beside it.
                            final String workTag = "tag.work.billing.register:" + params.sku;

                            workerLog.debug("Enqueueing work: {}", workTag);

                            WorkManager.getInstance(Analytics.context()).enqueueUniqueWork(workTag, ExistingWorkPolicy.REPLACE, Collections.singletonList(workRequest));
                        }
                    }
                    return;
                }

                BillingManager.LOGGER.debug("No fetched purchases. Try to reset cached flag");

                final String keyFormat = "billing.token.registered_%s";
                final Object[] formatArgs = {""};
                // The key pattern is formatted with one argument and handed to ArchiveFunction.
                // Its apply result for each stored preference key is cast to Boolean and decides
                // whether that key is removed.
                final ArchiveFunction predicate = new ArchiveFunction(String.format(keyFormat, formatArgs), 1);
                final Logger prefsLog = RxPrefsLog.LOG;

                Analytics analytics = Analytics.instance;
                SharedPreferences preferences = analytics.component.getSharedPreferences();
                final Map<String, ?> all = preferences.getAll();
                // An empty preference map skips creating an editor. Otherwise all removals are
                // batched in one editor and written with apply, which returns before the write to
                // disk.
                if (!all.isEmpty()) {
                    SharedPreferences.Editor edit = preferences.edit();
                    for (final String key : all.keySet()) {
                        if ((Boolean) predicate.apply(key)) {
                            edit.remove(key);
                        }
                    }
                    edit.apply();
                }
                return;

            default:
                // The value is treated as the SKU provider's error, logged, and used to terminate
                // subscribedSkus.
                Throwable providerError = (Throwable) value;
                BillingManager main1 = this.billing;
                BillingManager.LOGGER.error("Got error from sku provider\n", providerError);
                main1.subscribedSkus.onError(providerError);
        }
    }
}
