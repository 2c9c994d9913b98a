/*
 * Builds a one-shot snapshot of the user's billing state. It zips the current SKU details with the
 * first purchases emission from the billing manager into one value, maps that value, and returns
 * it as a Single; check returns the same Single.
 */
package app.billing.ui;

import analytics.Analytics;


import billing.BillingManager;

import functions.Combiners;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

import mapping.Mappers;



import org.slf4j.Logger;
import org.slf4j.LoggerFactory;


public final class BillingHelper {

    public static Single createBillingSource() {
        BillingManager billingManager = Analytics.billing();

        BehaviorSubject skuDetailsSubject = billingManager.getSkuDetails();
        // firstOrError turns the subject into a Single that emits its current or next value and
        // fails if the subject completes without one.
        Single skuDetailsSource = skuDetailsSubject.firstOrError();
        Observable purchasesObservable =
                billingManager.getPurchases(true);

        // zip emits only after both Singles have succeeded, and an error from either one fails the
        // combined result.
        Single allSkusObservable = Single.zip(
                skuDetailsSource,
                purchasesObservable.firstOrError(),
                new Combiners(23));

        return allSkusObservable.map(
                new Mappers(16));
    }

    /** Same as createBillingSource: the purchase state of the user. */
    public static Single check() {
        return createBillingSource();
    }

    public static final Logger log = LoggerFactory.getLogger("BillingHelper");
}
