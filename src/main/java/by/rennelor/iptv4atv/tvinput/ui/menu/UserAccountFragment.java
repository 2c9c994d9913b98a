/*
 * Builds a guided-step screen that lists the user's subscriptions and then their entitlements,
 * which are the ones the account holds followed by promoted ones it lacks. The account and the SKU
 * details load together in the background; the result fills the skuDetails and account fields, and
 * updateView then rebuilds every row. While building rows it records the subscriptions and
 * entitlementIds lists, whose positions are encoded into sub-action ids; h() decodes those ids
 * against the same lists. A click either opens BillingActivity, sometimes with a SKU, or toggles
 * an entitlement's disabled preference and redraws its row. Any row that offers a billing entry
 * pushes true into billingVisibility, and that value is logged once as an analytics event.
 */
package by.rennelor.iptv4atv.tvinput.ui.menu;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import by.rennelor.iptv4atv.account.Account;
import by.rennelor.iptv4atv.account.Entitlement;
import by.rennelor.iptv4atv.account.Subscription;
import by.rennelor.iptv4atv.account.UserAccount;
import by.rennelor.iptv4atv.tvinput.ui.BaseFragment;
import by.rennelor.iptv4atv.tvinput.ui.Dialogs;
import by.rennelor.iptv4atv.tvinput.ui.billing.BillingActivity;
import by.rennelor.soltedor.R;
import by.rennelor.utils.Checks;

import com.android.billingclient.api.SkuDetails;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Ordering;

import lib.core.analytics.events.AnalyticsEvents;
import lib.core.app.App;
import lib.core.entitlements.prefs.EntitlementPrefs;

import h.b.s;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserAccountFragment extends BaseFragment {

    private static final Logger log = LoggerFactory.getLogger("UserAccountFragment");

    /**
     * Ids for top-level rows, matched in d(); they are never combined with the flag bits below.
     */
    private static final long ACTION_SUBSCRIBE = 10000L;
    private static final long ACTION_MANAGE_SUBSCRIPTION = 10001L;

    // action ids of sub actions are one of these flags combined with the index
    // of the subscription or entitlement they belong to
    private static final int FLAG_SUBSCRIPTION = 0x100;
    /**
     * The entitlement row itself carries FLAG_ENTITLEMENT | index, which findEntitlementAction
     * rebuilds to locate it, while its sub actions carry one of the next three flags. For example,
     * the toggle for the entitlement at index 2 is 0x400 | 2 = 0x402, and h() gets 2 back with
     * 0x402 ^ 0x400. Indexes must stay below 0x100 so they do not reach any flag bit.
     */
    private static final int FLAG_ENTITLEMENT = 0x200;
    private static final int FLAG_ENTITLEMENT_TOGGLE = 0x400;
    private static final int FLAG_ENTITLEMENT_RESTORE = 0x800;
    private static final int FLAG_ENTITLEMENT_UNLOCK = 0x1000;

    /**
     * Key under which visibilitySent is saved by e() and read back in c(), so a recreated screen
     * does not log the visibility event again.
     */
    private static final String ARG_BILLING_VISIBLE_SENT = "arg.billing.visibility_sent";

    /**
     * Keys are compared against Subscription.sku() in subscriptionAction. While the map is empty,
     * a missing subscription shows as unavailable and entitlement rows offer no restore or unlock
     * sub action.
     */
    private ImmutableMap<String, SkuDetails> skuDetails = ImmutableMap.f();
    @Nullable
    private Account account = null;
    /**
     * Sorted copy of the account's subscriptions, replaced on every updateView; positions in it
     * are encoded into FLAG_SUBSCRIPTION sub-action ids.
     */
    private ImmutableList<Subscription> subscriptions = ImmutableList.j();
    /**
     * Entitlement ids in row order; an entitlement's position here is the index carried in its row
     * and sub-action ids.
     */
    private ImmutableList<String> entitlementIds = ImmutableList.j();
    /**
     * Receives true from every row builder that shows a subscribe, manage, restore or unlock
     * entry.
     */
    private final h.b.q0.b_2<Boolean> billingVisibility = h.b.q0.b_2.q();
    /**
     * Set once the visibility event has been logged; saved and restored so the event is logged at
     * most once across recreation.
     */
    private boolean visibilitySent = false;
    private final EntitlementIcons entitlementIcons = new EntitlementIcons();

    public static UserAccountFragment newInstance() {
        return new UserAccountFragment();
    }

    @Override
    public void c(@Nullable Bundle savedInstanceState) {
        Bundle state;
        if (savedInstanceState != null) {
            state = savedInstanceState;
        } else {
            state = Checks.checkNotNull(l());
        }

        visibilitySent = state.getBoolean(ARG_BILLING_VISIBLE_SENT, false);

        super.c(savedInstanceState);
        loadAccount();
        observeBillingVisibility();
    }

    @Override
    public void e(Bundle out) {
        out.putBoolean(ARG_BILLING_VISIBLE_SENT, visibilitySent);
        super.e(out);
    }

    @Override
    public void a(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.add(new GuidedAction.Builder(j0())
                .g(R.string.iptv_settings_account_loading_action)
                .d(false)
                .h(true)
                .e(false)
                .b());
    }

    @Override
    public void d(GuidedAction action) {
        final int actionId = (int) action.b();
        if (actionId == ACTION_SUBSCRIBE) {
            logSubscriptionOpened(R.string.fb_billing_open_from_user_acc_no_subs, null);
            openBilling(null);
        } else if (actionId == ACTION_MANAGE_SUBSCRIPTION) {
            logSubscriptionOpened(R.string.fb_billing_open_from_user_acc_sub_review, null);
            openBilling(null);
        }
    }

    @Override
    public boolean h(GuidedAction action) {
        int origin = (int) action.b();
        if ((origin & FLAG_SUBSCRIPTION) == FLAG_SUBSCRIPTION) {
            // this is a subscription action.
            final String skuId = subscriptions.get(origin ^ FLAG_SUBSCRIPTION).sku();
            logSubscriptionOpened(R.string.fb_billing_open_from_user_acc_sub_restore, skuId);
            openBilling(skuId);
        } else if ((origin & FLAG_ENTITLEMENT_TOGGLE) == FLAG_ENTITLEMENT_TOGGLE) {
            // this is an entitlement toggle action.
            final String entitlement = entitlementIds.get(origin ^ FLAG_ENTITLEMENT_TOGGLE);
            // The value from w() is taken as the new disabled state and persisted through
            // EntitlementPrefs before the row is redrawn.
            final boolean disabled = action.w();

            log.info("Entitlement {} was {}", entitlement, disabled ? "disabled" : "enabled");
            EntitlementPrefs.setDisabled(entitlement, disabled);

            // Looks up the parent entitlement row rather than the toggle, so that its icon and
            // description reflect the new state.
            final GuidedAction entitlementAction = findEntitlementAction(entitlement);
            Checks.checkNotNull(entitlementAction);
            final GuidedAction toggleAction = entitlementAction;

            // Passes true for the active state because a toggle is only built for entitlements
            // that have not expired.
            final int drawableRes = entitlementIcon(entitlement, true, disabled);
            Drawable drawable = j0().getDrawable(drawableRes);
            toggleAction.a(drawable);

            // The entry exists because toggles are created only for entitlements the account
            // holds; entitlementDescription would still accept null.
            Entitlement newState = account.entitlements().get(entitlement);

            toggleAction.c(entitlementDescription(newState, disabled));
            e(b(toggleAction.b()));

            logEntitlementToggle(entitlement, disabled);

            return false;
        } else if ((origin & FLAG_ENTITLEMENT_RESTORE) == FLAG_ENTITLEMENT_RESTORE) {
            // this is an action to restore purchase of entitlement.
            logSubscriptionOpened(R.string.fb_billing_open_from_user_acc_ent_restore, entitlementIds.get(origin ^ FLAG_ENTITLEMENT_RESTORE));
            openBilling(null);
        } else if ((origin & FLAG_ENTITLEMENT_UNLOCK) == FLAG_ENTITLEMENT_UNLOCK) {
            // this is an action to unlock an entitlement.
            logSubscriptionOpened(R.string.fb_billing_open_from_user_acc_ent_unlock, entitlementIds.get(origin ^ FLAG_ENTITLEMENT_UNLOCK));
            openBilling(null);
        } else {
            Checks.fail("Unknown sub action: %d", origin);
        }

        return true;
    }

    @Override
    public GuidanceStylist.Guidance n(Bundle bundle) {
        return new GuidanceStylist.Guidance(a(R.string.iptv_menu_account_action_title),
                null,
                a(R.string.iptv_settings_landing_title),
                j0().getDrawable(R.drawable.ic_settings_account));
    }

    /**
     * The mapping step stores skuDetails and account before returning the account, so updateView
     * builds rows against the SKU details from the same load. A failure goes to reportError.
     */
    private void loadAccount() {
        loadAccountState()
                .b()
                .a(bindToLifecycle())
                .b(h.b.p0.b_2.b())
                .a(h.b.g0.b.a_2.a())
                .h(state -> {
                    skuDetails = state.skuDetails;
                    account = state.account;
                    return state.account;
                })
                .a(this::updateView,
                        this::reportError);
    }

    /**
     * Subscribes only when the event has not been sent yet. Both analytics keys are resolved up
     * front for use inside the callback.
     */
    private void observeBillingVisibility() {
        if (!visibilitySent) {
            final String fbKey = a(R.string.fb_billing_entry_point_visible);
            final String fbScreenKey = a(R.string.fb_billing_entry_point_visible_screen);
            // An identity comparison is enough here because billingVisibility.a(true) autoboxes
            // through Boolean.valueOf, which returns Boolean.TRUE.
            billingVisibility.c(visibility -> visibility == Boolean.TRUE)
                    .c()
                    .a(bindToLifecycle())
                    .a(_false -> {
                                final Bundle bundle = new Bundle(2);
                                bundle.putString(fbScreenKey, UserAccountFragment.class.getSimpleName());
                                logEvent(AnalyticsEvents.create(fbKey, bundle));
                                // Recording the send lets e() save it, so a recreated fragment
                                // skips this subscription.
                                visibilitySent = true;
                            },
                            t -> { /* errors are ignored */ });
        }
    }

    /**
     * Reports the error to the crash reporter first, then shows the error dialog.
     */
    private void reportError(Throwable t) {
        App.crashReporter().report(t);
        showErrorDialog(t);
    }

    /**
     * Carries the two load results together so that a single callback can assign both fields.
     */
    private static final class AccountState {
        final ImmutableMap<String, SkuDetails> skuDetails;
        final Account account;

        AccountState(Account account, ImmutableMap<String, SkuDetails> skuDetails) {
            this.account = account;
            this.skuDetails = skuDetails;
        }
    }

    /**
     * Combines the account stream and the SKU query into one stream. The combiner receives the
     * results in list order, with the account at index 0 and the SKU list at index 1.
     */
    private static s<AccountState> loadAccountState() {
        return s.a(
                ImmutableList.a(
                        UserAccount.observe(),
                        App.billing()
                                .client()
                                .querySkuDetails()
                                .a(ImmutableList.j())
                                .i()
                ),

                results -> {
                    Checks.checkState(results.length == 2);

                    final Account account = (Account) results[0];
                    final List<SkuDetails> skuDetails = (List<SkuDetails>) results[1];

                    // Indexes the SKU details by the f() value of each item, so that
                    // subscriptionAction can look them up by sku().
                    final ImmutableMap.Builder<String, SkuDetails> skuDetailsMap = ImmutableMap.a(skuDetails.size());
                    for (SkuDetails d : skuDetails) {
                        skuDetailsMap.a(d.f(), d);
                    }

                    return new AccountState(account, skuDetailsMap.a());
                });
    }

    /**
     * Sends arg.sku to BillingActivity only when skuId is neither null nor empty; otherwise
     * billing opens with no preselected item.
     */
    private void openBilling(@Nullable String skuId) {
        log.debug("Opening billing{}", TextUtils.isEmpty(skuId) ? "" : " for " + skuId);
        Intent intent = new Intent(j0(), BillingActivity.class);
        if (!TextUtils.isEmpty(skuId)) {
            intent.putExtra("arg.sku", skuId);
        }
        a(intent);
    }

    /**
     * Picks a specific message for UserAccount.FirestoreOpsDisabled and a generic one for any
     * other error. The message id is passed to ErrorFragment through ARG_MSG_ID.
     */
    private void showErrorDialog(Throwable error) {
        log.warn("Got error while fetching user account view\n", error);

        FragmentManager fm = k0();
        fm.g();
        ErrorFragment errorFragment = new ErrorFragment();

        Bundle b = new Bundle(1);
        final int msgId;
        if (error instanceof UserAccount.FirestoreOpsDisabled) {
            msgId = R.string.err_settings_account_firestore_disabled;
        } else {
            msgId = R.string.err_settings_account_error;
        }
        b.putInt(ErrorFragment.ARG_MSG_ID, msgId);
        errorFragment.m(b);

        Dialogs.show(fm, null, errorFragment);
    }

    /**
     * Rows are ordered as follows: a subscriptions header, then the sorted subscriptions or one
     * placeholder, then an entitlements header, then held entitlements in map order, then promoted
     * entitlements the account does not hold. A single counter runs through both entitlement
     * loops, so each row's index matches its position in entitlementIds. For example, with held
     * {a, b} and promoted [b, c], the indexes are a=0, b=1, c=2, and the row for c gets id 0x202.
     */
    private void updateView(Account account) {
        log.debug("Updating view with user account: {}", account);
        final GuidedAction.Builder subsHeader = new GuidedAction.Builder(j0())
                .g(R.string.iptv_settings_account_subscriptions_action_title)
                .d(false)
                .e(false);

        final ImmutableList.Builder<GuidedAction> subAndEntActions = ImmutableList.a(8);
        subAndEntActions.a_7(subsHeader.b());

        // Assigned before the rows are built because fillSubscriptionAction looks up each
        // subscription's index in this field.
        subscriptions = sortSubscriptions(account.subscriptions());

        if (!subscriptions.isEmpty()) {
            for (Subscription sub : subscriptions) {
                subAndEntActions.a_7(subscriptionAction(sub));
            }
        } else {
            // With no subscriptions, a single placeholder row is shown; it is either a subscribe
            // entry or an unavailable warning, depending on skuDetails.
            subAndEntActions.a_7(subscriptionAction(null));
        }

        final GuidedAction.Builder entsHeader = new GuidedAction.Builder(j0())
                .g(R.string.iptv_settings_account_entitlements_action_title)
                .d(false)
                .e(false);
        subAndEntActions.a_7(entsHeader.b());

        final ImmutableList<String> promoted =
                ImmutableList.c(y().getStringArray(R.array.entitlements_promoted));
        final ImmutableList.Builder<String> allEntitlements = ImmutableList.a(8);

        final ImmutableMap<String, Entitlement> userEntitlements = account.entitlements();
        int counter = 0;
        if (!userEntitlements.isEmpty()) {
            for (Map.Entry<String, Entitlement> e : userEntitlements.entrySet()) {
                final String ent = e.getKey();
                final GuidedAction entAction = entitlementAction(ent, e.getValue(), counter);
                subAndEntActions.a_7(entAction);
                allEntitlements.a_7(ent);
                counter++;
            }
        }

        // Promoted ids that the account already holds are skipped, so no entitlement appears twice
        // and the indexes stay unique.
        for (String p : promoted) {
            if (!userEntitlements.containsKey(p)) {
                subAndEntActions.a_7(entitlementAction(p, null, counter));
                allEntitlements.a_7(p);
                counter++;
            }
        }
        // Replaced only after all rows exist; later findEntitlementAction and h() resolve ids
        // against this list.
        entitlementIds = allEntitlements.a();

        a(subAndEntActions.a());

        f(1);
    }

    /**
     * Rebuilds the same FLAG_ENTITLEMENT | position id that entitlementAction gave the row, and
     * fails if the id is not among the current entitlements.
     */
    private GuidedAction findEntitlementAction(String entitlementId) {
        int pos = entitlementIds.indexOf(entitlementId);
        Checks.checkState(pos != -1, "Failed to find matching entitlement: " + entitlementId);
        return a((long) (FLAG_ENTITLEMENT | pos));
    }

    /**
     * The comparator reads the clock once when it is created, so every comparison in a sort uses
     * the same instant. It orders subscriptions by whether they are active at that instant, then
     * by expiry time using the given Ordering.
     */
    static ImmutableList<Subscription> sortSubscriptions(ImmutableMap<String, Subscription> subscriptions) {
        return ImmutableList.a(new Comparator<Subscription>() {
            private final Long now = now();

            @Override
            public int compare(Subscription s1, Subscription s2) {
                return ComparisonChain.e()
                        .a(
                                s1.isActive(now), s2.isActive(now)
                        )
                        .a(
                                s1.expiryTimeMs(), s2.expiryTimeMs()
                                , Ordering.c().b())
                        .a();
            }
        }, subscriptions.values());
    }

    /**
     * There are three cases. With no subscription and no SKU details, the row is an unavailable
     * warning with no id. With no subscription but SKU details present, it is a subscribe row that
     * also signals visibility. Otherwise the row is titled from the matching SKU detail's h(), or
     * from the raw SKU id when no detail matches.
     */
    private GuidedAction subscriptionAction(@Nullable Subscription s) {
        final Context context = j0();

        if (s == null && skuDetails.isEmpty()) {
            return new GuidedAction.Builder(context)
                    .g(R.string.iptv_settings_account_subscriptions_unavailable_title)
                    .i(true)
                    .b(R.string.iptv_settings_account_subscriptions_unavailable_desc)
                    .h(true)
                    .f(R.drawable.ic_action_warning)
                    .b();
        } else if (s == null) {
            billingVisibility.a(true);
            return new GuidedAction.Builder(context)
                    .b(ACTION_SUBSCRIBE)
                    .g(R.string.iptv_settings_account_subscriptions_subscribe_title)
                    .i(true)
                    .b(R.string.iptv_settings_account_subscriptions_subscribe_desc)
                    .g(true)
                    .f(R.drawable.ic_settings_action_support)
                    .b();
        }

        final String skuId = s.sku();
        final SkuDetails skuDetail = skuDetails.get(skuId);

        final GuidedAction.Builder action = new GuidedAction.Builder(context)
                .d(skuDetail != null ? skuDetail.h() : skuId)
                .i(true)
                .f(R.drawable.ic_settings_action_supporter)
                .h(true);

        fillSubscriptionAction(action, s);
        return action.b();
    }

    /**
     * The index lookup succeeds only for subscriptions taken from the current subscriptions list.
     * An active, auto-renewing subscription becomes a manage entry. An active one that will not
     * renew, or an inactive one that is not on hold, can be restored. An inactive one on hold gets
     * no status line here; its hold notice comes from the flag section below.
     */
    private void fillSubscriptionAction(GuidedAction.Builder action, Subscription sub) {
        final int subIndex = subscriptions.indexOf(sub);
        Checks.checkState(subIndex != -1);

        final Context context = j0();
        final long nowMs = now();

        final boolean isActive = sub.isActive(nowMs);
        final StringBuilder subDescription = new StringBuilder();

        // tells us whether the subscription can be restored.
        boolean isSubActivatable = false;

        final long subEndMs = sub.expiryTimeMs();
        // The date is formatted relative to now, with the formatter chosen by how far away the
        // expiry is.
        final String formattedDate = periodFormatter(subEndMs, nowMs).a(subEndMs);

        if (isActive && sub.isAutoRenewing()) {
            // active and auto-renewing
            subDescription.append(a(R.string.iptv_settings_account_subscriptions_active_desc, formattedDate));
            action.b(ACTION_MANAGE_SUBSCRIPTION);
            action.h(false);
            action.g(true);
            billingVisibility.a(true);
        } else if (isActive && !sub.isAutoRenewing()) {
            // active but won't renew
            subDescription.append(a(R.string.iptv_settings_account_subscriptions_cancelled_desc, formattedDate));
            isSubActivatable = true;
        } else if (!sub.isOnHold(nowMs)) {
            // inactive
            subDescription.append(a(R.string.iptv_settings_account_subscriptions_expired_desc, formattedDate));
            action.f(R.drawable.ic_settings_action_supporter_expired);
            isSubActivatable = true;
        }
        final int deviceCount = sub.otherDevicesCount();
        if (deviceCount > 0) {
            // Displays otherDevicesCount plus one, so 2 other devices shows as 3.
            subDescription.append("\n").append(a(R.string.iptv_settings_account_subscriptions_registered_devices, deviceCount + 1));
        }

        final ImmutableList.Builder<String> flags = ImmutableList.i();
        if (sub.isTestPurchase()) {
            flags.a_7(a(R.string.iptv_settings_account_subscriptions_flag_test_purchase));
        }
        if (sub.isFreeTrial()) {
            flags.a_7(a(R.string.iptv_settings_account_subscriptions_flag_free_trial));
        }
        // A subscription in its grace period gets an informational sub-row and the expired icon.
        if (sub.isInGracePeriod(nowMs)) {
            flags.a_7(a(R.string.iptv_settings_account_subscriptions_flag_grace_period));
            action.h(false);
            action.a(ImmutableList.b(new GuidedAction.Builder(context)
                    .i(true)
                    .b(R.string.iptv_settings_account_subscriptions_grace_period)
                    .h(true)
                    .e(false)
                    .b()));
            action.f(R.drawable.ic_settings_action_supporter_expired);
        }
        // A subscription on hold gets the same treatment as the grace period case, but with the
        // account-hold text.
        if (sub.isOnHold(nowMs)) {
            flags.a_7(a(R.string.iptv_settings_account_subscriptions_flag_on_hold));
            action.h(false);
            action.a(ImmutableList.b(new GuidedAction.Builder(context)
                    .i(true)
                    .b(R.string.iptv_settings_account_subscriptions_acc_hold)
                    .h(true)
                    .e(false)
                    .b()));
            action.f(R.drawable.ic_settings_action_supporter_expired);
        }
        if (sub.isReplaced()) {
            flags.a_7(a(R.string.iptv_settings_account_subscriptions_flag_replaced_by_another));
        }

        subDescription.append("\n").append(TextUtils.join(", ", flags.a()));
        action.a(subDescription.toString());

        // The restore sub-action carries FLAG_SUBSCRIPTION | subIndex, which h() resolves back to
        // this subscription's sku().
        if (isSubActivatable) {
            billingVisibility.a(true);
            action.h(false);
            action.a(ImmutableList.b(
                    new GuidedAction.Builder(context)
                            .b((long) (FLAG_SUBSCRIPTION | subIndex))
                            .g(R.string.iptv_settings_account_subscriptions_restore_title)
                            .g(true)
                            .b()
            ));
        }
    }

    /**
     * canRestore is true only for a held entitlement whose expiry is still in the future. Such a
     * row gets a disable toggle. If it is not true and SKU details are loaded, the row gets a
     * restore entry (held but expired) or an unlock entry (not held), plus a visibility signal.
     * Otherwise the row has no sub actions.
     */
    private GuidedAction entitlementAction(String entitlementId, @Nullable Entitlement e, int origin) {
        final Context context = j0();
        final boolean canRestore = e != null && e.expiryTimeMs() > now();
        final boolean isDisabled = EntitlementPrefs.isDisabled(entitlementId);
        final String entName = entitlementIcons.getTitle(context, entitlementId);
        final int drawable = entitlementIcon(entitlementId, canRestore, isDisabled);

        ImmutableList<GuidedAction> subActions = null;
        if (canRestore) {
            subActions = ImmutableList.b(
                    new GuidedAction.Builder(context)
                            .b((long) (FLAG_ENTITLEMENT_TOGGLE | origin))
                            .g(R.string.iptv_settings_account_entitlement_disable_title)
                            .a(isDisabled)
                            .a(-1)
                            .b()
            );
        } else if (!skuDetails.isEmpty()) {
            subActions = ImmutableList.b(
                    new GuidedAction.Builder(context)
                            .b((long) ((e != null ? FLAG_ENTITLEMENT_RESTORE : FLAG_ENTITLEMENT_UNLOCK) | origin))
                            .g(e != null
                                    ? R.string.iptv_settings_account_entitlement_restore_title
                                    : R.string.iptv_settings_account_entitlement_unlock_title)
                            .g(true)
                            .b()
            );
            billingVisibility.a(true);
        }

        return new GuidedAction.Builder(context)
                .b((long) (FLAG_ENTITLEMENT | origin))
                .d(entName)
                .e(true)
                .i(true)
                .a(entitlementDescription(e, isDisabled))
                .f(drawable)
                .a(subActions)
                .h(subActions == null)
                .b();
    }

    /**
     * The expired state wins over disabled. For example, an ended entitlement whose preference is
     * disabled still shows the expired icon.
     */
    private int entitlementIcon(String entitlementId, boolean isActive, boolean isDisabled) {
        final int state;
        if (!isActive) {
            state = EntitlementIconSet.EXPIRED;
        } else if (isDisabled) {
            state = EntitlementIconSet.DISABLED;
        } else {
            state = EntitlementIconSet.ENABLED;
        }

        return entitlementIcons.getIcon(entitlementId, state);
    }

    /**
     * A missing entitlement gets the offer text. An entitlement ending in the future gets the
     * active text, wrapped in the disabled text when the preference is off. A past end gets the
     * ended text.
     */
    private String entitlementDescription(@Nullable Entitlement e, boolean isDisabled) {
        if (e == null) {
            return a(R.string.iptv_settings_account_entitlement_get_desc);
        }

        final long endMs = e.expiryTimeMs();
        final long now = now();

        final String formattedDate = periodFormatter(endMs, now).a(endMs);
        if (endMs > now) {
            final String active = a(R.string.iptv_settings_account_entitlement_active_desc, formattedDate);
            return isDisabled ? a(R.string.iptv_settings_account_entitlement_active_disabled_desc, active) :
                    active;
        } else {
            return a(R.string.iptv_settings_account_entitlement_ended_desc, formattedDate);
        }
    }

    /**
     * The difference is taken as an absolute value, so past and future dates are treated alike.
     * For example, an end 30 hours away in either direction takes the first formatter, while
     * exactly 24 hours takes the second because the test is strict.
     */
    private static org.joda.time.c0.b_2 periodFormatter(long endMs, long nowMs) {
        final long period = Math.abs(endMs - nowMs);

        // pick the formatter depending on whether the date is more than a day away
        return period > TimeUnit.DAYS.toMillis(1) ? org.joda.time.c0.a_2.a() : org.joda.time.c0.a_2.b();
    }


    /**
     * The single time source for activity checks, sorting and date formatting.
     */
    private static long now() {
        return System.currentTimeMillis();
    }

    private void logEntitlementToggle(String entitlementId, boolean disabled) {
        final Bundle bundle = new Bundle(2);
        bundle.putString(a(R.string.fb_entitlement_disable_ent_id_param), entitlementId);
        // The flag is sent as a long: 1 when disabled, 0 when enabled.
        bundle.putLong(a(R.string.fb_entitlement_disable_is_disabled_param), disabled ? 1 : 0);
        logEvent(AnalyticsEvents.create(a(R.string.fb_entitlement_disable), bundle));
    }

    private void logSubscriptionOpened(int from, @Nullable String skuOrEntitlementId) {
        final Bundle bundle = new Bundle(2);
        bundle.putString(a(R.string.fb_billing_subscription_opened_from_param), a(from));
        // item_id is added only for a non-empty id, so the top-level subscribe and manage rows log
        // only their source.
        if (!TextUtils.isEmpty(skuOrEntitlementId)) {
            bundle.putString("item_id", skuOrEntitlementId);
        }
        logEvent(AnalyticsEvents.create(a(R.string.fb_billing_subscriptions_open), bundle));
    }

    /**
     * The message shown is the string id stored under ARG_MSG_ID by showErrorDialog; the bundle
     * returned by l() must therefore be set before setupMessage runs.
     */
    public static class ErrorFragment extends Dialogs {

        static final String ARG_MSG_ID = "arg.message.str.id";

        @Override
        protected void setupMessage() {
            a(y().getString(R.string.app_name));

            final Bundle bundle = Checks.checkNotNull(l());
            b(a(bundle.getInt(ARG_MSG_ID)));
            j(false);

            a(j0().getDrawable(R.drawable.ic_action_warning));
            h(a(R.string.iptv_fullscreen_message_btn_ok));
            b(v -> {
                final FragmentManager fm = k0();
                final FragmentTransaction transaction = fm.a();
                transaction.a(this);
                transaction.d();
                fm.f();
            });
        }
    }

    /**
     * ENABLED, DISABLED and EXPIRED are indexes into icons, so any state passed to getIcon must be
     * 0, 1 or 2.
     */
    static final class EntitlementIconSet {
        static final int ENABLED = 0;
        static final int DISABLED = 1;
        static final int EXPIRED = 2;

        private final int[] icons = new int[3];
        final int titleRes;

        EntitlementIconSet(
                @DrawableRes int enabled, @DrawableRes int disabled, @DrawableRes int expired, @StringRes int titleRes) {

            icons[ENABLED] = enabled;
            icons[DISABLED] = disabled;
            icons[EXPIRED] = expired;
            this.titleRes = titleRes;
        }
    }

    /**
     * Helper for choosing appropriate icon and title depending on entitlement state.
     */
    static final class EntitlementIcons {

        private final ImmutableMap<String, EntitlementIconSet> iconsByEntitlement =
                ImmutableMap.a("autoUpdate",
                        new EntitlementIconSet(
                                R.drawable.ic_settings_action_autoupdate,
                                R.drawable.ic_settings_action_autoupdate_disabled,
                                R.drawable.ic_settings_action_autoupdate_expired,
                                R.string.iptv_settings_entitlement_auto_update_title));
        /**
         * Used for any id missing from iconsByEntitlement. Its titleRes of 0 is never read,
         * because getTitle consults only the mapped sets.
         */
        private final EntitlementIconSet defaultIcons =
                new EntitlementIconSet(
                        R.drawable.ic_settings_action_entitlement,
                        R.drawable.ic_settings_action_entitlement_disabled,
                        R.drawable.ic_settings_action_entitlement_expired,
                        0);

        @DrawableRes
        int getIcon(String entitlementId, int state) {
            // Unmapped entitlement ids fall back to defaultIcons, and the state selects one of the
            // three drawables.
            return Objects.requireNonNull(iconsByEntitlement.getOrDefault(entitlementId, defaultIcons)).icons[state];
        }

        String getTitle(Context context, String entitlementId) {
            final EntitlementIconSet iconSet = iconsByEntitlement.get(entitlementId);
            // Unmapped ids show the raw entitlement id as their title.
            return iconSet != null ? context.getString(iconSet.titleRes) : entitlementId;
        }
    }

}
