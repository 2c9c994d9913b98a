/*
 * WorkManager job that registers a purchase token again in the background. It reads the SKU, order
 * id and token from the work input data, using keys taken from string resources. It builds
 * PurchaseRegistrationParams from them and waits for the app component's forced registration
 * Completable. Completion is reported as success, and any error makes WorkManager retry the job.
 */
package by.rennelor.billing;

import android.content.Context;

import androidx.work.rxjava3.RxWorker;
import androidx.work.WorkerParameters;

import by.rennelor.soltedor.R;

import analytics.Analytics;

import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import billing.PurchaseRegistrationParams;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;


public class TokenForceRegistrationWorker extends RxWorker {

    public static final Logger log = LoggerFactory.getLogger("TokenForceRegWorker");

    public TokenForceRegistrationWorker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @Override
    public final Single<Result> createWork() {
        Map<String, Object> builtInData = getInputData().getKeyValueMap();

        // The keys come from string resources, so the code that enqueues this work must use the
        // same resource values as input keys.
        String keySku = getApplicationContext().getString(R.string.ff_subscription_register_sku);
        String keyOrderId = getApplicationContext().getString(R.string.ff_subscription_register_orderId);
        String keyToken = getApplicationContext().getString(R.string.ff_subscription_register_token);

        // A missing value throws NullPointerException while the work is being created, before any
        // Single is returned. A non-String value throws ClassCastException.
        String sku = (String) Objects.requireNonNull(builtInData.get(keySku));
        String orderId = (String) Objects.requireNonNull(builtInData.get(keyOrderId));
        String token = (String) Objects.requireNonNull(builtInData.get(keyToken));

        PurchaseRegistrationParams params = new PurchaseRegistrationParams(sku, orderId, token);

        log.debug("Creating work with input data: {}", params);

        Completable work = Analytics.appComponent().forceRegisterPurchase(params);

        // Succeeds once the registration completes, asks for a retry on any error.
        Single<Result> success = Single.just(new Result.Success());
        return success.delaySubscription(work)
                .onErrorReturnItem(new Result.Retry());
    }
}
