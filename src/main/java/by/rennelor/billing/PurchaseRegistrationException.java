/*
 * Checked exception whose message gives the purchase's order id, formatted with Locale.US, and
 * which keeps the underlying cause.
 */
package by.rennelor.billing;

import java.util.Locale;

import billing.PurchaseRegistration;

class PurchaseRegistrationException extends Exception {

    public PurchaseRegistrationException(PurchaseRegistration purchase, Exception cause) {
        super(String.format(Locale.US, "Failed to register purchase: %s", purchase.getOrderId()), cause);
    }
}
