// Stand-in for BillingOperationException of the reactive Play Billing wrapper (org.buffer.android
// reactive-playbilling), which the registry does not serve: a billing call that did not answer OK.
package org.buffer.android.reactiveplaybilling.model;

import com.android.billingclient.api.BillingResult;

public class BillingOperationException extends RuntimeException {

    private final BillingResult billingResult;

    public BillingOperationException(BillingResult billingResult, String message) {
        super(message + " Response code: " + billingResult.getResponseCode() + ", " + billingResult.getDebugMessage());
        this.billingResult = billingResult;
    }

    public BillingResult getBillingResult() {
        return billingResult;
    }
}
