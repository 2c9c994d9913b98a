/*
 * Turns account data into the Leanback action list of the user account screen, or into an error
 * screen, depending on kind. For kind 0 the emitted BillingState is stored on the fragment and a
 * fresh list is built from the top down: a subscriptions header, one item per subscription (or a
 * single placeholder when there are none), an entitlements header, then the owned entitlements
 * followed by promoted ones not yet owned. Along the way it fills the fragment's restorableSubs
 * and skuList, which the restore action ids and entitlement positions index into. It pushes TRUE
 * to billingVisibleSubject when something can be acted on. Any other kind treats the value as a
 * Throwable, reports it and swaps in an ErrorFragment.
 */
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

import com.google.common.collect.ImmutableList;

import billing.SkuSelector;

import by.rennelor.iptv4atv.account.UserAccount;
import by.rennelor.iptv4atv.ui.main.UserAccountFragment;
import by.rennelor.soltedor.R;

import com.android.billingclient.api.SkuDetails;

import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import io.reactivex.rxjava3.subjects.PublishSubject;

import io.reactivex.rxjava3.functions.Consumer;

import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.widget.VerticalGridView;

import checks.Assertions;

public final class UserAccountUpdater implements Consumer {
    /**
     * 0 builds the account list from a BillingState; every other value handles a fetch error.
     */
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

                // Stored first because the rest of this branch reads account, skuDetails and
                // purchaseHistory through accountFragment.billingState rather than through the
                // local.
                UserAccountFragment.BillingState state = accountFragment.billingState =
                        (UserAccountFragment.BillingState) value;

                UserAccountFragment.log.debug("Updating view with user account: {}", state.account);
                Context context = accountFragment.requireContext();

                ImmutableList.Builder actions = ImmutableList.builderWithExpectedSize(8);

                GuidedAction.Builder subscriptionsHeader = new GuidedAction.Builder(context);

                subscriptionsHeader.title(R.string.iptv_settings_account_subscriptions_action_title);
                // Headers are disabled and unfocusable, so they act only as section labels; the
                // entitlements header below is built the same way.
                subscriptionsHeader.enabled(false);
                subscriptionsHeader.focusable(false);
                actions.add(subscriptionsHeader.build());

                ImmutableMap subscriptionsMap = accountFragment.billingState.account.getSubscriptions();

                SubscriptionComparator comparator = new SubscriptionComparator();
                Collection subscriptionValues = subscriptionsMap.values();






                Object[] sortedSubscriptions = subscriptionValues.toArray();
                Arrays.sort(sortedSubscriptions, comparator);
                // restorableSubs holds every subscription in comparator order, not only restorable
                // ones. The restore action ids and the index checks below are positions in this
                // list, so it must be assigned before the loop.
                accountFragment.restorableSubs = ImmutableList.copyOf(sortedSubscriptions);

                // This branch only ever pushes TRUE; it never signals that billing should be
                // hidden.
                PublishSubject<Boolean> visibleSubject = accountFragment.billingVisibleSubject;

                if (!accountFragment.restorableSubs.isEmpty()) {
                    Iterator subscriptionsIterator = accountFragment.restorableSubs.listIterator(0);

                    while (subscriptionsIterator.hasNext()) {
                        Subscription subscription = (Subscription) subscriptionsIterator.next();
                        Context itemContext = accountFragment.requireContext();
                        String title = subscription.getSku();

                        // The SKU string remains the title when no details were loaded for it.
                        SkuDetails details = accountFragment.billingState.skuDetails.get(title);

                        GuidedAction.Builder item = new GuidedAction.Builder(itemContext);

                        if (details != null) {
                            title = details.getTitle();
                        }

                        item.title(title);
                        item.multilineDescription(true);
                        item.icon(R.drawable.ic_settings_action_supporter);
                        item.infoOnly(true);
                        // The subscription was taken from restorableSubs, so its index is expected
                        // to be found.
                        Assertions.checkState(accountFragment.restorableSubs.indexOf(subscription) != -1);

                        // A single timestamp is used for every date and state test of this item,
                        // so the branches below can't disagree because the clock moved between
                        // them.
                        long now = System.currentTimeMillis();
                        ImmutableList.Builder flags = new ImmutableList.Builder<>();

                        SpannableStringBuilder description = new SpannableStringBuilder();
                        ImmutableList.Builder subActions = new ImmutableList.Builder<>();

                        String startDate = Assertions.formatDate(subscription.getStartMillis(), now);
                        // Each branch below sets both flags. mainAction gives the item its own
                        // review id and restorable adds a restore sub-action; no branch sets both
                        // to true.
                        boolean mainAction;
                        boolean restorable;

                        if (subscription.isActiveAt(now)) {
                            long start = subscription.getStartMillis();
                            long pauseStart = subscription.getPauseStartMillis();

                            // A pause counts only when a pause start is recorded (not -1), still
                            // lies ahead, and falls after the start time.
                            boolean pauseAhead = pauseStart != -1 && now < pauseStart && pauseStart > start;
                            // A scheduled pause requires all of these: a pause ahead, a start
                            // still in the future, renewing, and not replaced. It keeps the plain
                            // review action with no extra flags.
                            boolean pauseScheduled = pauseAhead && now < start && subscription.isRenewing() && !subscription.isReplaced();

                            if (pauseScheduled) {
                                description.append(accountFragment.getString(R.string.iptv_settings_account_subscriptions_pause_scheduled_desc, startDate, Assertions.formatDate(subscription.getPauseStartMillis(), now)));
                                restorable = false;
                                mainAction = true;
                            } else {
                                // Grace case: offer type 0, start still in the future, and
                                // renewing. For example, a start one day after now, renewing, with
                                // pause start -1 gives pauseAhead false, so this branch adds the
                                // grace flag and an info-only sub-action.
                                boolean inGracePeriod = subscription.getOfferType() == 0 && now < subscription.getStartMillis() && subscription.isRenewing();

                                if (inGracePeriod) {
                                    description.append(accountFragment.getString(R.string.iptv_settings_account_subscriptions_grace_desc, startDate));

                                    GuidedAction.Builder graceAction = new GuidedAction.Builder(accountFragment.requireContext());

                                    graceAction.multilineDescription(true);
                                    graceAction.description(R.string.iptv_settings_account_subscriptions_grace_period);
                                    graceAction.infoOnly(true);
                                    graceAction.focusable(false);
                                    subActions.add(graceAction.build());
                                    flags.add(accountFragment.getString(R.string.iptv_settings_account_subscriptions_flag_grace_period));
                                    item.icon(R.drawable.ic_settings_action_supporter_problem);
                                    restorable = false;
                                    mainAction = false;
                                } else {
                                    mainAction = true;

                                    // Active with no pause or grace: a renewing subscription gets
                                    // the review action, while a non-renewing one is shown as
                                    // cancelled and offers restore instead.
                                    if (subscription.isRenewing()) {
                                        description.append(accountFragment.getString(R.string.iptv_settings_account_subscriptions_active_desc, startDate));
                                        restorable = false;
                                    } else {
                                        description.append(accountFragment.getString(R.string.iptv_settings_account_subscriptions_cancelled_desc, startDate));
                                        item.icon(R.drawable.ic_settings_action_supporter_warn);
                                        restorable = true;
                                        mainAction = false;
                                    }
                                }
                            }
                        } else {
                            // For inactive subscriptions mainAction ends false in every case, and
                            // only the expired case is restorable.
                            long start = subscription.getStartMillis();
                            long pauseStart = subscription.getPauseStartMillis();
                            boolean pauseAhead = pauseStart != -1 && now < pauseStart && pauseStart > start;
                            // Paused: the pause start is still ahead but the start time has
                            // passed, the subscription is renewing and not replaced, and the last
                            // payment was at or after the start.
                            boolean paused = pauseAhead && now >= start && subscription.isRenewing() && !subscription.isReplaced() && subscription.getLastPaymentMillis() >= start;

                            if (paused) {
                                description.append(accountFragment.getString(R.string.iptv_settings_account_subscriptions_paused_desc, Assertions.formatDate(subscription.getPauseStartMillis(), now)));
                                flags.add(accountFragment.getString(R.string.iptv_settings_account_subscriptions_flag_paused));

                                GuidedAction.Builder pausedAction = new GuidedAction.Builder(accountFragment.requireContext());

                                pausedAction.multilineDescription(true);
                                pausedAction.description(R.string.iptv_settings_account_subscriptions_paused);
                                pausedAction.infoOnly(true);
                                pausedAction.focusable(false);
                                subActions.add(pausedAction.build());
                                item.icon(R.drawable.ic_settings_action_supporter_warn);
                                restorable = false;
                            } else {
                                long holdPauseStart = subscription.getPauseStartMillis();
                                // On hold: the start has passed, it renews, the pause start is
                                // unset or already reached, and the last payment was at or after
                                // the start. For example, a start one week ago, pause start -1 and
                                // the last payment at the start gives on hold.
                                boolean onHold = now >= subscription.getStartMillis() && subscription.isRenewing() && (holdPauseStart == -1 || now >= holdPauseStart) && subscription.getLastPaymentMillis() >= subscription.getStartMillis();

                                if (onHold) {
                                    description.append(accountFragment.getString(R.string.iptv_settings_account_subscriptions_hold_desc, startDate));
                                    flags.add(accountFragment.getString(R.string.iptv_settings_account_subscriptions_flag_on_hold));

                                    GuidedAction.Builder holdAction = new GuidedAction.Builder(accountFragment.requireContext());

                                    holdAction.multilineDescription(true);
                                    holdAction.description(R.string.iptv_settings_account_subscriptions_acc_hold);
                                    holdAction.infoOnly(true);
                                    restorable = false;
                                    holdAction.focusable(false);
                                    subActions.add(holdAction.build());
                                    item.icon(R.drawable.ic_settings_action_supporter_problem);
                                } else {
                                    // Anything left, such as a non-renewing subscription past its
                                    // start, is shown as expired and offers restore.
                                    description.append(accountFragment.getString(R.string.iptv_settings_account_subscriptions_expired_desc, startDate));
                                    item.icon(R.drawable.ic_settings_action_supporter_problem);
                                    restorable = true;
                                }
                            }
                            mainAction = false;
                        }

                        int deviceCount = subscription.getDeviceCount();

                        if (deviceCount > 0) {
                            // The shown count is one more than getDeviceCount(), so 2 is displayed
                            // as 3; a count of 0 or less adds no line.
                            deviceCount++;
                            description.append("\n").append(accountFragment.getString(R.string.iptv_settings_account_subscriptions_registered_devices, Integer.valueOf(deviceCount)));
                        }

                        boolean flagged = subscription.getPurchaseType() == 0;

                        if (flagged) {
                            flags.add(accountFragment.getString(R.string.iptv_settings_account_subscriptions_flag_test_purchase));
                        }

                        // The flag variable is reused. Test purchase (purchase type 0), free trial
                        // (offer type 2) and replaced each add their own label, in that order.
                        flagged = subscription.getOfferType() == 2;

                        if (flagged) {
                            flags.add(accountFragment.getString(R.string.iptv_settings_account_subscriptions_flag_free_trial));
                        }

                        if (subscription.isReplaced()) {
                            flags.add(accountFragment.getString(R.string.iptv_settings_account_subscriptions_flag_replaced_by_another));
                        }

                        // The flags line is always appended after a newline, even when no flag was
                        // collected; in that case the joined text is empty.
                        SpannableStringBuilder flagsLine = description.append("\n");

                        String joinedFlags = TextUtils.join(", ", flags.build());

                        SpannableString styledFlags = new SpannableString(joinedFlags);
                        Assertions.applyStyle(styledFlags);
                        flagsLine.append(styledFlags);

                        item.description(description);

                        if (restorable) {
                            // The index is looked up again in restorableSubs. With the mask below,
                            // index 3 yields id 256 | 3 = 259.
                            int index = accountFragment.restorableSubs.indexOf(subscription);
                            Assertions.checkState(index != -1);

                            GuidedAction.Builder restoreAction = new GuidedAction.Builder(accountFragment.requireContext());

                            // The restore action id carries the subscription's index.
                            restoreAction.id(256L | (long) index);
                            restoreAction.title(R.string.iptv_settings_account_subscriptions_restore_title);
                            restoreAction.hasNext(true);
                            subActions.add(restoreAction.build());
                        }

                        // Any subscription the user can act on, by review or by restore, makes the
                        // billing area visible.
                        if (mainAction || restorable) {
                            visibleSubject.onNext(Boolean.TRUE);
                        }

                        ImmutableList builtSubActions = subActions.build();

                        // An item with sub-actions becomes expandable and gets no id of its own.
                        // Otherwise a main-action item gets the review id and opens the next step,
                        // and the rest stay info-only.
                        if (!builtSubActions.isEmpty()) {
                            // This check holds for every branch above, because each case that adds
                            // a sub-action leaves mainAction false.
                            Assertions.checkArgument("Main action cannot be used with sub-actions", mainAction ^ true);

                            item.infoOnly(false);
                            item.subActions(builtSubActions);
                        } else if (mainAction) {
                            item.id(UserAccountFragment.subReviewActionId);
                            item.infoOnly(false);
                            item.hasNext(true);
                        }

                        actions.add(item.build());
                    }
                } else {
                    Context emptyContext = accountFragment.requireContext();

                    GuidedAction placeholder;

                    // With no SKU details nothing can be bought, so an info-only warning takes the
                    // place of the subscribe action and no visibility signal is sent.
                    if (accountFragment.billingState.skuDetails.isEmpty()) {
                        GuidedAction.Builder unavailableAction = new GuidedAction.Builder(emptyContext);

                        unavailableAction.title(R.string.iptv_settings_account_subscriptions_unavailable_title);
                        unavailableAction.multilineDescription(true);
                        unavailableAction.description(R.string.iptv_settings_account_subscriptions_unavailable_desc);
                        unavailableAction.infoOnly(true);
                        unavailableAction.icon(R.drawable.ic_action_warning);
                        placeholder = unavailableAction.build();
                    } else {
                        visibleSubject.onNext(Boolean.TRUE);

                        // With no subscriptions, the first available offer from the loaded SKU
                        // details and purchase history decides whether the subscribe title is
                        // checked and whether a purchase is launched right away.
                        SkuDetails offer = SkuSelector.findFirstAvailable(accountFragment.billingState.skuDetails.values(), accountFragment.billingState.purchaseHistory);

                        boolean hasOffer;

                        if (offer != null) {
                            hasOffer = true;
                        } else {
                            hasOffer = false;
                        }

                        Context labelContext = accountFragment.requireContext();

                        CharSequence subscribeTitle = Assertions.createCheckedLabel(labelContext, labelContext.getString(R.string.iptv_settings_account_subscriptions_subscribe_title), hasOffer);

                        if (hasOffer) {
                            Assertions.launchPurchase(accountFragment.requireContext(), offer);
                        }

                        GuidedAction.Builder subscribeAction = new GuidedAction.Builder(emptyContext);

                        subscribeAction.id(UserAccountFragment.noSubscriptionsActionId);
                        subscribeAction.title(subscribeTitle);
                        subscribeAction.multilineDescription(true);
                        subscribeAction.description(R.string.iptv_settings_account_subscriptions_subscribe_desc);
                        subscribeAction.hasNext(true);
                        subscribeAction.icon(R.drawable.ic_settings_action_support);
                        placeholder = subscribeAction.build();
                    }

                    actions.add(placeholder);
                }

                GuidedAction.Builder entitlementsHeader = new GuidedAction.Builder(context);

                entitlementsHeader.title(R.string.iptv_settings_account_entitlements_action_title);
                entitlementsHeader.enabled(false);
                entitlementsHeader.focusable(false);
                actions.add(entitlementsHeader.build());

                // Promoted SKUs come from a string array resource.
                ImmutableList promoted = ImmutableList.copyOf(accountFragment.getResources().getStringArray(R.array.entitlements_promoted));

                ImmutableList.Builder skus = ImmutableList.builderWithExpectedSize(8);
                ImmutableMap<String, Entitlement> entitlements = accountFragment.billingState.account.getEntitlements();
                // position counts entitlement actions, so each action's position matches its index
                // in skuList.
                int position;

                if (entitlements.isEmpty()) {
                    position = 0;
                } else {
                    position = 0;

                    Iterator entriesIterator = entitlements.entrySet().iterator();

                    while (entriesIterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) entriesIterator.next();
                        String key = (String) entry.getKey();
                        // Owned entitlements come first, in the map's iteration order.
                        actions.add(accountFragment.createEntitlementAction(key, (Entitlement) entry.getValue(), position));
                        skus.add(key);
                        position++;
                    }
                }

                Iterator promotedIterator = promoted.listIterator(0);

                while (promotedIterator.hasNext()) {
                    String sku = (String) promotedIterator.next();

                    // Promoted entitlements the user doesn't own yet are listed after the owned ones.
                    if (!entitlements.containsKey(sku)) {
                        actions.add(accountFragment.createEntitlementAction(sku, null, position));
                        skus.add(sku);
                        position++;
                    }
                }

                // skuList runs parallel to the entitlement actions. Owned {a, b} and promoted [b,
                // c] give positions a 0, b 1 and c 2, and skuList [a, b, c], since b is already
                // owned.
                accountFragment.skuList = skus.build();

                // setActions replaces the whole list each time this branch runs.
                accountFragment.setActions(actions.build());

                GuidedActionsStylist stylist = accountFragment.getGuidedActionsStylist();

                if (stylist != null) {
                    VerticalGridView grid = stylist.getActionsGridView();

                    if (grid != null) {
                        // Position 0 is always the disabled subscriptions header, so 1 selects the
                        // first subscription item or the placeholder. Both the stylist and its
                        // grid are null-checked first.
                        grid.setSelectedPosition(1);
                    }
                }

                return;
            default:
                Throwable error = (Throwable) value;

                UserAccountFragment failedFragment = this.fragment;

                // The error is reported to analytics and logged before the screen is replaced.
                Analytics.hub().notifyError(error);

                UserAccountFragment.log.warn("Got error while fetching user account view\n", error);

                FragmentManager manager = failedFragment.getParentFragmentManager();

                Fragment errorFragment = new UserAccountFragment.ErrorFragment();

                Bundle arguments = new Bundle(1);

                int messageId;

                // FirestoreOpsDisabled gets its own message; every other error shows the generic
                // account error.
                if (error instanceof UserAccount.FirestoreOpsDisabled) {
                    messageId = R.string.err_settings_account_firestore_disabled;
                } else {
                    messageId = R.string.err_settings_account_error;
                }

                // The message resource id travels in the fragment arguments under this key.
                arguments.putInt("arg.message.str.id", messageId);

                errorFragment.setArguments(arguments);
                errorFragment.setTargetFragment(null, 0);

                FragmentTransaction transaction = manager.beginTransaction();

                // The error screen replaces whatever sits in the activity content container of the
                // parent fragment manager. commit schedules the change rather than running it at
                // once.
                transaction.replace(android.R.id.content, errorFragment, null);
                transaction.commit();
                return;
        }
    }
}
