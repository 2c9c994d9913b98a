package app.billing.ui;

import analytics.Analytics;

import bi.s_2;

import billing.BillingManager;

import functions.Combiners;

import mapping.Mappers;

import mh.c0_2;
import mh.u_2;

import ni.a_2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import zh.y;

public final class BillingHelper {

    /**
     * Joins the sku-details stream and the purchases stream through Combiners(23), then applies
     * Mappers(16) to the joined result.
     */
    public static s_2 createBillingSource() {
        BillingManager billingManager = Analytics.getBillingManager();

        a_2 skuDetailsSubject = billingManager.getSkuDetails();
        y skuDetailsSource = new y<>(skuDetailsSubject);
        // The true argument is passed to getPurchases as given.
        u_2 purchasesObservable =
                billingManager.getPurchases(true);

        c0_2 allSkusObservable = c0_2.u(
                skuDetailsSource,
                new y<>(purchasesObservable),
                new Combiners(23));

        return new s_2<>(
                allSkusObservable,
                new Mappers(16));
    }

    public static final Logger log = LoggerFactory.getLogger("BillingHelper");
}
