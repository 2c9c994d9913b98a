/*
 * Receives either a billing result or a bare error signal from a billing operation.
 */
package app.billing;

public interface BillingCallback {

  void onResult(com.android.billingclient.api.BillingResult billingResult);

  void onError();
}
