/*
 * Builds a guided-step screen that lists subscription groups with their purchasable SKUs, then
 * starts, tracks and reports purchases. onCreate combines three billing streams into the
 * skuDetails, purchases, offerPurchases and skuGroups fields, and createActions reads those fields
 * to rebuild the action list; until all three lists are set, it shows a wait action plus the
 * manage-subscriptions action. Choosing a sub-action goes through e(), which may defer to a
 * disclaimer dialog through pendingDisclaimerAction, and then through startPurchase, which
 * launches the flow and stamps purchaseStartedTime. A later purchases update at or after that
 * stamp is reported to analytics and opens the purchase dialog. purchaseStartedTime,
 * visibilitySent and pendingSku survive recreation through the saved-state bundle or the fragment
 * arguments.
 */
package by.rennelor.iptv4atv.tvinput.ui.billing;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.SuperscriptSpan;

import by.rennelor.iptv4atv.R;
import by.rennelor.iptv4atv.tvinput.ui.BaseFragment;

import c.n.d.i_2;
import c.n.d.j_2;
import c.z.q4;

import com.google.common.base.Function;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;

import lib.core.analytics.events.OfferEvent;
import lib.core.analytics.events.SimpleEvent;
import lib.core.analytics.events.SkuPurchaseEvent;
import lib.core.analytics.events.SkuSelectedEvent;
import lib.core.billing.BillingManager;
import lib.core.billing.PurchasesEvent;
import lib.core.billing.SkuUtils;
import lib.core.checks.Preconditions;
import lib.core.di.Injector;
import lib.core.errors.ErrorInfo;
import lib.core.rx.functions.PendingAction;
import lib.core.rx.functions.RxUtils;
import lib.core.ui.prefs.DisclaimerPrefs;
import lib.core.ui.tv.guided.DialogShower;
import lib.core.ui.tv.guided.dialogs.DisclaimerDialog;
import lib.core.ui.tv.guided.dialogs.ErrorDialogs;
import lib.core.ui.tv.guided.dialogs.PurchaseDialog;
import lib.core.utils.Utils;
import lib.core.view.ActionListener;
import lib.core.view.errors.ErrorNotifier;

import e.b.a.a.n_2;
import e.b.a.a.q_2;
import e.f.b.a.l_2;
import e.f.b.c.d0;
import e.f.b.c.d2;

import i.d.b0;
import i.d.k0.g_2;
import i.d.l0.e.a.m_2;
import i.d.o_2;
import i.d.q0.b_2;
import i.d.t;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import o.d.a.h_2;
import o.d.a.k_2;
import o.d.a.s;
import o.d.a.w;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BillingLandingFragment extends BaseFragment {

    public static final Logger LOG = LoggerFactory.getLogger("BillingLandingFragment");

    /**
     * Inserted into the description of the manage-subscriptions action that createActions always
     * appends last.
     */
    public static final Uri SUBSCRIPTIONS_URL = Uri.parse("https://play.google.com/store/account/subscriptions");
    /**
     * Matches any string; group 1 captures the leading digits and is empty when the text does not
     * start with a digit. formatPeriod uses it to drop a leading "1".
     */
    public static final Pattern LEADING_DIGITS_PATTERN = Pattern.compile("^([0-9]*).*");

    /**
     * Wall-clock millis at which a purchase flow last started successfully, with 0 meaning none.
     * The purchasesUpdates filter in onCreate passes only events stamped at or after it, and the
     * finally action resets it to 0.
     */
    public long purchaseStartedTime = 0L;

    /**
     * createActions emits whether any sku group exists; the first true value sends the visibility
     * event, unless visibilitySent was already restored as true.
     */
    public final b_2<Boolean> visibleSubject = new b_2<>();
    /**
     * Saved and restored so the visibility event is sent at most once across recreations of this
     * fragment.
     */
    public boolean visibilitySent = false;

    /**
     * Set by e() just before the disclaimer dialog is shown. It holds the work for acceptance:
     * emit the accepted event, record the shown time, then call startPurchase.
     */
    public PendingAction pendingDisclaimerAction = null;

    /**
     * SKU to auto-select once billing data arrives, read from the arguments or saved state. The
     * data handler clears it after its first attempt, whether or not it matched.
     */
    public String pendingSku;

    public List<q_2> skuDetails;

    public List<n_2> purchases;

    public List<n_2> offerPurchases;

    /**
     * Groups of SKU ids from SkuUtils.groupSkus. Group index i becomes group action id 2000 + i,
     * which the auto-select code and b() both rely on.
     */
    public List<List<String>> skuGroups;

    @Override
    public i_2.a_2 a(Bundle arguments) {
        return new i_2.a_2(getString(R.string.iptv_billing_title),
                getString(R.string.iptv_billing_desc_subscribe),
                null,
                requireContext().getDrawable(R.drawable.ic_settings_support)
        );
    }

    @Override
    public void a(List<j_2> actions, Bundle savedInstanceState) {
        createActions(actions);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On a fresh start, the required fragment arguments stand in for saved state, so both
        // paths are read with the same "arg.*" keys that onSaveInstanceState writes.
        if (savedInstanceState == null) {
            Bundle arguments = getArguments();
            Preconditions.checkNotNull(arguments);
            savedInstanceState = arguments;
        }
        purchaseStartedTime = savedInstanceState.getLong("arg.purchase_started", 0L);
        visibilitySent = savedInstanceState.getBoolean("arg.visibility_sent", false);
        pendingSku = savedInstanceState.getString("arg.sku");

        final BillingManager billingManager = Injector.billingManager();
        // Combines the latest sku details, purchases and offer purchases into one triple. Each
        // emission replaces all four fields, recomputes the groups, and refreshes the header and
        // actions; the chain is bound to the fragment lifecycle.
        t.a(
                        billingManager.skuDetails(),
                        billingManager.purchases(true),
                        billingManager.offerPurchases().g(),
                        o.a.a.c.h.a_2::new
                )
                .a(bindToLifecycle())
                .b(i.d.p0.a_2.b)
                .a(i.d.h0.a.a_2.a())
                .a((g_2<o.a.a.c.h.c_2>) data -> {
                    final o.a.a.c.h.a_2 triple = (o.a.a.c.h.a_2) data;
                    // Chained assignment sets the field and a local in one step; the local feeds
                    // groupSkus, which throws if the list is null.
                    final List<q_2> skuDetailsList = skuDetails = (List<q_2>) triple.b;
                    purchases = (List<n_2>) triple.c;
                    offerPurchases = (List<n_2>) triple.d;
                    skuGroups = SkuUtils.groupSkus(Objects.requireNonNull(skuDetailsList));

                    LOG.trace("Updating guidance");
                    final i_2 guidance = this.c_5;
                    // A non-empty purchases list marks the user as a supporter, which switches
                    // both the icon and the description text.
                    final boolean isSupporter = !Utils.isEmpty(purchases);
                    guidance.d.setImageDrawable(requireContext().getDrawable(
                            isSupporter ? R.drawable.ic_settings_supporter : R.drawable.ic_settings_support));

                    guidance.b.setText(getString(isSupporter ? R.string.iptv_billing_desc_subscriber : R.string.iptv_billing_desc_subscribe));

                    LOG.trace("Updating actions");
                    // The action list is rebuilt from scratch and compared with the current one.
                    // The adapter gets the new list only when they differ, so an unchanged
                    // emission does not touch the adapter.
                    List<j_2> oldActions = this.j;
                    List<j_2> newActions = new ArrayList<>(
                            Utils.isEmpty(skuDetails) ? 0 : skuDetails.size()
                    );
                    createActions(newActions);

                    if (!newActions.equals(oldActions)) {
                        this.j = newActions;
                        c.n.d.k_2 adapter = this.f;
                        if (adapter != null) {
                            adapter.a(newActions);
                        }
                    }

                    // The label lets the inner loops leave both loops once the pending sku is
                    // handled. For example, if pendingSku sits in skuGroups.get(1), the action
                    // with id 2001 is taken. Its sub-actions are then scanned for the id
                    // subActionId(details), and that position k is selected.
                    autoSelect:
                    if (!l_2.b(pendingSku)) {
                        q_2 details = getSkuDetails(pendingSku);
                        if (details != null) {
                            LOG.debug("Auto-select sku: {}", pendingSku);
                            final String sku = pendingSku;
                            final int size = Objects.requireNonNull(skuGroups).size();
                            for (int i = 0; i != size; i++) {
                                if (skuGroups.get(i).contains(sku)) {
                                    j_2 groupAction = a(i + 2000);
                                    a(groupAction, false);
                                    long subActionId = subActionId(details);
                                    List<j_2> subActions = Objects.requireNonNull(groupAction.o);
                                    for (int k = 0, subSize = subActions.size(); k != subSize; k++) {
                                        if (subActions.get(k).a == subActionId) {
                                            this.d_4.c_5.setSelectedPosition(k);
                                            break;
                                        }
                                    }
                                    pendingSku = null;
                                    break autoSelect;
                                }
                            }
                            // The details exist but no group holds the sku, so the groups and the
                            // details disagree. This is treated as a broken state rather than
                            // skipped.
                            throw new IllegalStateException("Unexpected sku: " + sku);
                        }
                        // The sku has no details, so pendingSku is cleared and later emissions do
                        // not retry it.
                        LOG.warn("Unknown sku: {}. Skip auto selection", pendingSku);
                        pendingSku = null;
                    }

                    // Offer messaging fires only for users with no purchases who have at least one
                    // offer available. The analytics event below is sent on every emission, with
                    // an offer label or with null.
                    final boolean newUserWithAnyOffer = Objects.requireNonNull(purchases).isEmpty()
                            && SkuUtils.anyOfferAvailable(skuDetails, Objects.requireNonNull(offerPurchases));

                    if (newUserWithAnyOffer) {
                        FirebaseInAppMessaging.getInstance().a("offer_bf");
                    }

                    Injector.analytics().track(new OfferEvent(
                            "offer",
                            newUserWithAnyOffer ? "bf_2019" : null
                    ));

                }, e -> {
                    LOG.error("Error while processing billing data\n", e);
                    skuDetails = d0.p();
                    purchases = (List<n_2>) (List) d2.f;

                    // Cancellations are only logged. Any other error shows a billing error dialog
                    // and is reported to analytics.
                    if (!(e instanceof CancellationException)) {
                        ErrorDialogs.show(requireActivity(), getString(R.string.err_billing_no_data), true);
                        Injector.analytics().reportError(e);
                    }
                });

        // Keeps only purchase updates stamped at or after purchaseStartedTime, and none while it
        // is 0, and only those carrying at least one purchase. Example: a start at 1000 rejects an
        // event at 999 and accepts one at 1000.
        final o_2 successfulPurchases = billingManager
                .purchasesUpdates
                .a((i.d.k0.k_2<BillingManager.PurchasesResult>) result -> {
                    long started = purchaseStartedTime;
                    return started != 0L && started <= ((PurchasesEvent) result).timestamp;
                })
                .a((i.d.k0.k_2<BillingManager.PurchasesResult>) result ->
                        !((PurchasesEvent) result).purchases.isEmpty())
                .c();

        final i.d.l0.e.c.b_2 cachedPurchases = new i.d.l0.e.c.b_2<>(successfulPurchases);
        // The finally action clears purchaseStartedTime, so later updates do not match a flow that
        // has already finished until startPurchase stamps a new time.
        final i.d.k0.a_2 onFinally = () -> purchaseStartedTime = 0L;
        i.d.l0.b.b_2.a(onFinally, "onFinally is null");
        final o_2 purchasesMaybe = new i.d.l0.e.c.e_2<>(cachedPurchases, onFinally).b(i.d.p0.a_2.b);

        // Purchase reporting is subscribed without bindToLifecycle, unlike the dialog subscription
        // below.
        purchasesMaybe.a((g_2<BillingManager.PurchasesResult>) this::reportPurchases, RxUtils.ERROR_CONSUMER);

        // When a matching purchase result arrives, the purchase dialog is shown; this subscription
        // is bound to the lifecycle.
        purchasesMaybe
                .a(bindToLifecycle())
                .b(i.d.p0.a_2.b)
                .a(i.d.h0.a.a_2.a())
                .a(result -> DialogShower.show(
                                requireFragmentManager(), this, new PurchaseDialog()
                        ),
                        RxUtils.ERROR_CONSUMER
                );

        if (!visibilitySent) {
            final String fbEvent = getString(R.string.fb_billing_subscriptions_visible);
            // Waits for the first true value from visibleSubject, emits the visibility analytics
            // event, and then marks it as sent.
            visibleSubject
                    .a((i.d.k0.k_2<Boolean>) visible -> visible == Boolean.TRUE)
                    .c()
                    .a(bindToLifecycle())
                    .a(visible -> {
                        SimpleEvent event = new SimpleEvent(fbEvent, null);
                        // eventSubject may be null, in which case the event is dropped; every emit
                        // site in this class repeats this check.
                        b_2<Object> events = this.eventSubject;
                        if (events != null) {
                            events.a(event);
                        }
                        visibilitySent = true;
                    }, RxUtils.ERROR_CONSUMER);
        }
    }

    /**
     * Emits one SkuPurchaseEvent for each purchase whose sku has details. Unknown skus are only
     * logged, and if skuDetails is not yet loaded, every purchase is logged as unknown.
     */
    public final void reportPurchases(BillingManager.PurchasesResult result) {
        Iterator iterator = ((PurchasesEvent) result).purchases.listIterator();
        while (iterator.hasNext()) {
            final n_2 purchase = (n_2) iterator.next();
            final String sku = purchase.c();
            final q_2 skuDetails = getSkuDetails(sku);
            if (skuDetails != null) {
                SkuPurchaseEvent event = new SkuPurchaseEvent(skuDetails, purchase);
                b_2<Object> events = this.eventSubject;
                if (events != null) {
                    events.a(event);
                }
            } else {
                LOG.warn("Unknown sku among purchases: {}", sku);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes only non-default values; onCreate falls back to 0, false and null when a key is
        // absent.
        if (purchaseStartedTime != 0L) {
            outState.putLong("arg.purchase_started", purchaseStartedTime);
        }

        if (visibilitySent) {
            outState.putBoolean("arg.visibility_sent", true);
        }

        if (!l_2.b(pendingSku)) {
            outState.putString("arg.sku", pendingSku);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void b(j_2 action) {
        int id = (int) action.a;
        if (id == 1001) {
            final BillingManager billingManager = Injector.billingManager();
            billingManager
                    .purchases(false)
                    .d()
                    .a(skus -> LOG.debug("Got subscriptions:\n{}", TextUtils.join("\n", skus)),
                            err -> LOG.error("Failed to retrieve subscriptions.\n", err)
                    );
        } else if (id == 1002) {
            LOG.warn("Can't open subscriptions in play store. Ignore.");
        } else if (id >= 2000 && id - 2000 < Objects.requireNonNull(skuGroups).size()) {
            // group
        } else {
            Preconditions.fail("Unknown action: %d", id);
        }
    }

    @Override
    public boolean e(j_2 action) {
        final long actionId = action.a;
        final List<q_2> skuDetailsList = this.skuDetails;
        Preconditions.checkNotNull(skuDetailsList);

        final int detailsId = (int) actionId - 3000;
        Preconditions.checkArgument((detailsId >= 0 && detailsId < skuDetailsList.size()),
                "Unknown sub-action with id %d", actionId);

        final String sku = skuDetailsList.get(detailsId).e();

        if (SkuUtils.requiresDisclaimer(sku)) {
            // Any purchase gives a non-null sku, so users who already have a subscription skip the
            // disclaimer.
            final String activeSku = completeSubjectOnDetach();
            if (activeSku != null) {
                LOG.debug("Do not show disclaimer. There is active subscription.");
                startPurchase(sku);
                return true;
            }

            final Context context = requireContext();

            // The silence period comes from remote config as a string and is turned into millis by
            // Utils.parseDurationMs.
            final String silencePeriod = Injector.remoteConfig()
                    .getString("cfg_supporter_disclaimer_silent");

            final long silencePeriodMs = Utils.parseDurationMs(silencePeriod);

            final long timeOfLastShown = DisclaimerPrefs.getLastShown(context);

            final long timePassed = System.currentTimeMillis() - timeOfLastShown;

            // The dialog shows when it has never been shown or when the time since it was last
            // shown is at least the silence period. Math.abs also treats a clock moved backwards
            // by that amount as expired. Example: with a silence of 86,400,000 ms, a dialog last
            // shown 90,000,000 ms ago is shown again; one shown 1,000 ms ago is skipped.
            if (timeOfLastShown == DisclaimerPrefs.NOT_SET || Math.abs(timePassed) >= silencePeriodMs) {
                // The shown time is recorded only when the user accepts, so declining does not
                // start the silence period.
                pendingDisclaimerAction = () -> {
                    final String event = getString(R.string.fb_billing_disclaimer_accepted);
                    SimpleEvent simpleEvent = new SimpleEvent(event, null);
                    b_2<Object> events = this.eventSubject;
                    if (events != null) {
                        events.a(simpleEvent);
                    }

                    DisclaimerPrefs.setLastShown(context, System.currentTimeMillis());

                    startPurchase(sku);
                };
                DialogShower.show(requireFragmentManager(), this, new DisclaimerDialog());
                return true;
            } else {
                final s passed;
                // Only feeds the debug log below; a time difference of zero takes a separate
                // branch from a non-zero one.
                if (timePassed == 0L) {
                    passed = h_2.c;
                } else {
                    passed = new h_2(timePassed);
                }
                LOG.debug("Do not show disclaimer. Time passed: {}. Silence: {}",
                        new o.d.a.n_2(passed.g()),
                        silencePeriod);

                startPurchase(sku);
                return true;
            }
        } else {
            startPurchase(sku);
            return true;
        }
    }

    // sku of the most recent purchase, if any
    public final String completeSubjectOnDetach() {
        n_2 latest = null;
        for (n_2 purchase : Objects.requireNonNull(purchases)) {
            if (latest != null && purchase.b() < latest.b()) {
                continue;
            }
            latest = purchase;
        }
        return latest != null ? latest.c() : null;
    }

    /**
     * Linear search on e() of each details entry. It returns null when skuDetails is not loaded or
     * nothing matches, and sku must be non-null because equals is called on it.
     */
    public final q_2 getSkuDetails(String sku) {
        List<q_2> skuDetails = this.skuDetails;
        if (skuDetails != null) {
            for (q_2 details : skuDetails) {
                if (sku.equals(details.e())) {
                    return details;
                }
            }
        }
        return null;
    }

    /**
     * Same search over purchases by c(); null when purchases is not loaded or no purchase has this
     * sku.
     */
    public final n_2 getPurchase(String sku) {
        List<n_2> purchases = this.purchases;
        if (purchases != null) {
            for (n_2 purchase : purchases) {
                if (sku.equals(purchase.c())) {
                    return purchase;
                }
            }
        }
        return null;
    }

    /**
     * Refuses to buy the sku that is already active, then emits the selected event. With no active
     * sku, the flow gets only the new sku; otherwise it gets both the active sku and the new one.
     */
    public final void startPurchase(String sku) {
        BillingManager manager = Injector.billingManager();
        String activeSku = completeSubjectOnDetach();

        Preconditions.checkState(!sku.equals(activeSku),
                "Action for already purchased item should be disabled");

        q_2 details = getSkuDetails(sku);
        Preconditions.checkNotNull(details);
        SkuSelectedEvent selectedEvent = new SkuSelectedEvent(details, activeSku);
        b_2<Object> events = this.eventSubject;
        if (events != null) {
            events.a(selectedEvent);
        }

        c.l.a.d_2 activity = requireActivity();

        final b0 purchase;
        if (activeSku == null) {
            purchase = b0.a(new o.b.a.a.b_2(manager.rxBilling, sku, activity));
        } else {
            purchase = b0.a(new o.b.a.a.f_2(manager.rxBilling, activeSku, sku, activity));
        }

        // The billing connection must complete and the start must be logged before the flow runs.
        // The flow result is also logged, and handleFlowErrors converts its failures.
        final i.d.b_2 ready = manager.ensureConnected().a(() -> BillingManager.logPurchaseStart(sku, activeSku));
        final b0 flow = purchase
                .b(i.d.h0.a.a_2.a())
                .b((g_2<o.b.a.a.g.h_2>) BillingManager::logFlowResult);

        ready.a(new m_2(flow).a((i.d.g_2) BillingManager::handleFlowErrors))
                .a(i.d.h0.a.a_2.a())
                .a(() -> {
                            // purchaseStartedTime is stamped only after the flow starts
                            // successfully, which opens the purchasesUpdates filter set up in
                            // onCreate.
                            purchaseStartedTime = System.currentTimeMillis();
                            LOG.debug("Purchase successfully started for [{}]", sku);
                        },
                        err -> {
                            LOG.error("Failed to start purchasing flow for subscription [{}].\n", sku, err);
                            // The error is shown only if the fragment still has a context, since
                            // the failure can arrive after it is detached.
                            final Context context = getContext();
                            if (context != null) {
                                ErrorInfo.Builder info = ErrorInfo.builder(err);
                                info.messageResId = R.string.err_billing_failed_to_start_purchase;
                                ErrorNotifier.show(context, info);
                            }
                        });
    }

    @Override
    public void onStart() {
        super.onStart();

        ActionListener listener = new ActionListener();
        f.l = listener;
    }

    /**
     * Requires all three billing lists to build the SKU groups; otherwise it adds a single wait
     * action. Each non-empty group becomes a group action whose sub-actions are its skus, and the
     * manage action is always appended last. Every sku in a group must have details of type
     * "subs", or a precondition fails.
     */
    public final void createActions(List<j_2> actions) {
        final Context context = requireContext();
        if (skuDetails != null && purchases != null && offerPurchases != null) {
            Objects.requireNonNull(skuGroups);
            for (int i = 0, size = skuGroups.size(); i != size; ++i) {
                final List<String> group = skuGroups.get(i);
                final d0.a_2 subActions = d0.e(group.size());

                for (String sku : group) {
                    final q_2 details = Objects.requireNonNull(getSkuDetails(sku));
                    Preconditions.checkArgument("subs".equals(details.h()),
                            "Unexpected sku: %s", details.toString());

                    // isUpdate is true when there is no purchase for this sku. The builder flags
                    // set near the end of the loop take it or its negation.
                    final boolean isUpdate = getPurchase(details.e()) == null;
                    final j_2.a_2 builder = new j_2.a_2(requireContext());
                    builder.b = subActionId(details);

                    final boolean hasOffer = SkuUtils.isIntroPriceAvailable(details, Objects.requireNonNull(offerPurchases));
                    String separator = "";
                    final SpannableString price;
                    final CharSequence introMark;
                    String period;
                    // Without an offer, the title shows the regular price and period. With an
                    // offer, it shows the intro price in the promo colour and a superscript star
                    // that points to the regular-price note in the description.
                    if (!hasOffer) {
                        /* no offer */
                        price = Utils.toSpannable(details.b.optString("price"));
                        period = periodString(details.f());
                        // empty introductory price markup
                        introMark = "";
                    } else {
                        /* has offer */
                        price = Utils.toSpannable(details.c());
                        Utils.setColor(price, requireContext(), R.color.price_promo);
                        final String cycles = details.b.optString("introductoryPriceCycles");
                        period = details.b.optString("introductoryPricePeriod");
                        // A single cycle is phrased with start wording. Several cycles show the
                        // period per cycle plus the whole span from periods() in parentheses; a
                        // parse error in that branch is not caught here.
                        if ("1".equals(cycles)) {
                            try {
                                period = formatStartPeriod(o.d.a.n_2.a(period));
                            } catch (Exception e) {
                                // If the period cannot be parsed, the raw intro period string
                                // stays in the title.
                                LOG.error("Failed to parse subscription period ({}). Use as-is.", period);
                            }
                        } else {
                            period = periodString(period) + " (" + formatStartPeriod(periods(details)) + ")";
                        }
                        // introductory price markup
                        final SpannableString star = new SpannableString("*");
                        introMark = star;
                        star.setSpan(new SuperscriptSpan(), 0, star.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }

                    final List<n_2> currentPurchases = purchases;
                    Preconditions.checkNotNull(currentPurchases);
                    final String purchasedState;
                    // The suffix is empty with no purchases and a "purchased" label for the owned
                    // sku. For any other sku, SkuUtils.compare against the active sku maps 0 to
                    // replace, 1 to upgrade and -1 to downgrade. Purchases are non-empty here, so
                    // activeSku is set, and missing details for it throw.
                    if (currentPurchases.isEmpty()) {
                        purchasedState = "";
                    } else if (getPurchase(details.e()) != null) {
                        purchasedState = getString(R.string.iptv_billing_product_info_purchased);
                    } else {
                        final String activeSku = completeSubjectOnDetach();
                        final int compareResult = SkuUtils.compare(
                                details,
                                Objects.requireNonNull(activeSku != null ? getSkuDetails(activeSku) : null)
                        );

                        switch (compareResult) {
                            case 0:
                                purchasedState = getString(R.string.iptv_billing_product_info_price_replace_old);
                                break;
                            case 1:
                                purchasedState = getString(R.string.iptv_billing_product_info_upgrade_from_old);
                                break;
                            case -1:
                                purchasedState = getString(R.string.iptv_billing_product_info_price_downgrade_from_old);
                                break;
                            default:
                                throw new IllegalArgumentException("Unknown compare result: " + compareResult);
                        }
                    }

                    builder.c_5 = new SpannableStringBuilder()
                            .append(price)
                            .append(" / ")
                            .append(period)
                            .append(introMark)
                            .append(purchasedState);

                    // The description can hold a free-trial line and a regular-price line; the
                    // newline separator is added only when both are present.
                    final SpannableStringBuilder description = new SpannableStringBuilder();
                    final boolean hasFreeTrial = SkuUtils.isFreeTrialAvailable(details, Objects.requireNonNull(offerPurchases));
                    if (hasFreeTrial) {
                        final SpannableStringBuilder freeTrial = description
                                .append(Utils.toSpannable(getString(R.string.iptv_billing_product_info_free_trial)))
                                .append(Utils.toSpannable(": "));
                        // Trial length comes from details.b(); it is shown raw if it cannot be
                        // parsed as a period.
                        String trialPeriod = details.b();
                        try {
                            trialPeriod = formatStartPeriod(o.d.a.n_2.a(trialPeriod));
                        } catch (Exception e) {
                            LOG.error("Failed to parse subscription period ({}). Use as-is.", trialPeriod);
                        }
                        freeTrial.append(trialPeriod).append("");
                    }

                    if (SkuUtils.isIntroPriceAvailable(details, offerPurchases)) {
                        if (hasFreeTrial) {
                            separator = "\n";
                        }
                        final SpannableStringBuilder regularTitle = description
                                .append(separator)
                                .append(Utils.toSpannable(getString(R.string.iptv_billing_product_info_regular_price)));
                        final SpannableString star = new SpannableString("*");
                        star.setSpan(new SuperscriptSpan(), 0, star.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        final SpannableStringBuilder regularPrice = regularTitle
                                .append(star)
                                .append(Utils.toSpannable(": "))
                                .append(details.b.optString("price"))
                                .append(" / ")
                                .append(periodString(details.f()))
                                .append(" ");

                        // regular price starts when the introductory period ends
                        final Object[] formatArgs = new Object[1];
                        final n_2 purchase = getPurchase(details.e());
                        final o.d.a.b_2 now = new o.d.a.b_2();
                        o.d.a.b_2 start;
                        if (purchase != null) {
                            start = new o.d.a.b_2(purchase.b());
                        } else {
                            start = now;
                        }
                        final w introPeriod = periods(details);
                        if (introPeriod != null) {
                            final o.d.a.a_2 chronology = start.c;
                            long millis = start.b;
                            final o.d.a.z.b_2 assembled = (o.d.a.z.b_2) chronology;
                            final int fieldsCount = introPeriod.size();
                            // Each non-zero field of the introductory period is applied in turn to
                            // millis using the start's chronology. A new start instant is created
                            // only if millis changed.
                            for (int k = 0; k < fieldsCount; k++) {
                                final long value = introPeriod.g(k);
                                if (value != 0L) {
                                    millis = introPeriod.a(k).a(assembled).a(millis, value * 1);
                                }
                            }
                            if (millis != start.b) {
                                start = new o.d.a.b_2(millis, start.c);
                            }
                        }
                        formatArgs[0] = Utils.formatTimeSpan(new k_2(start.g()).b, new k_2(now.g()).b);
                        regularPrice.append(getString(R.string.iptv_billing_product_info_regular_start_from, formatArgs));
                    }

                    builder.e = description;
                    builder.g(true);
                    builder.c(isUpdate);
                    builder.e(isUpdate);
                    builder.d(isUpdate);
                    builder.f(!isUpdate);
                    subActions.a(builder.b());
                    l_2.b(details.b());
                    l_2.b(details.c());
                }

                // A group action is added only when it has sub-actions. Its title comes from the
                // first sku: group 1 of TITLE_PATTERN, trimmed, or the full title when there is no
                // match or the result is blank.
                final List<j_2> guidedActions = subActions.a();
                if (!guidedActions.isEmpty()) {
                    Preconditions.check(!group.isEmpty());
                    final q_2 details = Objects.requireNonNull(getSkuDetails(group.get(0)));

                    final Context ctx = requireContext();

                    final Matcher matcher = SkuUtils.TITLE_PATTERN.matcher(details.g());
                    String title;
                    if (!matcher.matches() || matcher.groupCount() != 1
                            || (title = Objects.requireNonNull(matcher.group(1)).trim()).isEmpty()) {
                        title = details.g();
                    }

                    // Lets anyOfferAvailable see the group's sku strings as their details entries.
                    final Function<String, q_2> getSkuDetails = this::getSkuDetails;

                    // q4.a receives the title and whether any sku in the group has an offer
                    // available.
                    final CharSequence groupTitle = q4.a(ctx,
                            title,
                            SkuUtils.anyOfferAvailable(new e.f.b.c.k_2.b_2<>(group, getSkuDetails),
                                    Objects.requireNonNull(offerPurchases))
                    );

                    final String btnText = details.a();
                    final j_2.a_2 groupBuilder = new j_2.a_2(requireContext());
                    // The id 2000 + group index is what b() range-checks and what auto-select
                    // looks up.
                    groupBuilder.b = i + 2000;
                    groupBuilder.c_5 = groupTitle;
                    groupBuilder.e = btnText;
                    groupBuilder.g(true);
                    groupBuilder.o = guidedActions;
                    actions.add(groupBuilder.b());
                }
            }

            // Sent only when all billing lists are loaded; the value is true as long as at least
            // one sku group exists.
            visibleSubject.a(!skuGroups.isEmpty());
        } else {
            final j_2.a_2 waitBuilder = new j_2.a_2(context);
            waitBuilder.d(R.string.iptv_action_please_wait);
            waitBuilder.f(true);
            actions.add(waitBuilder.b());
        }

        // The manage action, id 1002, is added on both paths, so the list is never empty.
        final j_2.a_2 manageBuilder = new j_2.a_2(context);
        manageBuilder.b = 1002L;
        manageBuilder.d(R.string.iptv_billing_action_manage_subs_title);
        manageBuilder.g(true);
        manageBuilder.e = getString(R.string.iptv_billing_action_manage_subs_desc,
                SUBSCRIPTIONS_URL.toString());
        manageBuilder.e(false);
        manageBuilder.d(false);
        manageBuilder.f(true);
        actions.add(manageBuilder.b());
    }

    /**
     * Maps details to 3000 plus its index in skuDetails; the third entry gives 3002, and e()
     * subtracts 3000 to reverse it. indexOf relies on the details being in the current list.
     */
    public final long subActionId(q_2 details) {
        int idx = Objects.requireNonNull(skuDetails).indexOf(details);
        Preconditions.checkArgument((idx != -1), "Unknown sku: %s", details.e());
        return idx + 3000;
    }

    // formatting

    public static String formatPeriod(o.d.a.n_2 period) {
        final String originalPeriodStr = o.d.a.c0.m_2.a(Locale.getDefault()).a(period);

        // simplify period string.
        // if string starts with "1..." then skip this "1" number and following space.
        // "1 year" --> "year"
        // "1 mes" --> "mes"

        Matcher matcher = LEADING_DIGITS_PATTERN.matcher(originalPeriodStr);
        if (matcher.matches() && matcher.groupCount() >= 1) {
            String digit = matcher.group(1);
            if (!l_2.b(digit)) {
                int number = Integer.parseInt(digit);
                if (number == 1) {
                    return originalPeriodStr.substring(digit.length()).trim();
                }
            }
        }

        return originalPeriodStr;
    }

    /**
     * Parses and formats a period string, returning the input unchanged on any exception, so
     * callers always get something to show.
     */
    public static String periodString(String stringPeriod) {
        try {
            return formatPeriod(o.d.a.n_2.a(stringPeriod));
        } catch (Exception e) {
            LOG.error("Failed to parse subscription period ({}). Use as-is.", stringPeriod);
            // if something wrong show original string
            return stringPeriod;
        }
    }

    // picks the wording for the period depending on which of its fields are set
    public final String formatStartPeriod(o.d.a.n_2 period) {
        return requireContext().getString(
                period.b.a(period, o.d.a.o_2.h) == 0
                        && period.b.a(period, o.d.a.o_2.g) > 0
                        && period.b.a(period, o.d.a.o_2.f) == 0
                        && period.b.a(period, o.d.a.o_2.e_4) == 0
                        ? R.string.iptv_billing_product_info_start_w_period
                        : R.string.iptv_billing_product_info_start_period,
                formatPeriod(period));
    }

    /**
     * Needs a non-null details.c() and a numeric introductoryPriceCycles value; an empty or
     * non-numeric value makes Integer.parseInt throw.
     */
    public final o.d.a.n_2 periods(q_2 details) {
        Preconditions.checkNotNull(details.c());

        o.d.a.n_2 period =
                o.d.a.n_2.a(details.b.optString("introductoryPricePeriod"));
        final int multiplier =
                Integer.parseInt(details.b.optString("introductoryPriceCycles"));

        // A period equal to the n_2.e constant, or a single cycle, is returned as parsed.
        // Otherwise each field is combined with the cycle count and a new period is built with the
        // same field type.
        if (period != o.d.a.n_2.e && multiplier != 1) {
            final int[] fields = period.c();
            for (int k = 0; k < fields.length; ++k) {
                fields[k] = i.c.c.d_2.a(fields[k], multiplier);
            }

            period = new o.d.a.n_2(fields, period.b);
        }
        return period;
    }
}
