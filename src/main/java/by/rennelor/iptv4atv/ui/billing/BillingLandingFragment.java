/*
 * Shows a leanback guided-step screen that lists subscription products, one expandable action per
 * sku group, with the price, any introductory or trial terms, and an upgrade or downgrade hint for
 * each sku. Fixed FAQ and manage-subscriptions entries follow the list. onCreate restores a few
 * fields from saved state or arguments, then subscribes to the billing manager's sku details,
 * purchases and purchase history. buildItems reads the skuDetails, purchases, purchaseHistory and
 * skuGroups fields and shows a wait item until the first three are set. A sub-action click maps
 * its id back to an index in skuDetails and may show a disclaimer first; startPurchase then runs
 * an FCM step, waits for the billing connection and launches the billing flow, in that order.
 */
package by.rennelor.iptv4atv.ui.billing;

import app.appcheck.DispatchingCallbacks;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.SuperscriptSpan;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;

import app.sharedconfig.CallbackRunnable;

import app.web.WebPageLauncher;

import bh.ArrayUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.PublishSubject;

import by.rennelor.fcm.FcmManager;
import by.rennelor.iptv4atv.ui.BaseFragment;
import by.rennelor.soltedor.R;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;

import com.f2prateek.rx.preferences2.Preference;

import analytics.Analytics;

import checks.Assertions;


import app.dispatch.CallbackDispatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


import steps.TokenSteps;

import app.rx.LoggingErrorConsumer;

import org.joda.time.Instant;

import org.joda.time.Chronology;
import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.format.PeriodFormat;

import app.epg.pipeline.RxStepMapper;


import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.events.PurchaseStarted;
import app.events.UserActionBase;

import app.util.StringUtils;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;


import app.billing.ui.BillingStateConsumer;
import app.billing.ui.DisclaimerAcceptedAction;
import app.billing.ui.PurchaseResultConsumer;

import app.tvinput.tasks.DispatchingCallback;

import app.auth.ActionRunnable;

import billing.BillingManager;
import billing.CacheCleanupTask;
import billing.SkuSelector;


public class BillingLandingFragment extends BaseFragment {

    public static final Logger LOG = LoggerFactory.getLogger("BillingLandingFragment");

    /**
     * Ids of the three fixed actions. They are below ACTION_GROUP_BASE, so the group-range check
     * in onGuidedActionClicked never matches them. ActionPresenter compares against ACTION_FAQ.
     */
    public static final long ACTION_REFRESH = 101;
    public static final long ACTION_FAQ = 102;
    public static final long ACTION_MANAGE_SUBSCRIPTIONS = 103;

    /**
     * Group actions use 1100 + group index and sku sub-actions use 2100 + index in skuDetails. For
     * example, the fourth sku gets 2103. The two ranges stay apart only while there are fewer than
     * 1000 groups.
     */
    public static final long ACTION_GROUP_BASE = 1100;
    public static final long ACTION_SKU_BASE = 2100;
    /** Same as ACTION_GROUP_BASE: the id of group i is this plus i. */
    public static final long SKU_GROUP_ACTION_ID_BASE = ACTION_GROUP_BASE;

    public static final Uri SUBSCRIPTIONS_URL = Uri.parse("https://play.google.com/store/account/subscriptions");

    /**
     * Epoch millis of the last disclaimer showing. onSubGuidedActionClicked treats an unset
     * preference as 0.
     */
    public Preference<Long> lastDisclaimerTime;
    /**
     * Raw list whose elements buildItems casts to List<String> of sku ids. Each element becomes
     * one group action.
     */
    public ImmutableList skuGroups;
    /**
     * These three lists stay null until billing data arrives. While any of them is null,
     * buildItems shows only the wait item.
     */
    public List<SkuDetails> skuDetails;
    public List<Purchase> purchases;
    public List<PurchaseHistoryRecord> purchaseHistory;

    /**
     * 0 means no purchase start is recorded. onSaveInstanceState saves the value only when it is
     * non-zero.
     */
    public long purchaseStartedTime = 0L;

    /**
     * buildItems emits whether any sku group exists. onCreate takes the first value that passes
     * its filter, but only when visibilitySent is false.
     */
    public final PublishSubject<Boolean> visibleSubject = PublishSubject.create();
    public boolean visibilitySent = false;
    public String autoSelectSku;
    /**
     * Set just before the disclaimer fragment is shown. It carries this fragment, the click time
     * and the chosen sku.
     */
    public DisclaimerAcceptedAction pendingDisclaimer = null;

    @Override
    public final GuidedActionsStylist onCreateActionsStylist() {
        // Uses ActionPresenter so the FAQ action gets its own view type.
        return new ActionPresenter();
    }

    @Override
    public final void onCreateActions(List<GuidedAction> items, Bundle savedInstanceState) {
        buildItems(items);
    }

    /**
     * Returns the whole introductory span, which is the per-cycle ISO period times the cycle
     * count. For example, "P1M" with 3 cycles gives P3M. It throws if there is no introductory
     * price, and Period.parse throws on a string it can't parse.
     */
    public static Period getIntroductoryPeriod(SkuDetails skuDetails) {
        Objects.requireNonNull(skuDetails.getIntroductoryPrice());

        Period introPeriod = Period.parse(skuDetails.getIntroductoryPricePeriod());
        int introCycles = skuDetails.getIntroductoryPriceCycles();
        // With exactly one cycle the parsed period is returned unchanged. Otherwise every field
        // of the period is multiplied by the number of cycles.
        introPeriod = introPeriod.multipliedBy(introCycles);
        return introPeriod;
    }

    @Override
    public final GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(
                getString(R.string.iptv_billing_title),
                getString(R.string.iptv_billing_desc_subscribe),
                null,
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_settings_support));
    }

    @Override
    public final void onGuidedActionClicked(GuidedAction action) {
        // The id is narrowed to int. The long constants are widened back for each comparison.
        int id = (int) action.getId();
        if (id == ACTION_FAQ) {

            logEvent(UserActionBase.create(
                    getString(R.string.a_billing_category),
                    getString(R.string.a_billing_event_open_subscriptions_faq)));

            final FragmentActivity parent = requireActivity();
            // The FAQ link comes from remote config and opens with a localized title and an
            // analytics screen name.
            final String link = Analytics.remoteConfig().getString("cfg_faq_subscriptions_url");
            final Context appContext = parent.getApplicationContext();
            WebPageLauncher.showWebPage(
                    parent, link,
                    appContext.getString(R.string.iptv_main_faq_title),
                    appContext.getString(R.string.fb_screen_name_faq_subs));
        } else if (id == ACTION_REFRESH) {
            Assertions.checkState(false);

            Observable purchasesUpdate = Analytics.billing().getPurchases(false);
            purchasesUpdate.firstOrError().subscribe(new DispatchingCallbacks(8), new DispatchingCallbacks(9));
        } else if (id == ACTION_MANAGE_SUBSCRIPTIONS) {
            LOG.warn("Can't open subscriptions in play store. Ignore.");
        } else {
            // A click on a group header only expands its sub-actions, so ids 1100..1100+groups-1
            // return here. For example, 1102 with three groups returns. Any other id, including a
            // sku id such as 2100 (2100 − 1100 = 1000 ≥ 3), falls through to the failure.
            if (id >= ACTION_GROUP_BASE) {
                List<?> groups = this.skuGroups;
                Objects.requireNonNull(groups);
                if (id - ACTION_GROUP_BASE < groups.size()) {
                    // group actions only hold sub-actions.
                    return;
                }
            }
            Assertions.fail("Unknown action: %d", id);
        }
    }

    @Override
    public final boolean onSubGuidedActionClicked(GuidedAction action) {
        long selectedSkuId = action.getId();
        // Reverses getSkuId: id 2103 gives index 3. This holds only while skuDetails keeps the
        // order it had when the actions were built; an index outside the list fails the check.
        int idx = (int) (selectedSkuId - ACTION_SKU_BASE);
        Assertions.checkArgument(
                0 <= idx && idx < skuDetails.size(),
                "Unknown sub-action with id %d", selectedSkuId);

        final SkuDetails selectedSku = skuDetails.get(idx);

        final String sku = selectedSku.getSku();
        // The supporter skus come from a semicolon-separated remote config value. A null or empty
        // value gives an empty list, so then no sku counts as a supporter sku. The -1 limit keeps
        // trailing empty entries.
        final String donateSubs = Analytics.remoteConfig().getString("cfg_billing_subs_supporter");
        final ImmutableList supportedBySupporter = StringUtils.isNullOrEmpty(donateSubs)
                ? ImmutableList.of()
                : ImmutableList.copyOf(donateSubs.split(";", -1));
        if (supportedBySupporter.contains(sku)) {

            // A latest purchase with a sku list means an active subscription exists, so the
            // disclaimer is skipped.
            Purchase latest = getLatestPurchase();
            List<String> skus = (latest != null) ? latest.getSkus() : null;
            if (skus != null) {
                LOG.debug("Do not show disclaimer. There is active subscription.");
                startPurchase(sku);
                return true;
            }

            // The disclaimer stays silent for a configured duration after it was last shown.
            // Math.abs also covers a stored time that is later than now. For example, if it was
            // shown 2 hours ago with a 1-day silence, the purchase starts at once.
            final String disclaimerSilent = Analytics.remoteConfig().getString("cfg_supporter_disclaimer_silent");
            final long silenceForMs = ArrayUtils.parseDurationMillis(disclaimerSilent);
            final long now = System.currentTimeMillis();
            final long timePassed = Math.abs(now - (lastDisclaimerTime.isSet() ? lastDisclaimerTime.get() : 0L));

            if (timePassed < silenceForMs) {
                LOG.debug("Do not show disclaimer. Time passed: {}. Silence: {}", new Period(timePassed), disclaimerSilent);
                startPurchase(sku);
                return true;
            }

            // pendingDisclaimer is stored before the fragment is added. The disclaimer gets this
            // fragment as its target.
            pendingDisclaimer = new DisclaimerAcceptedAction(this, now, sku);
            // show disclaimer then.
            FragmentManager fragmentManager = getParentFragmentManager();
            Fragment disclaimer = new SupportDisclaimerFragment();
            disclaimer.setTargetFragment(this, 0);

            // The disclaimer is added over the activity content and put on the back stack, so back
            // removes it. commitAllowingStateLoss commits even after state was saved, at the cost
            // of losing the transaction on restore.
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(android.R.id.content, disclaimer);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            startPurchase(sku);
        }

        // Returning true tells leanback to collapse the sub-action list.
        return true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        // These fields are filled before super.onCreate, so anything it calls can already use
        // them.
        lastDisclaimerTime = Analytics.instance.component.getSetupPrefs().billingDisclaimerLastShown;
        // Saved state takes precedence over the arguments. On first creation requireArguments
        // throws if no arguments were set.
        Bundle arguments = (savedInstanceState != null) ? savedInstanceState : requireArguments();
        purchaseStartedTime = arguments.getLong("arg.purchase_started", 0L);
        visibilitySent = arguments.getBoolean("arg.visibility_sent", false);
        autoSelectSku = arguments.getString("arg.sku");

        super.onCreate(savedInstanceState);

        final BillingManager bmanager = Analytics.billing();
        final Scheduler background = Schedulers.computation();
        // combineLatest emits only after each of the three sources has emitted at least once, and
        // then again on every later update of any of them. The work is subscribed on the
        // computation scheduler, delivered on the main thread and disposed with the lifecycle.
        // Errors go to a logging consumer.
        Observable.combineLatest(bmanager.getSkuDetails(),
                 bmanager.getPurchases(true),
                 bmanager.queryPurchaseHistory().toObservable(),
                 new DispatchingCallback(25))
                .subscribeOn(background)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new BillingStateConsumer(this, 0),
                        new LoggingErrorConsumer(
                                new BillingStateConsumer(this, 1),
                                new BillingStateConsumer(this, 2),
                                "Billing data processing", LOG),
                        Functions.EMPTY_ACTION);

        // Takes at most the first purchase update that passes both filters. cache() makes the two
        // subscriptions below share a single upstream subscription. Errors are ignored through the
        // empty consumers.
        final Maybe skuGroupsInfo = bmanager.purchaseUpdates
                .filter(new CallbackDispatcher(this, 21))
                .filter(new DispatchingCallback(26))
                .firstElement()
                .cache()
                .doFinally(new CallbackRunnable(this, 12))
                .subscribeOn(background);
        // The first consumer gets the value on the background scheduler with no main-thread hop
        // and no lifecycle binding.
        skuGroupsInfo.subscribe(new BillingStateConsumer(this, 3), Functions.emptyConsumer(), Functions.EMPTY_ACTION);

        // The second consumer gets the same cached value on the main thread and is disposed with
        // the lifecycle.
        skuGroupsInfo
                .subscribeOn(background)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new BillingStateConsumer(this, 4), Functions.emptyConsumer(), Functions.EMPTY_ACTION);

        // When the restored state says the event was already sent, no subscription is made.
        if (!visibilitySent) {
            final String subscriptionsVisibleEvent = getString(R.string.fb_billing_subscriptions_visible);

            visibleSubject.filter(new DispatchingCallback(24)).firstElement()
                    .compose(bindToLifecycle())
                    .subscribe(
                            new PurchaseResultConsumer(this, subscriptionsVisibleEvent, 0),
                            Functions.emptyConsumer(), Functions.EMPTY_ACTION);
        }
    }

    /**
     * Fills the action list in a fixed order: the wait item or the sku groups, then the editable
     * action, the FAQ entry and the manage entry. It throws if a sku in a group has no details or
     * is not of type "subs".
     */
    public final void buildItems(List<GuidedAction> actions) {

        Context context = requireContext();

        // Until all three billing lists are non-null, a single info-only wait item takes the place
        // of the groups.
        if (skuDetails == null || purchases == null || purchaseHistory == null) {

            final GuidedAction.Builder waitBuilder = new GuidedAction.Builder(context);
            waitBuilder.title(R.string.iptv_action_please_wait);
            waitBuilder.infoOnly(true);
            actions.add(waitBuilder.build());
        } else {
            Objects.requireNonNull(skuGroups);
            for (int groupIdx = 0, count = skuGroups.size(); groupIdx != count; ++groupIdx) {

                final List<String> group = (List<String>) skuGroups.get(groupIdx);
                final ImmutableList.Builder groupSubActions = ImmutableList.builderWithExpectedSize(group.size());

                for (String sku : group) {

                    final SkuDetails skuDetails = findSkuDetails(sku);
                    Objects.requireNonNull(skuDetails);

                    Assertions.checkArgument("subs".equals(skuDetails.getType()), "Unexpected sku: %s", skuDetails.toString());

                    final Purchase currentPurchase = findPurchase(skuDetails.getSku());
                    // True when no current purchase holds this sku. It later makes the row
                    // enabled, focusable and clickable; otherwise the row is info-only.
                    final boolean wasPurchased = currentPurchase == null;

                    final GuidedAction.Builder builder = new GuidedAction.Builder(requireContext());
                    builder.id(getSkuId(skuDetails));

                    List<PurchaseHistoryRecord> history = this.purchaseHistory;
                    Objects.requireNonNull(history);

                    SpannableString price;
                    String priceUnit;
                    CharSequence asterisk;

                    // When intro-eligible, the title shows the introductory price in the promo
                    // color plus a superscript asterisk. The asterisk matches the one on the
                    // regular-price line in the description.
                    if (!SkuSelector.isIntroductoryPriceEligible(skuDetails, history)) {
                        price = Assertions.toSpannable(skuDetails.getPrice());
                        priceUnit = formatPeriod(skuDetails.getSubscriptionPeriod());
                        asterisk = "";
                    } else {
                        price = Assertions.toSpannable(skuDetails.getIntroductoryPrice());
                        Assertions.applyColor(price, requireContext(), R.color.price_promo);
                        int introCycles = skuDetails.getIntroductoryPriceCycles();
                        priceUnit = skuDetails.getIntroductoryPricePeriod();
                        // One cycle: "P1W" becomes the start-period text, and a parse failure
                        // keeps the raw ISO string. Several cycles: formatPeriod("P1M") gives
                        // "month", followed by the total in parentheses, e.g. P3M formatted
                        // through the start template as "3 months".
                        if (introCycles == 1) {
                            try {
                                priceUnit = formatStartPeriod(Period.parse(priceUnit));
                            } catch (Exception ignored) {
                                LOG.error("Failed to parse subscription period ({}). Use as-is.", priceUnit);
                            }
                        } else {
                            priceUnit =
                                    formatPeriod(priceUnit) +
                                            " (" + formatStartPeriod(getIntroductoryPeriod(skuDetails)) + ")";
                        }

                        SpannableString asteriskSpanned = new SpannableString("*");
                        asteriskSpanned.setSpan(new SuperscriptSpan(), 0, asteriskSpanned.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        asterisk = asteriskSpanned;
                    }

                    CharSequence upgradeSuffix;
                    List<Purchase> all = this.purchases;
                    Objects.requireNonNull(all);

                    // With no purchases at all there is no suffix. A sku that is already owned
                    // gets the "purchased" text. Otherwise the sku is compared with the latest
                    // purchase.
                    if (all.isEmpty()) {
                        upgradeSuffix = "";
                    } else {
                        Purchase cp = findPurchase(skuDetails.getSku());
                        if (cp != null) {
                            upgradeSuffix = getString(R.string.iptv_billing_product_info_purchased);
                        } else {
                            Purchase latest = getLatestPurchase();
                            // Maps the latest purchase's skus to known details and drops skus this
                            // screen doesn't know. products is null when there is no latest
                            // purchase or its sku list is null.
                            List<String> skus = (latest != null) ? latest.getSkus() : null;
                            List<SkuDetails> products;
                            if (skus == null) {
                                products = null;
                            } else {
                                ImmutableList.Builder found = ImmutableList.builderWithExpectedSize(skus.size());
                                for (String productSku : skus) {
                                    SkuDetails product = findSkuDetails(productSku);
                                    if (product != null) {
                                        found.add(product);
                                    }
                                }
                                products = found.build();
                            }
                            if (products != null && products.size() == 1) {
                                SkuDetails other = products.get(0);

                                // compare by sku base name (part before last '_') or by period.
                                String targetSku = skuDetails.getSku();
                                String otherSku = other.getSku();
                                // The base name is the part before the last '_', or the whole sku
                                // when there is none. For example, "premium_month" and
                                // "premium_year" share "premium" and are compared by price micros.
                                // Different bases with an equal subscription period are also
                                // compared by price. Otherwise the result is 0.
                                int targetSep = targetSku.lastIndexOf('_');
                                int otherSep = otherSku.lastIndexOf('_');
                                if (targetSep == -1) {
                                    targetSep = targetSku.length();
                                }
                                String targetBase = targetSku.substring(0, targetSep);
                                if (otherSep == -1) {
                                    otherSep = otherSku.length();
                                }
                                final int res;
                                if (targetBase.equals(otherSku.substring(0, otherSep))) {
                                    res = Long.compare(skuDetails.getPriceAmountMicros(),
                                            other.getPriceAmountMicros());
                                } else if (skuDetails.getSubscriptionPeriod()
                                        .equals(other.getSubscriptionPeriod())) {
                                    res = Long.compare(skuDetails.getPriceAmountMicros(),
                                            other.getPriceAmountMicros());
                                } else {
                                    res = 0;
                                }

                                // Long.compare gives -1 when the target is cheaper (downgrade), 0
                                // when equal or not comparable (replace), and 1 when dearer
                                // (upgrade).
                                if (res == -1) {
                                    // if target sku is downgrade.
                                    upgradeSuffix = getString(R.string.iptv_billing_product_info_price_downgrade_from_old);
                                } else if (res == 0) {
                                    upgradeSuffix = getString(R.string.iptv_billing_product_info_price_replace_old);
                                } else if (res == 1) {
                                    // if target sku is upgrade.
                                    upgradeSuffix = getString(R.string.iptv_billing_product_info_upgrade_from_old);
                                } else {
                                    throw new IllegalArgumentException("Unknown compare result: " + res);
                                }
                            } else {
                                // no single current subscription: treat target sku as the same quality.
                                upgradeSuffix = getString(R.string.iptv_billing_product_info_price_replace_old);
                            }
                        }
                    }

                    // The title reads price, " / ", period text, the asterisk (if intro-eligible)
                    // and the upgrade suffix, in that order.
                    builder.title(new SpannableStringBuilder()
                            .append(price)
                            .append(" / ")
                            .append(priceUnit)
                            .append(asterisk)
                            .append(upgradeSuffix));

                    SpannableStringBuilder descBuilder = new SpannableStringBuilder();

                    boolean addedText = false;
                    // The trial line appears only when this sku has a trial and no history record
                    // uses one up.
                    String freeTrialPeriod = skuDetails.getFreeTrialPeriod();
                    if (!StringUtils.isNullOrEmpty(freeTrialPeriod)) {
                        List<PurchaseHistoryRecord> purchaseHistory = this.purchaseHistory;
                        Objects.requireNonNull(purchaseHistory);
                        List<SkuDetails> allSkus = this.skuDetails;
                        Objects.requireNonNull(allSkus);

                        boolean freeTrialDone = false;
                        // A history sku is ignored when it is unknown here and listed as a
                        // supporter sku, or when it is known and has no free trial. Any other
                        // history sku marks the trial as used and stops the scan. The supporter
                        // list is re-read from remote config for each unknown sku.
                        find_loop:
                        for (PurchaseHistoryRecord record : purchaseHistory) {
                            for (String alreadyPurchased : record.getSkus()) {

                                SkuDetails alreadyPurchasedSku = null;
                                for (SkuDetails skud : allSkus) {
                                    if (alreadyPurchased.equals(skud.getSku())) {
                                        alreadyPurchasedSku = skud;
                                        break;
                                    }
                                }

                                if (alreadyPurchasedSku == null) {
                                    final String donateSubs = Analytics.remoteConfig().getString("cfg_billing_subs_supporter");
                                    final ImmutableList supportedBySupporter = StringUtils.isNullOrEmpty(donateSubs)
                                            ? ImmutableList.of()
                                            : ImmutableList.copyOf(donateSubs.split(";", -1));

                                    if (supportedBySupporter.contains(alreadyPurchased)) {
                                        // ignore as supporter subs.
                                        continue;
                                    }
                                } else {
                                    // sku without free trial.
                                    if (StringUtils.isNullOrEmpty(alreadyPurchasedSku.getFreeTrialPeriod())) {
                                        continue;
                                    }
                                }

                                // found something that should not make free trial appeared.
                                freeTrialDone = true;
                                break find_loop;
                            }
                        }

                        if (!freeTrialDone) {
                            // Appends "<free trial text>: <start-period text>". If the trial
                            // period can't be parsed, the raw ISO string is shown.
                            descBuilder.append(Assertions.toSpannable(getString(R.string.iptv_billing_product_info_free_trial)))
                                    .append(Assertions.toSpannable(": "));

                            String trialPeriod = skuDetails.getFreeTrialPeriod();
                            try {
                                Period parsed = Period.parse(trialPeriod);
                                trialPeriod = formatStartPeriod(parsed);
                            } catch (Exception ignored) {
                                LOG.error("Failed to parse subscription period ({}). Use as-is.", trialPeriod);
                            }

                            descBuilder.append(trialPeriod);
                            descBuilder.append("");
                            addedText = true;
                        }
                    }

                    // The regular-price line starts on a new line only when trial text was added
                    // before it. It repeats the superscript asterisk from the title.
                    if (SkuSelector.isIntroductoryPriceEligible(skuDetails, purchaseHistory)) {
                        // regular price.
                        descBuilder
                                .append(addedText ? "\n" : "")
                                .append(Assertions.toSpannable(getString(R.string.iptv_billing_product_info_regular_price)));

                        SpannableString asteriskSpanned = new SpannableString("*");
                        asteriskSpanned.setSpan(new SuperscriptSpan(), 0, asteriskSpanned.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                        descBuilder
                                .append(asteriskSpanned)
                                .append(Assertions.toSpannable(": "))
                                .append(skuDetails.getPrice())
                                .append(" / ")
                                .append(formatPeriod(skuDetails.getSubscriptionPeriod()))
                                .append(" ");

                        // The regular price starts when the intro span ends: it counts from this
                        // sku's purchase time if owned, or from now. For example, now plus P3M
                        // gives a date three months ahead.
                        Purchase purchase = findPurchase(skuDetails.getSku());
                        DateTime now = new DateTime();
                        DateTime startIn = (purchase != null)
                                ? new DateTime(purchase.getPurchaseTime())
                                : now;

                        // shift the start by the introductory period.
                        Period introPeriod = getIntroductoryPeriod(skuDetails);
                        // Adds each non-zero field of the intro period with the start's
                        // chronology, so month and year lengths follow the calendar. A new
                        // DateTime is built only if the millis changed.
                        Chronology chronology = startIn.getChronology();
                        long startMillis = startIn.getMillis();
                        int size = introPeriod.size();
                        for (int i = 0; i < size; i++) {
                            long value = introPeriod.getValue(i);
                            if (value != 0L) {
                                startMillis = introPeriod.getFieldType(i).getField(chronology).add(startMillis, value);
                            }
                        }
                        if (startMillis != startIn.getMillis()) {
                            startIn = new DateTime(startMillis, startIn.getChronology());
                        }

                        // The start date is shown relative to now through the start-from template.
                        descBuilder.append(getString(R.string.iptv_billing_product_info_regular_start_from,
                                Assertions.formatRelativeDate(
                                        new Instant(startIn.getMillis()).getMillis(),
                                        new Instant(now.getMillis()).getMillis())));
                    }

                    builder.description(descBuilder);
                    builder.multilineDescription(true);
                    // An already purchased sku becomes a disabled, unfocusable, info-only row.
                    // Only rows without a purchase can be clicked.
                    builder.enabled(wasPurchased);
                    builder.hasNext(wasPurchased);
                    builder.focusable(wasPurchased);
                    builder.infoOnly(!wasPurchased);

                    groupSubActions.add(builder.build());

                    skuDetails.getFreeTrialPeriod();
                    skuDetails.getIntroductoryPrice();
                }

                final ImmutableList subActions = groupSubActions.build();
                // Each sku in a group yields one sub-action, so only an empty group gets no group
                // action.
                if (!subActions.isEmpty()) {
                    Assertions.verify(!group.isEmpty());
                    final SkuDetails skuDetails = findSkuDetails(group.get(0));
                    Objects.requireNonNull(skuDetails);

                    final Context overridenContext = requireContext();
                    String title = skuDetails.getTitle();
                    // The group title comes from the first sku: the trimmed single capture group
                    // of TITLE_PATTERN. With no match, or an empty capture, the full sku title is
                    // used.
                    Matcher matcher = SkuSelector.TITLE_PATTERN.matcher(title);
                    String simpleTitle;
                    if (matcher.matches() && matcher.groupCount() == 1) {
                        String captured = matcher.group(1);
                        Objects.requireNonNull(captured);
                        simpleTitle = captured.trim();
                        if (simpleTitle.isEmpty()) {
                            simpleTitle = skuDetails.getTitle();
                        }
                    } else {
                        simpleTitle = skuDetails.getTitle();
                    }

                    // Lists.transform returns a lazy view, so the mapping runs again on each
                    // access. The loop stops at the first intro-eligible sku.
                    final List<SkuDetails> groupSkuDetailses = Lists.transform(group, new CallbackDispatcher(this, 1));
                    List<PurchaseHistoryRecord> history = this.purchaseHistory;
                    Objects.requireNonNull(history);
                    boolean wasTrialAvailable = false;
                    for (SkuDetails groupSku : groupSkuDetailses) {
                        if (SkuSelector.isIntroductoryPriceEligible(groupSku, history)) {
                            wasTrialAvailable = true;
                            break;
                        }
                    }

                    // The decorated title is told whether any sku in the group is intro-eligible.
                    CharSequence pp = Assertions.decorateTitle(overridenContext, simpleTitle, wasTrialAvailable);
                    String description = skuDetails.getDescription();

                    final GuidedAction.Builder builder = new GuidedAction.Builder(requireContext());
                    // The group id is 1100 + group index. The description is taken from the
                    // group's first sku.
                    builder.id(ACTION_GROUP_BASE + groupIdx);
                    builder.title(pp);
                    builder.description(description);
                    builder.multilineDescription(true);
                    builder.subActions(subActions);
                    actions.add(builder.build());
                }
            }

            // Emits on every build with data. The value is true when skuGroups is non-empty, even
            // if every group added no action.
            visibleSubject.onNext(!skuGroups.isEmpty());

        }

        // These entries are added whether or not billing data has arrived.
        actions.add(createEditableAction());

        final GuidedAction.Builder faqBuilder = new GuidedAction.Builder(context);
        faqBuilder.id(ACTION_FAQ);
        faqBuilder.title(R.string.iptv_billing_action_subscriptions_faq_title);
        faqBuilder.multilineDescription(true);
        faqBuilder.description(R.string.iptv_billing_action_subscriptions_faq_desc);
        faqBuilder.hasNext(true);
        actions.add(faqBuilder.build());

        final GuidedAction.Builder manageBuilder = new GuidedAction.Builder(context);
        manageBuilder.id(ACTION_MANAGE_SUBSCRIPTIONS);
        manageBuilder.title(R.string.iptv_billing_action_manage_subs_title);
        manageBuilder.multilineDescription(true);
        // The manage entry is info-only and unfocusable, so it only displays the subscriptions URL
        // and can't be clicked.
        manageBuilder.description(getString(R.string.iptv_billing_action_manage_subs_desc, SUBSCRIPTIONS_URL.toString()));
        manageBuilder.hasNext(false);
        manageBuilder.focusable(false);
        manageBuilder.infoOnly(true);
        actions.add(manageBuilder.build());
    }

    /** Same as buildItems. */
    public final void buildActions(List<GuidedAction> actions) {
        buildItems(actions);
    }

    /** Same as getSkuId. */
    public final long getSkuActionId(SkuDetails details) {
        return getSkuId(details);
    }

    /**
     * Maps a sku to 2100 + its index in skuDetails, found by indexOf. A sku that is absent fails
     * the check. onSubGuidedActionClicked reverses this mapping.
     */
    public final long getSkuId(SkuDetails details) {
        Objects.requireNonNull(skuDetails);
        final int idx = skuDetails.indexOf(details);
        Assertions.checkArgument(idx != -1, "Unknown sku: %s", details.getSku());
        return ACTION_SKU_BASE + idx;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Only values that differ from their defaults are saved. onCreate reads a missing key back
        // as 0, false or null.
        long started = purchaseStartedTime;
        if (started != 0L) {
            outState.putLong("arg.purchase_started", started);
        }
        if (visibilitySent) {
            outState.putBoolean("arg.visibility_sent", true);
        }
        if (!StringUtils.isNullOrEmpty(autoSelectSku)) {
            outState.putString("arg.sku", autoSelectSku);
        }
        super.onSaveInstanceState(outState);
    }

    // captures the leading number of a formatted period, if any.
    public static final Pattern LEADING_NUMBER_PATTERN = Pattern.compile("^(\\d*).*");

    /**
     * Converts an ISO period to words without a leading "1", e.g. "P1M" gives "month". An
     * unparsable string is logged and returned unchanged.
     */
    public static String formatPeriod(String isoPeriod) {
        try {
            Period parsed = Period.parse(isoPeriod);
            return formatPeriodText(parsed);
        } catch (Exception ignored) {
            LOG.error("Failed to parse subscription period ({}). Use as-is.", isoPeriod);
        }

        return isoPeriod;
    }

    /**
     * Uses Joda's word-based format in the default locale. A leading number equal to 1 is dropped,
     * so "1 month" becomes "month" and "1 year and 2 months" becomes "year and 2 months". Numbers
     * such as 3 or 12 are kept.
     */
    public static String formatPeriodText(Period period) {
        String source = PeriodFormat.wordBased(
                Locale.getDefault()).print(period);

        Matcher matcher = LEADING_NUMBER_PATTERN.matcher(source);
        if (matcher.matches() && matcher.groupCount() >= 1) {
            String numbers = matcher.group(1);
            if (!StringUtils.isNullOrEmpty(numbers) && Integer.parseInt(numbers) == 1) {
                // drop a leading "1".
                source = source.substring(numbers.length()).trim();
            }
        }

        return source;
    }

    public final String formatStartPeriod(Period period) {
        Context appContext = requireContext();

        final int startPeriodTemplateId;
        // The "_w_" template is used only when the weeks are positive and the months, days and
        // years are zero. Any other period uses the generic template.
        if (period.getMonths() == 0 && period.getWeeks() > 0
                && period.getDays() == 0 && period.getYears() == 0) {
            startPeriodTemplateId = R.string.iptv_billing_product_info_start_w_period;
        } else {
            startPeriodTemplateId = R.string.iptv_billing_product_info_start_period;
        }

        // The template receives the word-formatted period. For example, P2W becomes "2 weeks" in
        // the week template.
        return appContext.getString(startPeriodTemplateId, formatPeriodText(period));
    }

    /**
     * Returns the purchase with the greatest purchase time. Because of >=, the last one in list
     * order wins a tie. It returns null for an empty list and requires purchases to be non-null.
     */
    public final Purchase getLatestPurchase() {
        Objects.requireNonNull(purchases);

        Purchase latest = null;
        for (Purchase purchase : purchases) {
            if (latest == null || purchase.getPurchaseTime() >= latest.getPurchaseTime()) {
                latest = purchase;
            }
        }
        return latest;
    }

    /**
     * Returns null while skuDetails is not loaded or when no sku matches. forId must be non-null.
     */
    public final SkuDetails findSkuDetails(String forId) {
        if (skuDetails != null) {
            for (SkuDetails cur : skuDetails) {
                if (forId.equals(cur.getSku())) {
                    return cur;
                }
            }
        }

        return null;
    }

    /**
     * Returns the first purchase whose sku list contains the id, or null if there is none or
     * purchases is not loaded.
     */
    public final Purchase findPurchase(String forId) {
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                for (String sku : purchase.getSkus()) {
                    if (sku.equals(forId)) {
                        return purchase;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Buys a sku, replacing the latest purchase if there is one. It throws NullPointerException
     * with the sku in the message when the sku has no details.
     */
    public final void startPurchase(String sku) {

        final BillingManager bmanager = Analytics.billing();

        Purchase toReplace = getLatestPurchase();

        SkuDetails details = findSkuDetails(sku);
        if (details == null) {
            throw new NullPointerException(String.format("No details for sku %s", sku));
        }

        // The event flags an upgrade whenever any current purchase exists, whichever sku it holds.
        boolean upgrade = toReplace != null;
        logEvent(new PurchaseStarted(Objects.requireNonNull(findSkuDetails(sku)), upgrade));

        FcmManager fcmManager = Analytics.instance.component.getFcmManager();
        Single fcmSubscription = Single.fromCallable(new TokenSteps(fcmManager, 4)).subscribeOn(Schedulers.io());
        Completable fcmTask = fcmSubscription.flatMapCompletable(new RxStepMapper(17));

        final FragmentActivity parent = requireActivity();
        // Without a purchase, or with a null token, a plain billing flow launches. Otherwise the
        // old purchase token goes with the flow for replacement.
        final String token = (toReplace != null) ? toReplace.getPurchaseToken() : null;
        final Completable launchFlow;
        if (token == null) {
            launchFlow = bmanager.billingClient.launchBillingFlow(parent, details);
        } else {
            launchFlow = bmanager.billingClient.launchBillingFlow(parent, details, token);
        }

        Completable refresh = bmanager.observeConnected().doOnComplete(new ActionRunnable(1, details, token));
        Completable launch = launchFlow
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new CacheCleanupTask(3))
                .compose(new DispatchingCallbacks(2));

        // andThen runs the steps in order: the FCM step on io, then the wait for the connection,
        // then the launch on the main thread. A step starts only after the previous one completes,
        // and an error skips the rest. Nothing runs until the subscribe below, and the result
        // arrives on the main thread.
        Completable purchaseFlow =
                fcmTask.andThen(refresh.andThen(launch))
                .observeOn(AndroidSchedulers.mainThread());
        // Completion and error each go to their own consumer, and both get the sku.
        purchaseFlow.subscribe(
                new ActionRunnable(8, this, sku),
                new PurchaseResultConsumer(this, sku, 1));
    }
}
