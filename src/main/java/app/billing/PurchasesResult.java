/*
 * Holds a billing result together with the purchase list it came with; the list reference is
 * stored as passed, not copied.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;

import java.util.ArrayList;
import java.util.List;

public final class PurchasesResult {

  public final BillingResult billingResult;
  public final List purchases;

  public PurchasesResult(BillingResult billingResult, ArrayList purchases, int prohibitedState) {
    this.purchases = purchases;
    this.billingResult = billingResult;
  }
}
