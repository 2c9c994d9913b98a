package app.billing.ui;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.u_2;
import androidx.leanback.app.ErrorSupportFragment;
import androidx.leanback.widget.i_2;
import androidx.leanback.widget.j_2;

import analytics.Analytics;

import billing.BillingManager;
import billing.SkuSelector;

import by.rennelor.iptv4atv.ui.billing.BillingLandingFragment;
import by.rennelor.iptv4atv.ui.billing.ThankYouFragment;
import by.rennelor.soltedor.R;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import app.events.Purchased;

import qh.g_2;

import sb.h1_2;
import sb.z_2;

import util.Assertions;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.slf4j.Logger;

/**
 * Handles billing state for the landing fragment. Type 0 is loaded data, 1 is a sku-details
 * failure, 2 is a fatal load error, 3 is a purchase update to log, and any other value shows the
 * thank-you screen.
 */
public final class BillingStateConsumer implements g_2 {

    public final BillingLandingFragment fragment;
    public final int type;

    public BillingStateConsumer(BillingLandingFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public void accept(Object obj) {

        switch (type) {
            case 0: {
                final gl.d data = (gl.d) obj;

                // Each of the three lists must be present. A null one throws before any fragment
                // state changes.
                List skuDetails = (List) data.b();
                Objects.requireNonNull(skuDetails);
                List purchases = (List) data.c();
                Objects.requireNonNull(purchases);
                List purchaseHistory = (List) data.e();
                Objects.requireNonNull(purchaseHistory);
                fragment.skuDetails = skuDetails;
                fragment.purchases = purchases;
                fragment.purchaseHistory = purchaseHistory;

                // Now build sku groups based on title and description properties.
                Pattern titlePattern = SkuSelector.TITLE_PATTERN;
                // size / 2 is only a starting capacity for the builder.
                z_2.a_2 skuGroupsBuilder = z_2.x(fragment.skuDetails.size() / 2);

                // Only consecutive skus with equal title and description share a group. For
                // A(T1,D1), B(T1,D1), C(T2,D2), A(T1,D1) the groups are [A,B], [C], [A]. This
                // means sku order decides the grouping.
                for (int i = 0, size = fragment.skuDetails.size(); i != size; ++i) {
                    SkuDetails sampleSku = (SkuDetails) fragment.skuDetails.get(i);
                    // Every sku must be of type "subs".
                    Assertions.checkArgument("subs".equals(sampleSku.b()), "Unexpected sku: %s", sampleSku.toString());

                    JSONObject sampleJson = sampleSku.b;
                    String sampleTitle = sampleJson.optString("title");
                    String sampleDescription = sampleJson.optString("description");

                    z_2.a_2 groupBuilder = z_2.x(4);
                    SkuDetails sku = sampleSku;

                    // Runs at least once, so every group holds at least its first sku.
                    do {
                        groupBuilder.c(sku.a());
                        if (++i < size) {
                            sku = (SkuDetails) fragment.skuDetails.get(i);

                            JSONObject json = sku.b;
                            if (!TextUtils.equals(json.optString("title"), sampleTitle)
                                    || !TextUtils.equals(json.optString("description"), sampleDescription)) {
                                sku = null;
                            }
                        } else {
                            sku = null;
                        }
                    } while (sku != null);

                    // The inner loop leaves i on the first sku outside the group. Stepping back
                    // lets the for-loop's ++i start the next group there.
                    --i;
                    skuGroupsBuilder.c(groupBuilder.g());
                }
                fragment.skuGroups = skuGroupsBuilder.g();

                Logger log = BillingLandingFragment.LOG;
                log.trace("Updating guidance");
                i_2 guidanceStylist = fragment.f0;
                // One or more active purchases count as a subscriber and switch both the icon and
                // the description text.
                boolean isSubscriber = fragment.purchases != null && !fragment.purchases.isEmpty();
                guidanceStylist.d.setImageDrawable(a0.a_2.getDrawable(fragment.j0(),
                        isSubscriber ? R.drawable.ic_settings_supporter : R.drawable.ic_settings_support));
                guidanceStylist.b.setText(fragment.C(isSubscriber ? R.string.iptv_billing_desc_subscriber : R.string.iptv_billing_desc_subscribe));

                log.trace("Updating actions");
                List<j_2> currentActions = fragment.m0;
                ArrayList<j_2> actions = new ArrayList<>(
                        fragment.skuDetails == null || fragment.skuDetails.isEmpty() ? 0 : fragment.skuDetails.size());
                fragment.buildActions(actions);
                // The actions are replaced only when the rebuilt list differs, so an unchanged
                // list is not reapplied on each update.
                if (!actions.equals(currentActions)) {
                    fragment.K0(actions);
                }

                // autoSelectSku is used once. It is cleared after the sku is selected and also
                // when the sku is not among the details.
                autoSelect:
                {
                    if (!rb.j_2.a(fragment.autoSelectSku)) {
                        SkuDetails skuToSelect = fragment.findSkuDetails(fragment.autoSelectSku);
                        if (skuToSelect != null) {
                            log.debug("Auto-select sku: {}", fragment.autoSelectSku);
                            String selectedSku = fragment.autoSelectSku;
                            h1_2 skuGroups = fragment.skuGroups;
                            Objects.requireNonNull(skuGroups);
                            for (int group = 0; group != skuGroups.d; group++) {
                                if (((List) fragment.skuGroups.get(group)).contains(selectedSku)) {
                                    // expand the group and focus the sku inside it
                                    j_2 groupAction = fragment.u0(BillingLandingFragment.SKU_GROUP_ACTION_ID_BASE + group);
                                    fragment.t0(groupAction, false);
                                    long actionId = fragment.getSkuActionId(skuToSelect);
                                    List<j_2> subActions = groupAction.p;
                                    Objects.requireNonNull(subActions);
                                    for (int i = 0, size = subActions.size(); i != size; i++) {
                                        if (subActions.get(i).b == actionId) {
                                            fragment.g0.c.setSelectedPosition(i);
                                            break;
                                        }
                                    }
                                    fragment.autoSelectSku = null;
                                    break autoSelect;
                                }
                            }
                            // Every known sku was put into some group above, so reaching this line
                            // means the groups and the details disagree.
                            throw new IllegalStateException("Unexpected sku: " + selectedSku);
                        }
                        log.warn("Unknown sku: {}. Skip auto selection", fragment.autoSelectSku);
                        fragment.autoSelectSku = null;
                    }
                }

                SkuDetails offeredSku = SkuSelector.findSkuToOffer(skuDetails, purchaseHistory);
                // An offer is suggested only to users with no current purchase.
                if (purchases.isEmpty() && offeredSku != null) {
                    Assertions.suggestSku(fragment.j0(), offeredSku);
                }
                break;
            }
            case 1: {
                final Throwable getDetailsError = (Throwable) obj;

                // fall back to default behaviour.
                fragment.purchases = fragment.skuDetails = h1_2.e;
                break;
            }
            case 2: {
                final Throwable error = (Throwable) obj;

                FragmentActivity activity = fragment.h0();
                String message = fragment.C(R.string.err_billing_no_data);
                u_2 fm = activity.E();
                // The error screen covers the activity content. Its OK button finishes the whole
                // activity instead of returning to the billing screen.
                ErrorSupportFragment errorFragment = new ErrorSupportFragment();
                errorFragment.q0 = true;
                errorFragment.s0();
                errorFragment.u0();
                errorFragment.n0 = message;
                errorFragment.u0();
                errorFragment.o0 = activity.getString(R.string.iptv_fullscreen_message_btn_ok);
                errorFragment.t0();
                errorFragment.p0 = new FinishOnClickListener(activity, fm);
                errorFragment.t0();
                androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fm);
                transaction.d(android.R.id.content, errorFragment, null, 1);
                transaction.g();
                break;
            }
            case 3: {
                final BillingManager.PurchaseUpdate purchaseUpdate = (BillingManager.PurchaseUpdate) obj;

                for (Purchase purchase : purchaseUpdate.getPurchases()) {
                    ArrayList<String> skus = purchase.c();
                    // Each purchase is expected to carry exactly one sku. Extra skus are reported
                    // and only the first is used.
                    if (skus.size() > 1) {
                        // should never happen.
                        Analytics.getCrashReporter().report(
                                new Throwable("Unexpected skus (" + TextUtils.join(",", skus) + ") for purchase(" + purchase.a() + ")."));
                    }

                    // An empty sku list makes get(0) throw.
                    String sku = skus.get(0);
                    SkuDetails skuDetails = fragment.findSkuDetails(sku);
                    if (skuDetails == null) {
                        // should never happen.
                        BillingLandingFragment.LOG.warn("Unknown sku among purchases: {}", sku);
                    } else {
                        fragment.logEvent(new Purchased(skuDetails, purchase));
                    }
                }
                break;
            }
            default: {
                final BillingManager.PurchaseUpdate purchaseUpdate = (BillingManager.PurchaseUpdate) obj;

                // The thank-you screen is placed over the content through the landing fragment's
                // own fragment manager.
                FragmentManager fm = fragment.z();
                Fragment thankYouFragment = new ThankYouFragment();
                thankYouFragment.o0(fragment);
                androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fm);
                transaction.d(android.R.id.content, thankYouFragment, null, 1);
                transaction.c(null);
                transaction.h();
            }
        }
    }
}
