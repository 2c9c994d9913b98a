package app.ui.callbacks;

import analytics.Analytics;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;

import app.account.model.Entitlement;
import app.account.model.Subscription;

import bh.s_2;

import billing.SkuSelector;

import by.rennelor.iptv4atv.account.UserAccount;
import by.rennelor.iptv4atv.ui.main.UserAccountFragment;
import by.rennelor.soltedor.R;

import com.android.billingclient.api.SkuDetails;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import ni.b_2;

import qh.Consumer;

import sb.b0_2;
import sb.h1_2;
import sb.i1_2;
import sb.n0_2;
import sb.z_2;

import util.Assertions;

/**
 * Kind 0 rebuilds the whole account action list from a BillingState. Any other kind treats the
 * value as a Throwable and shows an error fragment instead.
 */
public final class UserAccountUpdater implements Consumer {
    public final int kind;

    public final UserAccountFragment fragment;

    public UserAccountUpdater(UserAccountFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void accept(Object value) {
        switch (this.kind) {
            case 0:
                UserAccountFragment accountFragment = this.fragment;

                // Kept on the fragment because the rest of this branch reads through
                // accountFragment.billingState, not through the local variable.
                UserAccountFragment.BillingState state = accountFragment.billingState =
                        (UserAccountFragment.BillingState) value;

                UserAccountFragment.log.debug("Updating view with user account: {}", state.account);
                Context context = accountFragment.j0();

                z_2.a_2 actions = z_2.x(8);

                GuidedAction.Builder subscriptionsHeader = new GuidedAction.Builder(context);

                subscriptionsHeader.n(R.string.iptv_settings_account_subscriptions_action_title);
                subscriptionsHeader.g(false);
                subscriptionsHeader.h(false);
                actions.c(subscriptionsHeader.o());

                b0_2 subscriptionsMap = accountFragment.billingState.account.getSubscriptions();

                SubscriptionComparator comparator = new SubscriptionComparator();
                // The values collection is created on first use and stored on the map, so later
                // calls reuse the same instance.
                AbstractCollection subscriptionValues = subscriptionsMap.c;

                if (subscriptionValues == null) {
                    i1_2.c_2 createdValues = subscriptionsMap.e();

                    subscriptionValues = createdValues;
                    subscriptionsMap.c = createdValues;
                }

                if (!(subscriptionValues instanceof Collection)) {
                    Iterator valuesIterator = subscriptionValues.iterator();

                    subscriptionValues = new ArrayList<>();

                    n0_2.a(subscriptionValues, valuesIterator);
                }

                // Sorting a copied array leaves the map's own collection order untouched.
                Object[] sortedSubscriptions = subscriptionValues.toArray();
                s_2.t(sortedSubscriptions.length, sortedSubscriptions);
                Arrays.sort(sortedSubscriptions, comparator);
                // Despite its name this holds every subscription in sorted order, not only
                // restorable ones. Restore action ids are indexes into this list, so it must be
                // assigned before the loop.
                accountFragment.restorableSubs = z_2.q(sortedSubscriptions.length, sortedSubscriptions);

                b_2<Boolean> visibleSubject = accountFragment.billingVisibleSubject;

                if (!accountFragment.restorableSubs.isEmpty()) {
                    Iterator subscriptionsIterator = accountFragment.restorableSubs.listIterator(0);

                    while (subscriptionsIterator.hasNext()) {
                        Subscription subscription = (Subscription) subscriptionsIterator.next();
                        Context itemContext = accountFragment.j0();
                        String title = subscription.getSku();

                        // Details are looked up by SKU. When none exist, the raw SKU stays as the
                        // title.
                        SkuDetails details = accountFragment.billingState.skuDetails.get(title);

                        GuidedAction.Builder item = new GuidedAction.Builder(itemContext);

                        if (details != null) {
                            title = details.b.optString("title");
                        }

                        item.c = title;
                        item.l(true);
                        item.j(R.drawable.ic_settings_action_supporter);
                        item.k(true);
                        Assertions.checkState(accountFragment.restorableSubs.indexOf(subscription) != -1);

                        // A single timestamp is used for every state check on this item, so the
                        // checks cannot disagree with each other.
                        long now = System.currentTimeMillis();
                        z_2.a_2 flags = new z_2.a_2<>();

                        SpannableStringBuilder description = new SpannableStringBuilder();
                        z_2.a_2 subActions = new z_2.a_2<>();

                        String startDate = Assertions.formatDate(subscription.getStartMillis(), now);
                        // A mainAction item is clickable itself for review. A restorable item gets
                        // a restore sub-action. Either one makes the billing section visible.
                        boolean mainAction;
                        boolean restorable;

                        if (subscription.isActiveAt(now)) {
                            long start = subscription.getStartMillis();
                            long pauseStart = subscription.getPauseStartMillis();

                            // A pause start of -1 means no pause. A pause counts only if it is
                            // later than both now and the start time.
                            boolean pauseAhead = pauseStart != -1 && now < pauseStart && pauseStart > start;
                            // Example: start=1000, pauseStart=2000, now=500. This reads as
                            // scheduled if the subscription renews and is not replaced.
                            boolean pauseScheduled = pauseAhead && now < start && subscription.isRenewing() && !subscription.isReplaced();

                            if (pauseScheduled) {
                                description.append(accountFragment.D(R.string.iptv_settings_account_subscriptions_pause_scheduled_desc, startDate, Assertions.formatDate(subscription.getPauseStartMillis(), now)));
                                restorable = false;
                                mainAction = true;
                            } else {
                                // Grace period is offer type 0, a start time still ahead, and
                                // renewing. It shows a problem icon and an info sub-action rather
                                // than a main action.
                                boolean inGracePeriod = subscription.getOfferType() == 0 && now < subscription.getStartMillis() && subscription.isRenewing();

                                if (inGracePeriod) {
                                    description.append(accountFragment.D(R.string.iptv_settings_account_subscriptions_grace_desc, startDate));

                                    GuidedAction.Builder graceAction = new GuidedAction.Builder(accountFragment.j0());

                                    graceAction.l(true);
                                    graceAction.e(R.string.iptv_settings_account_subscriptions_grace_period);
                                    graceAction.k(true);
                                    graceAction.h(false);
                                    subActions.c(graceAction.o());
                                    flags.c(accountFragment.C(R.string.iptv_settings_account_subscriptions_flag_grace_period));
                                    item.j(R.drawable.ic_settings_action_supporter_problem);
                                    restorable = false;
                                    mainAction = false;
                                } else {
                                    mainAction = true;

                                    // Active and renewing gives a plain main action. Active but
                                    // not renewing is shown as cancelled and offered for restore.
                                    if (subscription.isRenewing()) {
                                        description.append(accountFragment.D(R.string.iptv_settings_account_subscriptions_active_desc, startDate));
                                        restorable = false;
                                    } else {
                                        description.append(accountFragment.D(R.string.iptv_settings_account_subscriptions_cancelled_desc, startDate));
                                        item.j(R.drawable.ic_settings_action_supporter_warn);
                                        restorable = true;
                                        mainAction = false;
                                    }
                                }
                            }
                        } else {
                            long start = subscription.getStartMillis();
                            long pauseStart = subscription.getPauseStartMillis();
                            boolean pauseAhead = pauseStart != -1 && now < pauseStart && pauseStart > start;
                            // Paused also needs a payment made at or after the start time. A
                            // future pause on an expired subscription otherwise falls through to
                            // the hold or expired checks.
                            boolean paused = pauseAhead && now >= start && subscription.isRenewing() && !subscription.isReplaced() && subscription.getLastPaymentMillis() >= start;

                            if (paused) {
                                description.append(accountFragment.D(R.string.iptv_settings_account_subscriptions_paused_desc, Assertions.formatDate(subscription.getPauseStartMillis(), now)));
                                flags.c(accountFragment.C(R.string.iptv_settings_account_subscriptions_flag_paused));

                                GuidedAction.Builder pausedAction = new GuidedAction.Builder(accountFragment.j0());

                                pausedAction.l(true);
                                pausedAction.e(R.string.iptv_settings_account_subscriptions_paused);
                                pausedAction.k(true);
                                pausedAction.h(false);
                                subActions.c(pausedAction.o());
                                item.j(R.drawable.ic_settings_action_supporter_warn);
                                restorable = false;
                            } else {
                                long holdPauseStart = subscription.getPauseStartMillis();
                                // On hold means it has started, is renewing, has no pause or a
                                // pause that has already begun, and has a payment since the start
                                // time.
                                boolean onHold = now >= subscription.getStartMillis() && subscription.isRenewing() && (holdPauseStart == -1 || now >= holdPauseStart) && subscription.getLastPaymentMillis() >= subscription.getStartMillis();

                                if (onHold) {
                                    description.append(accountFragment.D(R.string.iptv_settings_account_subscriptions_hold_desc, startDate));
                                    flags.c(accountFragment.C(R.string.iptv_settings_account_subscriptions_flag_on_hold));

                                    GuidedAction.Builder holdAction = new GuidedAction.Builder(accountFragment.j0());

                                    holdAction.l(true);
                                    holdAction.e(R.string.iptv_settings_account_subscriptions_acc_hold);
                                    holdAction.k(true);
                                    restorable = false;
                                    holdAction.h(false);
                                    subActions.c(holdAction.o());
                                    item.j(R.drawable.ic_settings_action_supporter_problem);
                                } else {
                                    // Anything else inactive is expired and can be restored.
                                    description.append(accountFragment.D(R.string.iptv_settings_account_subscriptions_expired_desc, startDate));
                                    item.j(R.drawable.ic_settings_action_supporter_problem);
                                    restorable = true;
                                }
                            }
                            // Inactive subscriptions never get a main action.
                            mainAction = false;
                        }

                        int deviceCount = subscription.getDeviceCount();

                        // The shown count is one more than the stored count, e.g. 2 is shown as 3.
                        // A count of 0 adds no line.
                        if (deviceCount > 0) {
                            deviceCount++;
                            description.append("\n").append(accountFragment.D(R.string.iptv_settings_account_subscriptions_registered_devices, Integer.valueOf(deviceCount)));
                        }

                        // Flags are listed in this order: state flag, test purchase (purchase type
                        // 0), free trial (offer type 2), replaced.
                        boolean flagged = subscription.getPurchaseType() == 0;

                        if (flagged) {
                            flags.c(accountFragment.C(R.string.iptv_settings_account_subscriptions_flag_test_purchase));
                        }

                        flagged = subscription.getOfferType() == 2;

                        if (flagged) {
                            flags.c(accountFragment.C(R.string.iptv_settings_account_subscriptions_flag_free_trial));
                        }

                        if (subscription.isReplaced()) {
                            flags.c(accountFragment.C(R.string.iptv_settings_account_subscriptions_flag_replaced_by_another));
                        }

                        // append returns the same builder, so the flags go onto description. The
                        // newline is added even when there are no flags.
                        SpannableStringBuilder flagsLine = description.append("\n");

                        String joinedFlags = TextUtils.join(", ", flags.g());

                        SpannableString styledFlags = new SpannableString(joinedFlags);
                        Assertions.applyStyle(styledFlags);
                        flagsLine.append(styledFlags);

                        item.e = description;

                        if (restorable) {
                            // Position in the full sorted list, not among restorable items only.
                            // Below 256 the id equals 256 + index, e.g. index 3 gives 259.
                            int index = accountFragment.restorableSubs.indexOf(subscription);
                            Assertions.checkState(index != -1);

                            GuidedAction.Builder restoreAction = new GuidedAction.Builder(accountFragment.j0());

                            // The restore action id carries the subscription's index.
                            restoreAction.b = 256L | (long) index;
                            restoreAction.n(R.string.iptv_settings_account_subscriptions_restore_title);
                            restoreAction.i(true);
                            subActions.c(restoreAction.o());
                        }

                        // Visibility is only ever raised here, never set back to false.
                        if (mainAction || restorable) {
                            visibleSubject.c(Boolean.TRUE);
                        }

                        h1_2 builtSubActions = subActions.g();

                        if (!builtSubActions.isEmpty()) {
                            // No branch produces sub-actions together with mainAction. This check
                            // keeps that true if the state branches change.
                            Assertions.checkArgument("Main action cannot be used with sub-actions", mainAction ^ true);

                            item.k(false);
                            item.m = builtSubActions;
                        } else if (mainAction) {
                            item.b = UserAccountFragment.subReviewActionId;
                            item.k(false);
                            item.i(true);
                        }

                        actions.c(item.o());
                    }
                } else {
                    Context emptyContext = accountFragment.j0();

                    GuidedAction placeholder;

                    // With no subscriptions, having no SKU details at all shows an unavailable
                    // notice and leaves visibility unchanged. Otherwise a subscribe entry is shown
                    // and billing is made visible.
                    if (accountFragment.billingState.skuDetails.isEmpty()) {
                        GuidedAction.Builder unavailableAction = new GuidedAction.Builder(emptyContext);

                        unavailableAction.n(R.string.iptv_settings_account_subscriptions_unavailable_title);
                        unavailableAction.l(true);
                        unavailableAction.e(R.string.iptv_settings_account_subscriptions_unavailable_desc);
                        unavailableAction.k(true);
                        unavailableAction.j(R.drawable.ic_action_warning);
                        placeholder = unavailableAction.o();
                    } else {
                        visibleSubject.c(Boolean.TRUE);

                        // Null when nothing is offerable. The label is then built unchecked and no
                        // purchase is launched.
                        SkuDetails offer = SkuSelector.findFirstAvailable(accountFragment.billingState.skuDetails.values(), accountFragment.billingState.purchaseHistory);

                        boolean hasOffer;

                        if (offer != null) {
                            hasOffer = true;
                        } else {
                            hasOffer = false;
                        }

                        Context labelContext = accountFragment.j0();

                        CharSequence subscribeTitle = Assertions.createCheckedLabel(labelContext, labelContext.getString(R.string.iptv_settings_account_subscriptions_subscribe_title), hasOffer);

                        if (hasOffer) {
                            Assertions.launchPurchase(accountFragment.j0(), offer);
                        }

                        GuidedAction.Builder subscribeAction = new GuidedAction.Builder(emptyContext);

                        subscribeAction.b = UserAccountFragment.noSubscriptionsActionId;
                        subscribeAction.c = subscribeTitle;
                        subscribeAction.l(true);
                        subscribeAction.e(R.string.iptv_settings_account_subscriptions_subscribe_desc);
                        subscribeAction.i(true);
                        subscribeAction.j(R.drawable.ic_settings_action_support);
                        placeholder = subscribeAction.o();
                    }

                    actions.c(placeholder);
                }

                GuidedAction.Builder entitlementsHeader = new GuidedAction.Builder(context);

                entitlementsHeader.n(R.string.iptv_settings_account_entitlements_action_title);
                entitlementsHeader.g(false);
                entitlementsHeader.h(false);
                actions.c(entitlementsHeader.o());

                z_2 promoted = z_2.I(accountFragment.B().getStringArray(R.array.entitlements_promoted));

                z_2.a_2 skus = z_2.x(8);
                b0_2<String, Entitlement> entitlements = accountFragment.billingState.account.getEntitlements();
                // position runs on across owned and then promoted entitlements, so each row's
                // position matches its index in skus.
                int position;

                if (entitlements.isEmpty()) {
                    position = 0;
                } else {
                    position = 0;

                    Iterator entriesIterator = entitlements.entrySet().p_4();

                    while (entriesIterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) entriesIterator.next();
                        String key = (String) entry.getKey();
                        actions.c(accountFragment.createEntitlementAction(key, (Entitlement) entry.getValue(), position));
                        skus.c(key);
                        position++;
                    }
                }

                Iterator promotedIterator = promoted.listIterator(0);

                while (promotedIterator.hasNext()) {
                    String sku = (String) promotedIterator.next();

                    // Promoted entitlements the user doesn't own yet are listed after the owned ones.
                    if (!entitlements.containsKey(sku)) {
                        actions.c(accountFragment.createEntitlementAction(sku, null, position));
                        skus.c(sku);
                        position++;
                    }
                }

                // Index i of skuList is the SKU of the entitlement row created with position i.
                accountFragment.skuList = skus.g();

                accountFragment.K0(actions.g());

                GuidedActionsStylist stylist = accountFragment.g0;

                // Selection is skipped while the stylist or its grid is null.
                if (stylist != null) {
                    androidx.leanback.widget.c_2 grid = stylist.b;

                    if (grid != null) {
                        // Position 0 holds the subscriptions header, so 1 is the first
                        // subscription row or the placeholder.
                        grid.setSelectedPosition(1);
                    }
                }

                return;
            default:
                Throwable error = (Throwable) value;

                UserAccountFragment failedFragment = this.fragment;

                // The error is reported and logged before the view is replaced.
                Analytics.getInstance().logError(error);

                UserAccountFragment.log.warn("Got error while fetching user account view\n", error);

                FragmentManager manager = failedFragment.z();

                Fragment errorFragment = new UserAccountFragment.ErrorFragment();

                Bundle arguments = new Bundle(1);

                int messageId;

                // Only FirestoreOpsDisabled gets a specific message. Every other error gets the
                // generic one.
                if (error instanceof UserAccount.FirestoreOpsDisabled) {
                    messageId = R.string.err_settings_account_firestore_disabled;
                } else {
                    messageId = R.string.err_settings_account_error;
                }

                // The message is passed as a string resource id, not as text.
                arguments.putInt("arg.message.str.id", messageId);

                errorFragment.m0(arguments);
                errorFragment.o0(null);

                androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(manager);

                transaction.e(android.R.id.content, errorFragment, null);
                transaction.h();
                return;
        }
    }
}
