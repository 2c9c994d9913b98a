/*
 * Checks which subscription the billing screen offers. SKU details and purchase history records
 * are built from JSON. findFirstAvailable should return the first SKU, in list order, that has an
 * introductory price and whose product id matches no history record, or null when none does.
 * isAvailable answers the same question for a single SKU.
 */
package billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import by.rennelor.soltedor.host.HostTestRunner;

/**
 * The subscription offered on the billing screen is the first one with an introductory
 * price that the user has never bought before.
 */
@RunWith(HostTestRunner.class)
public class SkuSelectorTest {

    /**
     * Builds a subscription SKU from the JSON the billing library parses. A null introPrice leaves
     * the introductoryPrice key out entirely; any other value, including an empty string, is added
     * as given.
     */
    private static SkuDetails sku(String id, String introPrice) throws Exception {
        return new SkuDetails("{\"productId\":\"" + id + "\",\"type\":\"subs\",\"price\":\"$2.00\""
                + (introPrice == null ? "" : ",\"introductoryPrice\":\"" + introPrice + "\"") + "}");
    }

    /**
     * Only the product id matters for matching, so the token, time and signature are fixed values.
     */
    private static PurchaseHistoryRecord bought(String id) throws Exception {
        return new PurchaseHistoryRecord("{\"productId\":\"" + id + "\",\"purchaseToken\":\"t\",\"purchaseTime\":1}", "sig");
    }

    @Test
    public void offersTheFirstSkuWithAnIntroPriceNotBoughtBefore() throws Exception {
        SkuDetails noIntro = sku("plain", null);
        SkuDetails boughtBefore = sku("monthly", "$0.99");
        SkuDetails fresh = sku("yearly", "$9.99");

        // noIntro is passed over for lacking an intro price, and boughtBefore because "monthly" is
        // in the history, so fresh wins. The unrelated "other" record matches nothing.
        assertEquals(fresh, SkuSelector.findFirstAvailable(List.of(noIntro, boughtBefore, fresh),
                List.of(bought("other"), bought("monthly"))));
    }

    @Test
    public void nothingIsOfferedWhenEverySkuWasBoughtOrHasNoIntroPrice() throws Exception {
        // An empty introductory price counts as none, so "plain" is skipped like the bought
        // "monthly", and the result is null rather than an exception.
        assertNull(SkuSelector.findFirstAvailable(List.of(sku("plain", ""), sku("monthly", "$0.99")),
                List.of(bought("monthly"))));
    }

    @Test
    public void anEarlierPurchaseOfTheSameSkuEndsTheIntroOffer() throws Exception {
        SkuDetails monthly = sku("monthly", "$0.99");

        assertTrue(SkuSelector.isAvailable(monthly, Collections.emptyList()));
        // The same SKU becomes unavailable as soon as any record carries its product id.
        assertFalse(SkuSelector.isAvailable(monthly, List.of(bought("monthly"))));
    }
}
