package billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.billingclient.api.BillingClient;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.observers.TestObserver;

import java.util.List;

import org.buffer.android.reactiveplaybilling.ReactivePlayBilling;
import org.buffer.android.reactiveplaybilling.model.BillingOperationException;
import org.buffer.android.reactiveplaybilling.model.ConnectionResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import by.rennelor.soltedor.host.HostTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 30 with no Play Store on the machine: the billing client cannot connect, so the purchases
 * and history queries of the billing screen fail and nothing counts as bought.
 */
@RunWith(HostTestRunner.class)
public class BillingUnpaidTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void connectingAnswersBillingUnavailable() {
        ReactivePlayBilling client = new ReactivePlayBilling(context);

        TestObserver<ConnectionResult> connection = client.connect().test();

        connection.assertValueCount(1);
        ConnectionResult result = connection.values().get(0);
        assertTrue(result instanceof ConnectionResult.Failed);
        assertEquals(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE,
                ((ConnectionResult.Failed) result).getBillingResult().getResponseCode());
    }

    @Test
    public void purchasesAndHistoryQueriesGiveNoPurchase() {
        ReactivePlayBilling client = new ReactivePlayBilling(context);
        client.connect().test();

        TestObserver<List> purchases = Single.<List>create(new BillingQuery(client, 1)).test();
        TestObserver<List> history = Single.<List>create(new BillingQuery(client, 0)).test();

        purchases.assertNoValues();
        purchases.assertError(error -> error instanceof BillingOperationException
                && ((BillingOperationException) error).getBillingResult().getResponseCode()
                == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED);
        history.assertNoValues();
        history.assertError(BillingOperationException.class);
    }
}
