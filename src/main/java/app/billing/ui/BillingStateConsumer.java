/*
 * Applies billing results to a BillingLandingFragment; the type given to the constructor chooses
 * what accept does with its argument. Type 0 takes a Triple of SKU details, active purchases and
 * purchase history. It stores them on the fragment, groups the SKUs, refreshes the guidance header
 * and actions, runs any pending auto-selection and may suggest an offer. Type 1 swaps in empty
 * purchases and SKU details after a failure, and type 2 covers the screen with an error page whose
 * button closes the activity. Type 3 logs a Purchased event for each purchase in an update, and
 * any other type shows the thank-you screen.
 */
package app.billing.ui;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.app.ErrorSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import analytics.Analytics;

import billing.BillingManager;
import billing.SkuSelector;

import by.rennelor.iptv4atv.ui.billing.BillingLandingFragment;
import by.rennelor.iptv4atv.ui.billing.ThankYouFragment;
import by.rennelor.soltedor.R;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import app.events.Purchased;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import io.reactivex.rxjava3.functions.Consumer;

import kotlin.Triple;

import checks.Assertions;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import org.slf4j.Logger;

public final class BillingStateConsumer implements Consumer {

    public final BillingLandingFragment fragment;
    /**
     * This value also fixes the runtime type that accept casts obj to: 0 is a Triple, 1 and 2 are
     * a Throwable, and 3 or any other value is a BillingManager.PurchaseUpdate.
     */
    public final int type;

    public BillingStateConsumer(BillingLandingFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public void accept(Object obj) {

        switch (type) {
            case 0: {
                final Triple data = (Triple) obj;

                List skuDetails = (List) data.getFirst();
                // All three lists are null-checked before any fragment field is written, so a null
                // element leaves the fragment unchanged.
                Objects.requireNonNull(skuDetails);
                List purchases = (List) data.getSecond();
                Objects.requireNonNull(purchases);
                List purchaseHistory = (List) data.getThird();
                Objects.requireNonNull(purchaseHistory);
                fragment.skuDetails = skuDetails;
                fragment.purchases = purchases;
                fragment.purchaseHistory = purchaseHistory;

                // Now build sku groups based on title and description properties.
                Pattern titlePattern = SkuSelector.TITLE_PATTERN;
                // Half the SKU count is only a capacity hint; the builder grows if there are more
                // groups.
                ImmutableList.Builder skuGroupsBuilder = ImmutableList.builderWithExpectedSize(fragment.skuDetails.size() / 2);

                // Groups runs of adjacent SKUs that share both title and description, so equal
                // SKUs that are not next to each other end up in separate groups. For example,
                // [A(t1), B(t1), C(t2)] gives [[A, B], [C]].
                for (int i = 0, size = fragment.skuDetails.size(); i != size; ++i) {
                    SkuDetails sampleSku = (SkuDetails) fragment.skuDetails.get(i);
                    Assertions.checkArgument("subs".equals(sampleSku.getType()), "Unexpected sku: %s", sampleSku.toString());

                    String sampleTitle = sampleSku.getTitle();
                    String sampleDescription = sampleSku.getDescription();

                    ImmutableList.Builder groupBuilder = ImmutableList.builderWithExpectedSize(4);
                    SkuDetails sku = sampleSku;

                    // Adds the current SKU, then advances i and continues while the next SKU
                    // matches the first one's title and description.
                    do {
                        groupBuilder.add(sku.getSku());
                        if (++i < size) {
                            sku = (SkuDetails) fragment.skuDetails.get(i);

                            if (!TextUtils.equals(sku.getTitle(), sampleTitle)
                                    || !TextUtils.equals(sku.getDescription(), sampleDescription)) {
                                sku = null;
                            }
                        } else {
                            sku = null;
                        }
                    } while (sku != null);

                    // The inner loop leaves i on the first SKU of the next group, or on size, so
                    // this step backs off one for the outer ++i. In the example, i stops at 2 on
                    // C, drops to 1, and the outer loop moves it back to 2.
                    --i;
                    skuGroupsBuilder.add(groupBuilder.build());
                }
                fragment.skuGroups = skuGroupsBuilder.build();

                Logger log = BillingLandingFragment.LOG;
                log.trace("Updating guidance");
                GuidanceStylist guidanceStylist = fragment.getGuidanceStylist();
                // Any non-empty purchases list counts as a subscriber, which picks the icon and
                // description text.
                boolean isSubscriber = fragment.purchases != null && !fragment.purchases.isEmpty();
                guidanceStylist.getIconView().setImageDrawable(ContextCompat.getDrawable(fragment.requireContext(),
                        isSubscriber ? R.drawable.ic_settings_supporter : R.drawable.ic_settings_support));
                guidanceStylist.getDescriptionView().setText(fragment.getString(isSubscriber ? R.string.iptv_billing_desc_subscriber : R.string.iptv_billing_desc_subscribe));

                log.trace("Updating actions");
                List<GuidedAction> currentActions = fragment.getActions();
                ArrayList<GuidedAction> actions = new ArrayList<>(
                        fragment.skuDetails == null || fragment.skuDetails.isEmpty() ? 0 : fragment.skuDetails.size());
                fragment.buildActions(actions);
                // setActions is called only when the rebuilt list differs from the current one
                // under List.equals.
                if (!actions.equals(currentActions)) {
                    fragment.setActions(actions);
                }

                // In the labeled block, break autoSelect exits after a successful selection. A SKU
                // that has details but sits in no group throws. An unknown SKU is only logged.
                // autoSelectSku is cleared on both non-throwing paths, so each request is tried
                // once.
                autoSelect:
                {
                    if (!Strings.isNullOrEmpty(fragment.autoSelectSku)) {
                        SkuDetails skuToSelect = fragment.findSkuDetails(fragment.autoSelectSku);
                        if (skuToSelect != null) {
                            log.debug("Auto-select sku: {}", fragment.autoSelectSku);
                            String selectedSku = fragment.autoSelectSku;
                            ImmutableList skuGroups = fragment.skuGroups;
                            Objects.requireNonNull(skuGroups);
                            for (int group = 0; group != skuGroups.size(); group++) {
                                if (((List) fragment.skuGroups.get(group)).contains(selectedSku)) {
                                    // expand the group and focus the sku inside it
                                    GuidedAction groupAction = fragment.findActionById(BillingLandingFragment.SKU_GROUP_ACTION_ID_BASE + group);
                                    fragment.expandAction(groupAction, false);
                                    long actionId = fragment.getSkuActionId(skuToSelect);
                                    List<GuidedAction> subActions = groupAction.getSubActions();
                                    Objects.requireNonNull(subActions);
                                    // If no sub-action has the SKU's action id, the group stays
                                    // expanded but no position is selected.
                                    for (int i = 0, size = subActions.size(); i != size; i++) {
                                        if (subActions.get(i).getId() == actionId) {
                                            fragment.getGuidedActionsStylist().getSubActionsGridView().setSelectedPosition(i);
                                            break;
                                        }
                                    }
                                    fragment.autoSelectSku = null;
                                    break autoSelect;
                                }
                            }
                            throw new IllegalStateException("Unexpected sku: " + selectedSku);
                        }
                        log.warn("Unknown sku: {}. Skip auto selection", fragment.autoSelectSku);
                        fragment.autoSelectSku = null;
                    }
                }

                // An offer is suggested only when there are no active purchases and findSkuToOffer
                // returns a SKU.
                SkuDetails offeredSku = SkuSelector.findSkuToOffer(skuDetails, purchaseHistory);
                if (purchases.isEmpty() && offeredSku != null) {
                    Assertions.suggestSku(fragment.requireContext(), offeredSku);
                }
                break;
            }
            case 1: {
                final Throwable getDetailsError = (Throwable) obj;

                // fall back to default behaviour.
                fragment.purchases = ImmutableList.of(); fragment.skuDetails = ImmutableList.of();
                break;
            }
            case 2: {
                final Throwable error = (Throwable) obj;

                // FinishOnClickListener finishes the activity on click, and the error fragment is
                // not added to the back stack, so its button is the exit path.
                FragmentActivity activity = fragment.requireActivity();
                String message = fragment.getString(R.string.err_billing_no_data);
                FragmentManager fm = activity.getSupportFragmentManager();
                ErrorSupportFragment errorFragment = new ErrorSupportFragment();
                errorFragment.setDefaultBackground(true);
                errorFragment.setMessage(message);
                errorFragment.setButtonText(activity.getString(R.string.iptv_fullscreen_message_btn_ok));
                errorFragment.setButtonClickListener(new FinishOnClickListener(activity, fm));
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.add(android.R.id.content, errorFragment, null);
                transaction.commit();
                break;
            }
            case 3: {
                final BillingManager.PurchaseUpdate purchaseUpdate = (BillingManager.PurchaseUpdate) obj;

                for (Purchase purchase : purchaseUpdate.getPurchases()) {
                    ArrayList<String> skus = purchase.getSkus();
                    // A purchase listing several SKUs is reported to the analytics hub, but
                    // processing continues with its first SKU.
                    if (skus.size() > 1) {
                        // should never happen.
                        Analytics.hub().notifyError(
                                new Throwable("Unexpected skus (" + TextUtils.join(",", skus) + ") for purchase(" + purchase.getOriginalJson() + ")."));
                    }

                    String sku = skus.get(0);
                    SkuDetails skuDetails = fragment.findSkuDetails(sku);
                    // A purchase whose SKU is not among the fragment's SKU details is only logged,
                    // and no Purchased event is sent for it.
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

                FragmentManager fm = fragment.getParentFragmentManager();
                Fragment thankYouFragment = new ThankYouFragment();
                // The billing fragment is set as the target fragment of the thank-you screen.
                thankYouFragment.setTargetFragment(fragment, 0);
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.add(android.R.id.content, thankYouFragment, null);
                transaction.addToBackStack(null);
                // The thank-you screen goes on the back stack, and commitAllowingStateLoss lets
                // this commit run even after the activity's state has been saved.
                transaction.commitAllowingStateLoss();
            }
        }
    }
}
