// Stand-in for ConnectionResult of the reactive Play Billing wrapper (org.buffer.android
// reactive-playbilling), which the registry does not serve: the state of the billing connection.
package org.buffer.android.reactiveplaybilling.model;

import com.android.billingclient.api.BillingResult;

public abstract class ConnectionResult {

    public static final class Connected extends ConnectionResult {
    }

    public static final class Failed extends ConnectionResult {

        private final BillingResult billingResult;

        public Failed(BillingResult billingResult) {
            this.billingResult = billingResult;
        }

        public BillingResult getBillingResult() {
            return billingResult;
        }
    }

    public static final class Disconnected extends ConnectionResult {
    }
}
