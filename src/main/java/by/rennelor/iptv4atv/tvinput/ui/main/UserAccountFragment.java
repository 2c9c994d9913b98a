/*
 * Builds the account section of the settings screen as two lists of rows: subscriptions, then
 * entitlements. Both are rebuilt whenever the combined stream of account, product details and
 * purchases started in onCreate emits. Every row and sub-action carries an integer id. Flag bits
 * in the id mark the kind of action, and the low bits index into subscriptions or entitlementKeys.
 * b() and e() decode these ids to log an analytics event and start billing, or to store an
 * entitlement disable flag in shared preferences. Rows that offer buying, viewing, restoring or
 * unlocking push TRUE into visibilitySubject, which logs a billing entry-point event and marks
 * billingVisibilitySent. That flag is kept in the saved state so a recreated fragment does not
 * subscribe again.
 */
package by.rennelor.iptv4atv.tvinput.ui.main;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import by.rennelor.iptv4atv.R;
import by.rennelor.iptv4atv.account.UserAccount;
import by.rennelor.iptv4atv.tvinput.ui.BaseFragment;
import by.rennelor.iptv4atv.tvinput.ui.billing.BillingActivity;

import c.l.a.r;
import c.n.d.i_2;
import c.n.d.j_2;
import c.z.q4;

import com.google.firebase.inappmessaging.FirebaseInAppMessaging;

import app.core.analytics.events.AnalyticsEvent;
import app.core.analytics.events.UserProperty;
import app.core.billing.Promotions;
import app.core.di.AppComponents;
import app.core.di.component.AppComponentImpl;
import app.core.iptv.account.AccountInfo;
import app.core.iptv.account.AccountInfoImpl;
import app.core.iptv.account.Entitlement;
import app.core.iptv.account.EntitlementImpl;
import app.core.iptv.account.Subscription;
import app.core.iptv.account.SubscriptionImpl;
import app.core.iptv.ui.fragments.FullscreenMessageFragment;
import app.core.iptv.ui.fragments.account.SubscriptionComparator;
import app.core.rx.utils.RxUtils;
import app.core.text.TimeFormatter;
import app.core.util.Asserts;

import e.b.a.a.n_2;
import e.b.a.a.q_2;
import e.f.b.c.d0;
import e.f.b.c.d2;
import e.f.b.c.e2;
import e.f.b.c.f0;

import i.d.k0.g_2;
import i.d.t;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All state is rebuilt on the main list update in onCreate. The row builders read products,
 * purchases and subscriptions, so those fields must be assigned before the builders run.
 */
public class UserAccountFragment extends BaseFragment {

    public static final Logger log2 = LoggerFactory.getLogger("UserAccountFragment");

    // sub action id flags, the lower bits keep the index of the item
    private static final int KEY_ENTITLEMENT_LONG_PRESS_ID = 0x1000;
    /**
     * Each entitlement row itself uses flag 0x200 with its position. That bit is never tested in
     * e(); it only lets the toggle handler rebuild the parent row's id.
     */
    private static final int KEY_ENTITLEMENT_RESTORE_ID = 0x800;
    private static final int KEY_ENTITLEMENT_TOGGLE_ID = 0x400;
    private static final int KEY_SUBSCRIPTION_RESTORE_ID = 0x100;

    /**
     * These two ids stand alone rather than being combined with an index. They are handled by b()
     * for whole rows, not by e() for sub-actions.
     */
    private static final int KEY_BUY_SUBS_ID = 10000;
    private static final int KEY_VIEW_SUBS_ID = 10001;

    /**
     * Used both as an argument key and as a saved-state key, so onCreate can read it from either
     * bundle.
     */
    private static final String ARG_BILLING_VISIBILITY_SENT = "arg.billing.visibility_sent";

    /**
     * Products keyed so that a subscription's sku finds its product. It is replaced in the
     * onCreate consumer before any row is built from it.
     */
    public Map<String, q_2> products = (Map<String, q_2>) (Map) e2.i;
    public AccountInfo account = null;
    public List<n_2> purchases = d0.p();
    /**
     * Sorted list whose positions are encoded into subscription restore ids, so e() must see the
     * same list that built the rows.
     */
    public d0<Subscription> subscriptions = (d0<Subscription>) (d0) d2.f;
    /**
     * Position i holds the key of the entitlement row whose ids carry i in their low bits.
     */
    public d0<String> entitlementKeys = (d0<String>) (d0) d2.f;

    /**
     * Row builders push TRUE here whenever they show an action leading to billing. Only the
     * subscription in onCreate consumes it.
     */
    public final i.d.q0.b_2<Boolean> visibilitySubject = new i.d.q0.b_2<>();
    public boolean billingVisibilitySent = false;

    public final EntitlementIcons entitlementConfig = new EntitlementIcons();

    /**
     * Plain holder that the combine step produces so the list update receives account, keyed
     * products and purchases together.
     */
    public static final class AccountData {
        public final AccountInfo account;
        public final Map<String, q_2> products;
        public final List<n_2> purchases;

        public AccountData(AccountInfo account, Map<String, q_2> products, List<n_2> purchases) {
            this.account = account;
            this.products = products;
            this.purchases = purchases;
        }
    }

    @Override
    public i_2.a_2 a(Bundle savedInstanceState) {
        return new i_2.a_2(
                getString(R.string.iptv_main_account_action_title),
                null,
                getString(R.string.iptv_settings_landing_title),
                requireContext().getDrawable(R.drawable.ic_settings_account));
    }

    @Override
    public void b(j_2 action) {
        int actionId = (int) action.a;
        if (actionId == KEY_BUY_SUBS_ID) {
            openSubscriptionsScreen(R.string.fb_billing_open_from_user_acc_no_subs, null);
            openBilling(null);
        } else if (actionId == KEY_VIEW_SUBS_ID) {
            openSubscriptionsScreen(R.string.fb_billing_open_from_user_acc_sub_review, null);
            openBilling(null);
        }
    }

    @Override
    public boolean e(j_2 action) {

        int actionId = (int) action.a;
        if ((actionId & KEY_SUBSCRIPTION_RESTORE_ID) == KEY_SUBSCRIPTION_RESTORE_ID) {
            // For example, a restore action on the second subscription has id 1 | 0x100 = 0x101.
            // The mask test matches, and 0x101 ^ 0x100 gives index 1 into subscriptions.
            int subIdx = actionId ^ KEY_SUBSCRIPTION_RESTORE_ID;
            SubscriptionImpl subscription = (SubscriptionImpl) subscriptions.get(subIdx);
            String restoreItemId = subscription.sku;
            openSubscriptionsScreen(R.string.fb_billing_open_from_user_acc_sub_restore, restoreItemId);
            openBilling(restoreItemId);
        } else if ((actionId & KEY_ENTITLEMENT_TOGGLE_ID) == KEY_ENTITLEMENT_TOGGLE_ID) {
            // For example, the toggle on the entitlement at position 3 has id 0x403. It fails the
            // 0x100 test, passes the 0x400 test, and XOR leaves 3.
            int key = actionId ^ KEY_ENTITLEMENT_TOGGLE_ID;
            String entitlementKey = entitlementKeys.get(key);

            boolean newState = action.c();
            // A true state is reported as disabled, matching the value written below under the key
            // "entitlement.<key>.disable".
            log2.info("Entitlement {} was {}", entitlementKey, newState ? "disabled" : "enabled");
            ((AppComponentImpl) AppComponents.instance.component).sharedPreferencesProvider.get()
                    .edit()
                    .putBoolean(String.format(Locale.US, "entitlement.%s.disable", entitlementKey), newState)
                    .apply();

            // update view
            int viewActionIndex = entitlementKeys.indexOf(entitlementKey);
            // The key came from entitlementKeys a line earlier, so its index can only be missing
            // if the list holds duplicates.
            Asserts.isTrue(viewActionIndex != -1, "Failed to find matching entitlement: " + entitlementKey);

            // Rebuilds the parent row id the same way entitlementItem builds it, position | 0x200,
            // so that row's icon and description can be refreshed in place.
            j_2 viewAction = a(viewActionIndex | 0x200);
            Asserts.notNull(viewAction);

            c.n.d.a_2 updatedAction = viewAction;
            // isActive is passed as true because entitlementItem only creates toggle sub-actions
            // for active entitlements.
            int entitlementIconId = entitlementIcon(entitlementKey, true, newState);
            updatedAction.b = requireContext().getDrawable(entitlementIconId);

            // account was set by the onCreate list update, which ran before any toggle row could
            // exist.
            Entitlement entitlement = ((AccountInfoImpl) account).entitlements.get(entitlementKey);
            updatedAction.d = entitlementDescription(entitlement, newState);
            d(b(updatedAction.a));

            // log entitlement toggle
            Bundle params = new Bundle(2);
            // Two parameters: the entitlement key and the new disabled state as 1 or 0, matching
            // the Bundle capacity.
            params.putString(getString(R.string.fb_entitlement_disable_ent_id_param), entitlementKey);
            params.putLong(getString(R.string.fb_entitlement_disable_is_disabled_param), newState ? 1L : 0L);
            AnalyticsEvent event = new AnalyticsEvent(getString(R.string.fb_entitlement_disable), params);
            i.d.q0.b_2<Object> subject = lifecycleSubject;
            // lifecycleSubject may be null, in which case the event is dropped without error.
            if (subject != null) {
                subject.a(event);
            }

            return false;
        } else if ((actionId & KEY_ENTITLEMENT_RESTORE_ID) == KEY_ENTITLEMENT_RESTORE_ID) {
            int key = actionId ^ KEY_ENTITLEMENT_RESTORE_ID;
            String entitlementKey = entitlementKeys.get(key);
            // An expired entitlement sends its key as the analytics item id, but billing itself
            // opens with no item preselected.
            int restoreStringRes = R.string.fb_billing_open_from_user_acc_ent_restore;
            openSubscriptionsScreen(restoreStringRes, entitlementKey);
            openBilling(null);
        } else if ((actionId & KEY_ENTITLEMENT_LONG_PRESS_ID) == KEY_ENTITLEMENT_LONG_PRESS_ID) {
            int key = actionId ^ KEY_ENTITLEMENT_LONG_PRESS_ID;
            // Reached for entitlements never owned, whose sub-action is labelled unlock.
            String entitlementKey = entitlementKeys.get(key);
            int unlockStringRes = R.string.fb_billing_open_from_user_acc_ent_unlock;
            openSubscriptionsScreen(unlockStringRes, entitlementKey);
            openBilling(null);
        } else {
            // No handled flag matched.
            Asserts.fail("Unknown sub action: %d", actionId);
            throw null;
        }
        return true;
    }

    public final void openBilling(String restoreItemId) {
        // A null or empty restore id logs just "Opening billing", and the id is passed on
        // unchanged to the billing intent.
        log2.debug("Opening billing{}", TextUtils.isEmpty(restoreItemId)
            ? ""
            : " for " + restoreItemId);
        startActivity(BillingActivity.createIntent(requireContext(), restoreItemId));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args;
        // A recreated fragment restores the flag from its saved state. A fresh one requires
        // arguments to be set and reads the flag there, defaulting to false.
        if (savedInstanceState != null) {
            args = savedInstanceState;
        } else {
            args = getArguments();
            Asserts.notNull(args);
        }
        billingVisibilitySent = args.getBoolean(ARG_BILLING_VISIBILITY_SENT, false);
        super.onCreate(savedInstanceState);

        /* Zip user account, all products and purchases and update the action list */
        t.a(
                UserAccount.get(),
                AppComponents.billing().skuDetails().d().a(d0.p()).g(),
                AppComponents.billing().purchases().g(),
                o.a.a.c.h.a_2::new
        )
                .g(data -> {
                    // The product list is turned into a map keyed by each product's e() value,
                    // which subscriptionItem looks up by a subscription's sku.
                    o.a.a.c.h.a_2 triple = (o.a.a.c.h.a_2) data;
                    f0.a_2 builder = f0.a(((List) triple.c).size());
                    for (q_2 product : (List<q_2>) triple.c) {
                        builder.a(product.e(), product);
                    }
                    return new AccountData((AccountInfo) triple.b, builder.a(), (List) triple.d);
                })
                .b()
                .a(bindToLifecycle())
                .b(i.d.p0.a_2.c)
                .a(i.d.h0.a.a_2.a())
                .a((g_2<AccountData>) data -> {
                    // Fields are assigned before any row is built because subscriptionItem and
                    // entitlementItem read products, purchases and subscriptions.
                    products = data.products;
                    final AccountInfo account = data.account;
                    this.account = account;
                    this.purchases = data.purchases;
                    log2.debug("Updating view with user account: {}", account);

                    final Context context = requireContext();
                    d0.a_2<j_2> actions = d0.e(8);
                    j_2.a_2 subsHeader = new j_2.a_2(context);
                    subsHeader.d(R.string.iptv_settings_account_subscriptions_action_title);
                    // Counts only entitlement rows. Subscription rows never advance it, so an
                    // entitlement's position equals its index in keys.
                    int index = 0;
                    subsHeader.c(false);
                    subsHeader.d(false);
                    actions.a(subsHeader.b());

                    // subscriptions
                    f0<String, Subscription> subs = ((AccountInfoImpl) this.account).subscriptions;
                    // Subscriptions are sorted with SubscriptionComparator before rows are built,
                    // so positions found later by indexOf match what e() reads.
                    subscriptions = d0.a(new SubscriptionComparator(), subs.values());
                    if (!subscriptions.isEmpty()) {
                        // show all subscriptions
                        for (Subscription subscription : subscriptions) {
                            actions.a(subscriptionItem(subscription));
                        }
                    } else {
                        // show buy subscription
                        actions.a(subscriptionItem(null));
                    }

                    j_2.a_2 entitlementsHeader = new j_2.a_2(context);
                    entitlementsHeader
                            .d(R.string.iptv_settings_account_entitlements_action_title);
                    entitlementsHeader.c(false);
                    entitlementsHeader.d(false);
                    actions.a(entitlementsHeader.b());

                    // entitlements
                    d0<String> promoted = d0.c(getResources().getStringArray(R.array.entitlements_promoted));
                    d0.a_2<String> keys = d0.e(8);
                    f0<String, Entitlement> entitlements = ((AccountInfoImpl) this.account).entitlements;
                    if (!entitlements.isEmpty()) {
                        for (Map.Entry<String, Entitlement> entry : entitlements.entrySet()) {
                            String key = entry.getKey();
                            Entitlement entitlement = entry.getValue();
                            // Owned entitlements are added first, each taking the next position
                            // and the same slot in keys.
                            actions.a(entitlementItem(key, entitlement, index));
                            keys.a(key);
                            index++;
                        }
                    }
                    Iterator<String> keyIter = promoted.listIterator();
                    while (keyIter.hasNext()) {
                        String key = keyIter.next();
                        // A promoted key the account already owns was added above, so only missing
                        // ones get a row with a null entitlement, which offers unlock.
                        if (!entitlements.containsKey(key)) {
                            actions.a(entitlementItem(key, null, index));
                            keys.a(key);
                            index++;
                        }
                    }

                    // Published only after every row is built, keeping positions and keys aligned
                    // for e().
                    this.entitlementKeys = keys.a();

                    b(actions.a());
                    // Position 1 in the list just built is the first row after the subscriptions
                    // header.
                    d_4.b_4.setSelectedPosition(1);
                }, (g_2<Throwable>) this::onLoadError);

        // Once the flag is set, later instances restored from saved state skip this subscription
        // entirely.
        if (!billingVisibilitySent) {
            String beVisibleFbEvent = getString(R.string.fb_billing_entry_point_visible);
            String beVisibleScreenParam = getString(R.string.fb_billing_entry_point_visible_screen);
            visibilitySubject
                    .a((i.d.k0.k_2<Boolean>) billingVisible -> billingVisible == Boolean.TRUE)
                    .c()
                    .a(bindToLifecycle())
                    .a(billingVisible -> {
                        Bundle params = new Bundle(2);
                        params.putString(beVisibleScreenParam, UserAccountFragment.class.getSimpleName());
                        AnalyticsEvent event = new AnalyticsEvent(beVisibleFbEvent, params);
                        i.d.q0.b_2<Object> subject = lifecycleSubject;
                        if (subject != null) {
                            subject.a(event);
                        }
                        // Set after logging so onSaveInstanceState carries it to the next
                        // instance.
                        billingVisibilitySent = true;
                    }, RxUtils.LOG_ERROR);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(ARG_BILLING_VISIBILITY_SENT, billingVisibilitySent);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void a(List<j_2> actions, Bundle savedInstanceState) {
        // Placeholder row shown until the combined stream emits and the list is replaced.
        Context context = requireContext();
        j_2.a_2 loadingAction = new j_2.a_2(context)
                .d(R.string.iptv_settings_account_loading_action)
                .c(false)
                .f(true)
                .d(false);
        actions.add(loadingAction.b());
    }

    public final j_2 subscriptionItem(Subscription subscription) {
        Context context = requireContext();

        boolean buySubscriptionAction = subscription == null;
        // A null subscription means the account has none. Without loaded products there is nothing
        // to buy, so a warning row replaces the buy row.
        if (buySubscriptionAction && products.isEmpty()) {
            return new j_2.a_2(context)
                    .d(R.string.iptv_settings_account_subscriptions_unavailable_title)
                    .g(true)
                    .b(R.string.iptv_settings_account_subscriptions_unavailable_desc)
                    .f(true)
                    .c(R.drawable.ic_action_warning)
                    .b();
        } else if (buySubscriptionAction) {
            visibilitySubject.a(Boolean.TRUE);
            // The promotion check decides the title variant, the in-app messaging trigger and the
            // user property, which is cleared to null when no promotion applies.
            boolean isBlackFriday = Promotions.isBlackFriday(products.values(), purchases);
            CharSequence title = q4.a(requireContext(),
                    R.string.iptv_settings_account_subscriptions_subscribe_title,
                    isBlackFriday);
            if (isBlackFriday) {
                FirebaseInAppMessaging.getInstance().triggerEvent("offer_bf");
            }
            AppComponents.analytics().setUserProperty(new UserProperty(
                "offer", isBlackFriday ? "bf_2019" : null)
            );
            j_2.a_2 buyAction = new j_2.a_2(context);
            buyAction.b = KEY_BUY_SUBS_ID;
            buyAction.c_5 = title;
            buyAction.g(true)
                    .b(R.string.iptv_settings_account_subscriptions_subscribe_desc)
                    .e(true)
                    .c(R.drawable.ic_settings_action_support);
            return buyAction.b();
        }

        // For an existing subscription the product's g() text becomes the title, falling back to
        // the raw sku when no product matches it.
        SubscriptionImpl data = (SubscriptionImpl) subscription;
        String packId = data.sku;
        q_2 packItem = products.get(packId);

        j_2.a_2 item = new j_2.a_2(context);
        item.c_5 = (packItem != null)
                ? packItem.g()
                : packId;
        item.g(true)
                .c(R.drawable.ic_settings_action_supporter)
                .f(true);

        // Identity lookup in the sorted list. The index becomes the low bits of a restore id
        // below.
        int positionById = subscriptions.indexOf(subscription);
        Asserts.isTrue(positionById != -1);

        Context childContext = requireContext();
        long now = System.currentTimeMillis();
        boolean isActive = subscription.isActive(now);
        StringBuilder description = new StringBuilder();

        boolean showRestoreAction = false;

        String expiryDate = TimeFormatter.format(data.expiryTime, now);
        // Four cases. Active and auto-renewing shows the active text and the view id. Active but
        // not renewing counts as cancelled and offers restore. Inactive and not on hold counts as
        // expired, offers restore and uses the expired icon. Inactive and on hold adds no status
        // text here.
        if (!isActive || !data.autoRenewing) {
            if (isActive && !data.autoRenewing) {
                description.append(getString(R.string.iptv_settings_account_subscriptions_cancelled_desc, expiryDate));
                showRestoreAction = true;
            } else if (!subscription.isOnHold(now)) {
                description.append(getString(R.string.iptv_settings_account_subscriptions_expired_desc, expiryDate));
                item.c(R.drawable.ic_settings_action_supporter_expired);
                showRestoreAction = true;
            }
        } else {
            // mention sub expiring date
            description.append(getString(R.string.iptv_settings_account_subscriptions_active_desc, expiryDate));
            item.b = KEY_VIEW_SUBS_ID;
            item.f(false);
            item.e(true);
            visibilitySubject.a(Boolean.TRUE);
        }

        // The count shown includes this device, so two other devices display as three.
        int freeSlots = data.otherDevicesCount;
        if (freeSlots > 0) {
            description
                    .append("\n")
                    .append(getString(
                            R.string.iptv_settings_account_subscriptions_registered_devices,
                            freeSlots + 1)
                    );
        }

        d0.a_2<String> statusFlags = new d0.a_2<>();
        // purchase type 0: test purchase
        if (data.purchaseType == 0) {
            statusFlags.a(getString(R.string.iptv_settings_account_subscriptions_flag_test_purchase));
        }

        // payment state 2: free trial
        if (data.paymentState == 2) {
            statusFlags.a(getString(R.string.iptv_settings_account_subscriptions_flag_free_trial));
        }

        // treat valid sub with pending payment state - it is in grace period.
        if (data.paymentState == 0 && now <= data.expiryTime && data.autoRenewing) {
            statusFlags.a(getString(R.string.iptv_settings_account_subscriptions_flag_grace_period));
            // no sub management if subscription is in bad state
            item.f(false);
            j_2.a_2 subInBadState = new j_2.a_2(childContext)
                    .g(true)
                    .b(R.string.iptv_settings_account_subscriptions_grace_period)
                    .f(true)
                    .d(false);
            item.o = d0.b(subInBadState.b());
            item.c(R.drawable.ic_settings_action_supporter_expired);
        }
        // On hold also replaces the sub-row set above, so when both apply only the hold
        // explanation remains.
        if (subscription.isOnHold(now)) {
            statusFlags.a(getString(R.string.iptv_settings_account_subscriptions_flag_on_hold));
            // no sub management if subscription is in bad state
            item.f(false);
            j_2.a_2 subInBadState = new j_2.a_2(childContext)
                    .g(true)
                    .b(R.string.iptv_settings_account_subscriptions_acc_hold)
                    .f(true)
                    .d(false);
            item.o = d0.b(subInBadState.b());
            item.c(R.drawable.ic_settings_action_supporter_expired);
        }
        if (data.replacedByAnother) {
            statusFlags.a(getString(R.string.iptv_settings_account_subscriptions_flag_replaced_by_another));
        }

        // Status flags are joined with commas on a new line after the description, for example
        // "test purchase, free trial".
        item.e = description
                .append("\n")
                .append(TextUtils.join(", ",  statusFlags.a()))
                .toString();

        // A restore offer overwrites any explanatory sub-row set above. Its id is the list
        // position with flag 0x100, which e() decodes back to this subscription.
        if (showRestoreAction) {
            visibilitySubject.a(Boolean.TRUE);
            int actionId = positionById | KEY_SUBSCRIPTION_RESTORE_ID;
            item.f(false);
            j_2.a_2 restoreAction = new j_2.a_2(childContext);
            restoreAction.b = actionId;
            restoreAction
                    .d(R.string.iptv_settings_account_subscriptions_restore_title)
                    .e(true);
            item.o = d0.b(restoreAction.b());
        }

        return item.b();
    }

    public final j_2 entitlementItem(final String key, Entitlement entitlement, final int position) {
        Context context = requireContext();
        // Active means the entitlement exists and its expiry lies in the future. A null
        // entitlement, from a promoted key the account lacks, is never active.
        boolean isActive = entitlement != null
                && ((EntitlementImpl) entitlement).expiryTime > System.currentTimeMillis();

        final boolean isDisabled = q4.f(key);
        final EntitlementIcon entitlementIcon = entitlementConfig.icons.get(key);
        // Only entitlements listed in the icon config get a localized title. Any other key shows
        // its raw key.
        final String ttl = entitlementIcon != null
                ? context.getString(entitlementIcon.textResId)
                : key;

        int iconId = entitlementIcon(key, isActive, isDisabled);

        d0<j_2> subActions = null;

        // Active entitlements get a toggle whose initial state is the disabled flag. Inactive ones
        // get a restore or unlock button only when products were loaded. Otherwise the row has no
        // sub-actions.
        if (isActive) {
            j_2.a_2 disableAction = new j_2.a_2(context);
            disableAction.b = position | KEY_ENTITLEMENT_TOGGLE_ID;
            disableAction
                    .d(R.string.iptv_settings_account_entitlement_disable_title)
                    .a(isDisabled)
                    .a(-1);
            subActions = d0.b(disableAction.b());
        } else if (!products.isEmpty()) {
            // not active
            boolean expired = entitlement != null;
            int actionId = expired
                    ? position | KEY_ENTITLEMENT_RESTORE_ID
                    : position | KEY_ENTITLEMENT_LONG_PRESS_ID;

            int btnTitle = expired
                    ? R.string.iptv_settings_account_entitlement_restore_title
                    : R.string.iptv_settings_account_entitlement_unlock_title;
            j_2.a_2 unlockAction = new j_2.a_2(context);
            unlockAction.b = actionId;
            unlockAction
                    .d(btnTitle)
                    .e(true);
            subActions = d0.b(unlockAction.b());

            visibilitySubject.a(Boolean.TRUE);
        }

        j_2.a_2 action = new j_2.a_2(context);
        // Row id is the position with flag 0x200, which the toggle handler in e() rebuilds to find
        // this row again.
        action.b = position | 0x200;
        action.c_5 = ttl;
        action.d(true)
                .g(true);
        action.e = entitlementDescription(entitlement, isDisabled);
        action.c(iconId);
        action.o = subActions;
        action.f(subActions == null);

        return action.b();
    }

    public final int entitlementIcon(String key, boolean isActive, boolean isDisabled) {
        // State 0 is active and enabled, 1 is active but disabled, and 2 is inactive regardless of
        // the disabled flag. For example, an inactive autoUpdate entitlement gets its expired
        // icon.
        int state = isActive ? (!isDisabled ? 0 : 1) : 2;
        EntitlementIcon icon = entitlementConfig.icons.get(key);
        return Objects.requireNonNull(icon != null ? icon : entitlementConfig.defaultIcon).iconIds[state];
    }

    public final String entitlementDescription(Entitlement entitlement, boolean isDisabled) {
        // A null entitlement gets the generic get text. A future expiry gets the active text,
        // wrapped in the disabled text when disabled. A past expiry gets the ended text, and both
        // dated cases show the formatted expiry.
        String desc;
        if (entitlement == null) {
            desc = getString(R.string.iptv_settings_account_entitlement_get_desc);
        } else {
            long expiryTime = ((EntitlementImpl) entitlement).expiryTime;
            long now = System.currentTimeMillis();
            String expDate = TimeFormatter.format(expiryTime, now);
            if (expiryTime > now) {
                desc = getString(R.string.iptv_settings_account_entitlement_active_desc, expDate);
                if (isDisabled) {
                    desc = getString(R.string.iptv_settings_account_entitlement_active_disabled_desc, desc);
                }
            } else {
                desc = getString(R.string.iptv_settings_account_entitlement_ended_desc, expDate);
            }
        }
        return desc;
    }

    public final void openSubscriptionsScreen(int from, String restoreItemId) {
        // Only emits the analytics event naming where billing was opened from, plus item_id when
        // one is given. Callers start billing separately with openBilling.
        Bundle params = new Bundle(2);
        params.putString(getString(R.string.fb_billing_subscription_opened_from_param), getString(from));
        if (!TextUtils.isEmpty(restoreItemId)) {
            params.putString("item_id", restoreItemId);
        }
        AnalyticsEvent event = new AnalyticsEvent(
                getString(R.string.fb_billing_subscriptions_open),
                params
        );
        i.d.q0.b_2<Object> subject = lifecycleSubject;
        if (subject != null) {
            subject.a(event);
        }
    }

    /**
     * Reports the failure, then shows ErrorFragment through the fragment manager. An account error
     * for disabled Firestore operations gets its own message; every other error gets the generic
     * one.
     */
    public final void onLoadError(Throwable throwable) {
        AppComponents.analytics()
                .logException(throwable);
        log2.warn("Got error while fetching user account view\n", throwable);

        c.l.a.i_2 fragmentManager = requireFragmentManager();
        fragmentManager.f();

        ErrorFragment errFragment = new ErrorFragment();
        Bundle args = new Bundle(1);
        // ErrorFragment reads this key and passes it to getString, so it must be set here.
        args.putInt(ErrorFragment.ARG_ERROR_MES_ID,
                (throwable instanceof UserAccount.FirestoreOpsDisabled)
                    ? R.string.err_settings_account_firestore_disabled
                    : R.string.err_settings_account_error
        );
        errFragment.setArguments(args);

        FullscreenMessageFragment.show(fragmentManager, null, errFragment);
    }

    public static class ErrorFragment extends FullscreenMessageFragment {
        static final String ARG_ERROR_MES_ID = "arg.message.str.id";

        @Override
        public void setupMessage() {
            b(getResources().getString(R.string.app_name));
            Bundle arguments = getArguments();
            Asserts.notNull(arguments);
            m = getString(arguments.getInt(ARG_ERROR_MES_ID));
            R();
            d(false);

            l = requireContext().getDrawable(R.drawable.ic_action_warning);
            Q();
            n = getString(R.string.iptv_fullscreen_message_btn_ok);
            P();
            // Removing this fragment first and then going back keeps the error screen from staying
            // behind the account list.
            o_3 = v -> {
                c.l.a.i_2 fragmentManager = requireFragmentManager();
                // remove this fragment and go back
                r transaction = new c.l.a.a_2((c.l.a.j_2) fragmentManager);
                transaction.a(this);
                transaction.c();
                fragmentManager.e();
            };

            P();
        }
    }

    public static final class EntitlementIcon {
        /**
         * Indexed by the state computed in entitlementIcon: 0 enabled, 1 disabled, 2 expired.
         */
        public final int[] iconIds;
        public final int textResId;

        public EntitlementIcon(int iconId, int disabledIconId, int expiredIconId, int textResId) {
            this.iconIds = new int[] { iconId, disabledIconId, expiredIconId };
            this.textResId = textResId;
        }
    }

    public static final class EntitlementIcons {
        /**
         * Only autoUpdate has its own icons and title here. Every other key uses defaultIcon and
         * shows its raw key as title.
         */
        public final f0<String, EntitlementIcon> icons = f0.a(
                "autoUpdate", new EntitlementIcon(
                        R.drawable.ic_settings_action_autoupdate,
                        R.drawable.ic_settings_action_autoupdate_disabled,
                        R.drawable.ic_settings_action_autoupdate_expired,
                        R.string.iptv_settings_entitlement_auto_update_title
                )
        );

        /**
         * Its text resource 0 is never read, because entitlementItem only fetches titles for keys
         * found in icons.
         */
        public final EntitlementIcon defaultIcon = new EntitlementIcon(
                R.drawable.ic_settings_action_entitlement,
                R.drawable.ic_settings_action_entitlement_disabled,
                R.drawable.ic_settings_action_entitlement_expired,
                0
        );
    }
}
