/*
 * Shows the user's account entitlements as a leanback guided step and opens billing from it.
 * onCreate waits for changes to the "ks_firestore" remote config value, then fetches the current
 * user with a 10 second timeout and maps it to a stream of accounts. That stream is combined with
 * SKU details and purchase history, and each distinct result is delivered on the main thread to an
 * updater holding this fragment. createEntitlementAction builds one row per entitlement, and its
 * sub-actions encode their kind in bit flags and a list index in the low bits.
 * onSubGuidedActionClicked decodes those ids against restorableSubs and skuList, so both lists
 * must match the rows on screen.
 */
package by.rennelor.iptv4atv.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import app.account.model.AbstractUserAccountView;
import app.account.model.Entitlement;
import app.account.model.Subscription;

import analytics.Analytics;

import app.appcheck.DispatchAdapter;

import app.billing.ui.FragmentCloseClickListener;

import checks.Assertions;

import app.epg.pipeline.RxStepMapper;

import app.events.CustomEvent;

import app.files.FunctionDispatcher;

import app.tracing.Traces;

import app.settings.UserAccountPrefs;

import app.rx.TimeoutWrapper;

import perf.PerfTracer;

import app.tvinput.SwitchingCallback;

import app.tvinput.tasks.DispatchingCallback;

import app.ui.callbacks.ResultCallbacks;
import app.ui.callbacks.UserAccountUpdater;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.PublishSubject;

import by.rennelor.iptv4atv.ui.BaseFragment;
import by.rennelor.iptv4atv.ui.FullscreenMessageFragment;
import by.rennelor.iptv4atv.ui.billing.BillingActivity;
import by.rennelor.soltedor.R;

import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;


import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import work.impl.MiscUtils;


public class UserAccountFragment extends BaseFragment {

  public static final Logger log = LoggerFactory.getLogger("UserAccountFragment");

  /**
   * Row ids for the "no subscriptions" and "review subscription" buttons. Both are handled in
   * onGuidedActionClicked by opening billing with no SKU.
   */
  public static final long noSubscriptionsActionId = 101;
  public static final long subReviewActionId = 102;
  /**
   * Preference store holding each entitlement's user-set disabled flag, assigned in onCreate.
   */
  public UserAccountPrefs entitlementStore;

  /**
   * Immutable snapshot of the account, the available SKU details by key and the purchase history.
   * createEntitlementAction and the disable toggle read it.
   */
  public static final class BillingState {
    public final AbstractUserAccountView account;
    public final Map<String, SkuDetails> skuDetails;
    public final List<PurchaseHistoryRecord> purchaseHistory;

    public BillingState(
        AbstractUserAccountView account,
        ImmutableMap skuDetails,
        List purchaseHistory) {
      this.account = account;
      this.skuDetails = skuDetails;
      this.purchaseHistory = purchaseHistory;
    }
  }

  /**
   * Must be non-null before createEntitlementAction runs or a disable toggle is clicked, since
   * both dereference it.
   */
  public BillingState billingState;

  /**
   * Indexed by the low bits of 0x100 sub-action ids; skuList is indexed by the low bits of 0x400,
   * 0x800 and 0x1000 ids.
   */
  public ImmutableList restorableSubs = ImmutableList.of();
  public ImmutableList skuList = ImmutableList.of();

  /**
   * Saved and restored under "arg.billing.visibility_sent"; while true, onCreate skips listening
   * for the billing-visible signal.
   */
  public boolean billingVisibilitySent = false;

  /**
   * createEntitlementAction emits true here each time it offers a restore or unlock sub-action.
   */
  public final PublishSubject<Boolean> billingVisibleSubject = PublishSubject.create();
  public final EntitlementConfig entitlementConfig = new EntitlementConfig();

  /**
   * Adds a single placeholder row that is disabled, info only and not focusable.
   */
  @Override
  public final void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
    Context context = requireContext();
    GuidedAction.Builder builder = new GuidedAction.Builder(context);
    builder.title(R.string.iptv_settings_account_loading_action);
    builder.enabled(false);
    builder.infoOnly(true);
    builder.focusable(false);
    actions.add(builder.build());
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    // A recreated fragment reads its saved state, and a fresh one reads its arguments.
    Bundle state = savedInstanceState != null ? savedInstanceState : requireArguments();

    entitlementStore = Analytics.instance.component.getUserAccountPrefs();
    billingVisibilitySent = state.getBoolean("arg.billing.visibility_sent", false);

    super.onCreate(savedInstanceState);

    Observable firestoreSwitch = Analytics.remoteConfig().observeStored("ks_firestore");
    FunctionDispatcher firestoreMapper = new FunctionDispatcher(6);
    Completable firestoreChanges = firestoreSwitch.flatMapCompletable(firestoreMapper);
    Single currentAccount = Analytics.instance.component.getAuthManager().currentUserStream();
    TimeUnit unit = TimeUnit.SECONDS;
    Scheduler computation = Schedulers.computation();
    Single accountWithTimeout = currentAccount.timeout(10L, unit, computation);
    // delaySubscription holds off the user lookup until the completable from the remote config
    // stream completes.
    Single accountSingle = accountWithTimeout.delaySubscription(firestoreChanges);
    FunctionDispatcher accountMapper = new FunctionDispatcher(4);
    Observable accounts = accountSingle.flatMapObservable(accountMapper);
    PerfTracer.PerfTrace trace = Analytics.perfTracer().newTrace(R.string.fb_perf_user_acc_listen);
    Traces.TraceSingleObserver traceTransformer = new Traces.TraceSingleObserver<>(trace, null);
    // account, sku details and purchase history are combined into a billing state
    Observable combined = Observable.combineLatest(
        accounts.compose(new DispatchAdapter(0, trace, traceTransformer)).compose(new TimeoutWrapper(unit, computation)),
        Analytics.billing().getSkuDetails().compose(new TimeoutWrapper(unit, computation)),
        Analytics.billing().queryPurchaseHistory().timeout(10L, unit, computation).toObservable(),
        new ResultCallbacks(0));
    RxStepMapper stateMapper = new RxStepMapper(18);
    // distinctUntilChanged drops a mapped state equal to the last one, so the updater isn't called
    // again for the same data.
    Observable updates = combined.map(stateMapper)
        .distinctUntilChanged()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .compose(bindToLifecycle());
    UserAccountUpdater onUpdate = new UserAccountUpdater(this, 0);
    UserAccountUpdater onError = new UserAccountUpdater(this, 1);
    io.reactivex.rxjava3.functions.Action emptyAction = Functions.EMPTY_ACTION;
    Consumer<Throwable> missingErrorHandler = Functions.emptyConsumer();
    // Updates and errors both go to UserAccountUpdater instances on this fragment, built with
    // modes 0 and 1.
    updates.subscribe(onUpdate, onError, emptyAction);

    if (!billingVisibilitySent) {
      String billingEntrySent = getString(R.string.fb_billing_entry_point_visible);
      String billingEntrySentScreen = getString(R.string.fb_billing_entry_point_visible_screen);
      DispatchingCallback visibleFilter = new DispatchingCallback(29);
      Observable visibleOnly = billingVisibleSubject.filter(visibleFilter);
      // Only the first true value is taken, and the lifecycle binding drops it if the fragment is
      // destroyed first. Errors on this stream are ignored by the empty consumer.
      Maybe firstVisible = visibleOnly.firstElement().compose(bindToLifecycle());
      SwitchingCallback onVisible = new SwitchingCallback(2, this, billingEntrySentScreen, billingEntrySent);
      firstVisible.subscribe(onVisible, missingErrorHandler, emptyAction);
    }
  }

  @Override
  public final GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
    return new GuidanceStylist.Guidance(
        getString(R.string.iptv_settings_account_title),
        null,
        getString(R.string.iptv_settings_landing_title),
        ContextCompat.getDrawable(requireContext(), R.drawable.ic_settings_account));

  }

  @Override
  public final void onGuidedActionClicked(GuidedAction action) {
    // Both buttons log where billing was opened from before launching it, so each entry point is
    // reported separately.
    if (action.getId() == noSubscriptionsActionId) {
      logBillingOpened(R.string.fb_billing_open_from_user_acc_no_subs, null);
      openBilling(null);

    } else if (action.getId() == subReviewActionId) {
      logBillingOpened(R.string.fb_billing_open_from_user_acc_sub_review, null);
      openBilling(null);
    }
  }

  @Override
  public final boolean onSubGuidedActionClicked(GuidedAction action) {
    long id = action.getId();
    // Flags are tested in a fixed order: 0x100, then 0x400, 0x800, and finally 0x1000. XOR with
    // the flag leaves the list index, for example 0x403 ^ 0x400 = 3. Indexes must stay below 0x100
    // so they never set a flag bit.
    if ((id & 0x100L) == 0x100L) {
      // restore subscription
      final String sku = ((Subscription) restorableSubs.get((int) (id ^ 0x100L))).getSku();
      logBillingOpened(R.string.fb_billing_open_from_user_acc_sub_restore, sku);
      openBilling(sku);

    } else {
      if ((id & 0x400L) == 0x400L) {
        // disable entitlement
        final String entitlement = (String) skuList.get((int) (id ^ 0x400L));
        // The checkbox state after the click is the new disabled value, and it is written to the
        // preference store straight away.
        boolean disabled = action.isChecked();

        log.info("Entitlement {} was {}", entitlement, (disabled) ? "disabled" : "enabled");
        entitlementStore.entitlementDisabled(entitlement).set(disabled);

        final int pos = skuList.indexOf(entitlement);
        boolean found = (pos != -1);
        // The entitlement row's id is its skuList position ORed with 0x200, so the row built for
        // this entitlement must have used that position as its subIndex.
        Assertions.check("Failed to find matching entitlement: ".concat(entitlement), found);

        Action entAction = findActionById(pos | 0x200);
        // enabled is passed as true because the disable toggle exists only on rows whose
        // entitlement is still valid.
        entAction.setIcon(ContextCompat.getDrawable(requireContext(), entitlementIconIndex(entitlement, true, disabled)));
        entAction.setLabel2(entitlementDescription(
            (Entitlement) billingState.account.getEntitlements().get(entitlement), disabled));

        notifyActionChanged(findActionPositionById(entAction.getId()));

        {
          Bundle fbEvent = new Bundle(2);
          fbEvent.putString(getString(R.string.fb_entitlement_disable_ent_id_param), entitlement);
          fbEvent.putLong(getString(R.string.fb_entitlement_disable_is_disabled_param), disabled ? 1 : 0);
          fbLog(new CustomEvent(fbEvent, getString(R.string.fb_entitlement_disable)));
        }
        // Returning false keeps the sub-action list open after the checkbox toggles; the other
        // branches return true, which collapses it and opens billing.
        return false;
      }

      if ((id & 0x800L) == 0x800L) {
        // restore entitlement
        logBillingOpened(R.string.fb_billing_open_from_user_acc_ent_restore,
            (String) skuList.get((int) (id ^ 0x800L)));
        openBilling(null);

      } else {
        if ((id & 0x1000L) != 0x1000L) {
          // Any id matching none of the four flags reaches the assertion here.
          Assertions.fail("Unknown sub action: %d", id);
          throw null;
        }
        // unlock entitlement
        logBillingOpened(R.string.fb_billing_open_from_user_acc_ent_unlock,
            (String) skuList.get((int) (id ^ 0x1000L)));
        openBilling(null);
      }
    }

    return true;
  }

  /**
   * A row is enabled when its details exist and its expiry is still in the future. Enabled rows
   * get a disable checkbox. Expired or missing ones get a restore sub-action when details exist,
   * or an unlock sub-action when they don't, but only if SKU details are non-empty. With no SKU
   * details they get no sub-action and the row becomes info only.
   */
  public final GuidedAction createEntitlementAction(String entitlement, Entitlement entitlementDetails, int subIndex) {
    final Context context = requireContext();
    final boolean enabled = entitlementDetails != null && entitlementDetails.getExpiryTimeMillis() > System.currentTimeMillis();
    final boolean disabled = (Boolean) Analytics.instance.component.getUserAccountPrefs().entitlementDisabled(entitlement).get();
    final ActionStyle actionStyle = (ActionStyle) entitlementConfig.styleMap.get(entitlement);
    // Entitlements with no entry in styleMap use their raw key as the label; defaultStyle is used
    // only for icons.
    final String label = actionStyle != null ? context.getString(actionStyle.descriptionRes) : entitlement;
    final int iconIndex = entitlementIconIndex(entitlement, enabled, disabled);
    final ImmutableList subActions;
    if (enabled) {
      // entitlement is valid
      GuidedAction.Builder subBuilder = new GuidedAction.Builder(context);
      subBuilder.id(subIndex | 0x400);
      subBuilder.title(R.string.iptv_settings_account_entitlement_disable_title);
      subBuilder.checked(disabled);
      // A check set id of -1 makes the sub-action a checkbox rather than a radio button.
      subBuilder.checkSetId(-1);
      subActions = ImmutableList.of(subBuilder.build());
    } else if (!billingState.skuDetails.isEmpty()) {
      // entitlement is expired and billing is available
      final boolean willRestore = entitlementDetails != null;
      GuidedAction.Builder subBuilder = new GuidedAction.Builder(context);
      subBuilder.id((willRestore ? 0x800 : 0x1000) | subIndex);
      subBuilder.title(willRestore
          ? R.string.iptv_settings_account_entitlement_restore_title
          : R.string.iptv_settings_account_entitlement_unlock_title);
      subBuilder.hasNext(true);
      subActions = ImmutableList.of(subBuilder.build());
      // Signals that a billing entry point is now visible, which onCreate listens for.
      billingVisibleSubject.onNext(Boolean.TRUE);
    } else {
      // entitlement is expired and no billing is available
      subActions = null;
    }

    GuidedAction.Builder builder = new GuidedAction.Builder(context);
    builder.id(subIndex | 0x200);
    builder.title(label);
    builder.focusable(true);
    builder.multilineDescription(true);
    builder.description(entitlementDescription(entitlementDetails, disabled));
    builder.icon(iconIndex);
    builder.subActions(subActions);
    builder.infoOnly(subActions == null);
    return builder.build();
  }

  /**
   * Returns the "get" text when details are null. Otherwise it returns the active text when expiry
   * is in the future, or the ended text when expiry is now or past. The active text is wrapped in
   * the disabled text when disabled is true. The formatted date is built from both the expiry and
   * the current time.
   */
  public final String entitlementDescription(Entitlement entitlementDetails, boolean disabled) {
    if (entitlementDetails == null) {
      return getString(R.string.iptv_settings_account_entitlement_get_desc);
    } else {
      long expirationMillis = entitlementDetails.getExpiryTimeMillis();
      long currentMillis = System.currentTimeMillis();
      String datePrompt = Assertions.formatDate(expirationMillis, currentMillis);
      if (expirationMillis > currentMillis) {
        String active = getString(R.string.iptv_settings_account_entitlement_active_desc, datePrompt);
        return (disabled)
            ? getString(R.string.iptv_settings_account_entitlement_active_disabled_desc, active)
            : active;

      } else {
        return getString(R.string.iptv_settings_account_entitlement_ended_desc, datePrompt);
      }
    }
  }

  public final int entitlementIconIndex(String entitlement, boolean enabled, boolean disabled) {
    // stateCode is 0 for enabled and not disabled, 1 for enabled but disabled, and 2 for anything
    // not enabled. For example, enabled=false and disabled=true gives 2, the expired icon.
    final int stateCode = (enabled && !disabled) ? 0 : enabled ? 1 : 2;
    EntitlementConfig config = entitlementConfig;
    ActionStyle style = (ActionStyle) config.styleMap.getOrDefault(entitlement, config.defaultStyle);
    Objects.requireNonNull(style);
    return style.iconIds[stateCode];
  }

  public final void openBilling(String sku) {
    // The suffix only adds the SKU to the debug log line; an empty or null SKU gives "".
    final String afterfix = TextUtils.isEmpty(sku) ? "" : MiscUtils.concatStrings(" for ", sku);
    log.debug("Opening billing{}", afterfix);

    Context context = requireContext();
    Intent intent = new Intent(context, BillingActivity.class);
    // The SKU extra is added only when non-empty, so callers passing null open billing without a
    // preselected item.
    if (!TextUtils.isEmpty(sku)) {
      intent.putExtra("sku", sku);
    }

    startActivity(intent);
  }

  public final void logBillingOpened(int fromStr, String sku) {
    Bundle params = new Bundle(2);
    params.putString(getString(R.string.fb_billing_subscription_opened_from_param), getString(fromStr));
    if (!TextUtils.isEmpty(sku)) {
      // item_id is added only for a non-empty SKU, the same rule openBilling uses.
      params.putString("item_id", sku);
    }

    fbLog(new CustomEvent(params, getString(R.string.fb_billing_subscriptions_open)));
  }

  @Override
  public final void onSaveInstanceState(Bundle outState) {
    // Saved before super so onCreate can restore it when the fragment is recreated.
    outState.putBoolean("arg.billing.visibility_sent", billingVisibilitySent);
    super.onSaveInstanceState(outState);
  }

  public static final class ActionStyle {
    public final int[] iconIds;
    public final int descriptionRes;

    public ActionStyle(int enabledDrawable, int disabledDrawable, int expiredDrawable, int descriptionRes) {
      // Icon order is enabled, disabled, expired, matching stateCode 0, 1 and 2 in
      // entitlementIconIndex.
      iconIds = new int[]{enabledDrawable, disabledDrawable, expiredDrawable};
      this.descriptionRes = descriptionRes;
    }
  }

  public static final class EntitlementConfig {
    public final ImmutableMap styleMap;

    public final ActionStyle defaultStyle;

    EntitlementConfig() {
      // Only "autoUpdate" has its own icons and label.
      this.styleMap = ImmutableMap.of(
          "autoUpdate",
          new ActionStyle(
              R.drawable.ic_settings_action_autoupdate,
              R.drawable.ic_settings_action_autoupdate_disabled,
              R.drawable.ic_settings_action_autoupdate_expired,
              R.string.iptv_settings_entitlement_auto_update_title)
      );

      // The 0 description is never read, because labels come only from styleMap entries.
      defaultStyle = new ActionStyle(
          R.drawable.ic_settings_action_entitlement,
          R.drawable.ic_settings_action_entitlement_disabled,
          R.drawable.ic_settings_action_entitlement_expired, 0);
    }
  }

  public static class ErrorFragment extends FullscreenMessageFragment {

    public static final int defaultMessageId = 0;

    /**
     * Each field is set and then its bind method called, so the view reflects the value. The
     * arguments must carry a string resource id under "arg.message.str.id".
     */
    @Override
    public final void updateContent() {
      String title = getResources().getString(R.string.app_name);
      setTitle(title);

      this.message = getString(requireArguments().getInt("arg.message.str.id"));
      bindMessage();

      this.translucentBackground = false;
      applyBackground();
      bindMessage();

      this.icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_action_warning);
      bindIcon();

      this.buttonText = getString(R.string.iptv_fullscreen_message_btn_ok);
      bindButton();

      this.buttonClickListener = new FragmentCloseClickListener(this, 3);
      bindButton();
    }
  }
}
