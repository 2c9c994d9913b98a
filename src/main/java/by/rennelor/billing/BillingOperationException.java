/*
 * Checked exception for failed billing operations, which keeps the raw error code and appends that
 * code's description to the message.
 */
package by.rennelor.billing;

import support.billing.BillingUtils;

import java.util.Locale;

public class BillingOperationException extends Exception {

    public final int errorCode;

    public BillingOperationException(String message, int errorCode) {
        super(String.format(Locale.US, "%s Error: %s", message, BillingUtils.describeResponseCode(errorCode)));
        this.errorCode = errorCode;
    }
}
