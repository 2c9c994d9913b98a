package by.rennelor.iptv4atv.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.leanback.widget.Action;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.TitleView$a;
import androidx.leanback.widget.TitleViewAdapter;

import app.account.model.AbstractUserAccountView;
import app.account.model.Entitlement;
import app.account.model.Subscription;

import app.analytics.Analytics;

import app.appcheck.DispatchAdapter;

import app.billing.ui.FragmentCloseClickListener;

import checks.Assertions;

import app.epg.pipeline.RxStepMapper;

import app.events.CustomEvent;

import app.files.FunctionDispatcher;

import app.tracing.Traces;

import app.settings.UserAccountPrefs;

import app.rx.TimeoutWrapper;

import app.tracing.PerfTracer;

import app.tvinput.SwitchingCallback;

import app.tvinput.tasks.DispatchingCallback;

import app.ui.callbacks.ResultCallbacks;
import app.ui.callbacks.UserAccountUpdater;

import bi.y;

import by.rennelor.iptv4atv.ui.BaseFragment;
import by.rennelor.iptv4atv.ui.FullscreenMessageFragment;
import by.rennelor.iptv4atv.ui.billing.BillingActivity;
import by.rennelor.soltedor.R;

import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import mh.b0_2;
import mh.c0_2;
import mh.n_2;
import mh.u_2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import work.impl.MiscUtils;

import zh.a0_2;
import zh.d0_2;
import zh.s_2;
import zh.w0_2;
import zh.x_2;

/**
 * Shows account entitlements and subscriptions. Their sub-actions toggle an entitlement locally or
 * open billing to restore or unlock it.
 */
public class UserAccountFragment extends BaseFragment {

  public static final Logger log = LoggerFactory.getLogger("UserAccountFragment");

  public static final long noSubscriptionsActionId = 101;
  public static final long subReviewActionId = 102;
  public UserAccountPrefs entitlementStore;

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

  public BillingState billingState;

  /**
   * These stay empty until the first account update. Sub-action ids carry an index into them.
   */
  public ImmutableList restorableSubs = ImmutableList.of();
  public ImmutableList skuList = ImmutableList.of();

  /**
   * Kept under "arg.billing.visibility_sent" in onSaveInstanceState, so recreating the fragment
   * does not log the visibility event again.
   */
  public boolean billingVisibilitySent = false;

  public final ni.b_2<Boolean> billingVisibleSubject = new ni.b_2<>();
  public final EntitlementConfig entitlementConfig = new EntitlementConfig();

  @Override
  public final void onCreateActions(ArrayList actions, Bundle savedInstanceState) {
    Context context = j0();
    // Placeholder row shown while the account loads.
    GuidedAction.Builder builder = new GuidedAction.Builder(context);
    builder.n(R.string.iptv_settings_account_loading_action);
    builder.g(false);
    builder.k(true);
    builder.h(false);
    actions.add(builder.o());
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    // A recreated fragment reads its saved state, and a fresh one reads i0().
    Bundle state = savedInstanceState != null ? savedInstanceState : i0();

    entitlementStore = Analytics.instance.component.entitlementPrefs();
    billingVisibilitySent = state.getBoolean("arg.billing.visibility_sent", false);

    super.onCreate(savedInstanceState);

    s_2 firestoreSwitch = Analytics.config().observe("ks_firestore");
    RxStepMapper firestoreMapper = new RxStepMapper(6);
    d0_2 firestoreChanges = new d0_2<>(firestoreSwitch, firestoreMapper);
    c0_2 currentAccount = Analytics.instance.component.accounts().current();
    TimeUnit unit = TimeUnit.SECONDS;
    b0_2 computation = mi.a_2.b;
    y accountWithTimeout = currentAccount.o(10L, unit, computation);
    bi.d accountSingle = new bi.d<>(accountWithTimeout, firestoreChanges);
    RxStepMapper accountMapper = new RxStepMapper(4);
    u_2 accounts = new yh.e_2<>(accountSingle, accountMapper);
    PerfTracer.Trace trace = Analytics.perf().newTrace(R.string.fb_perf_user_acc_listen);
    Traces.Transformer traceTransformer = new Traces.Transformer<>(trace, null);
    // account, sku details and purchase history are combined into a billing state
    u_2 combined = u_2.h(
        accounts.k(new FunctionDispatcher(0, trace, traceTransformer)).k(new TimeoutWrapper(unit, computation)),
        Analytics.billing().skuDetails().k(new TimeoutWrapper(unit, computation)),
        Analytics.billing().purchaseHistory().o(10L, unit, computation).s(),
        new ResultCallbacks(0));
    DispatchAdapter stateMapper = new DispatchAdapter(18);
    u_2 updates = new w0_2<>(combined, stateMapper)
        .n()
        .I(mi.a_2.c)
        .z(nh.b_2.a())
        .k(o());
    UserAccountUpdater onUpdate = new UserAccountUpdater(this, 0);
    UserAccountUpdater onError = new UserAccountUpdater(this, 1);
    sh.a_2.h_2 emptyAction = sh.a_2.c;
    sh.a_2.i_2 missingErrorHandler = sh.a_2.d_3;
    updates.F(onUpdate, onError, emptyAction);

    // Subscribed only while the event has not been logged yet. billingVisibleSubject gets TRUE
    // from createEntitlementAction whenever billing is offered for an expired entitlement.
    if (!billingVisibilitySent) {
      String billingEntrySent = C(R.string.fb_billing_entry_point_visible);
      String billingEntrySentScreen = C(R.string.fb_billing_entry_point_visible_screen);
      DispatchingCallback visibleFilter = new DispatchingCallback(29);
      a0_2 visibleOnly = new a0_2<>(billingVisibleSubject, visibleFilter);
      n_2 firstVisible = new x_2<>(visibleOnly).f(o());
      SwitchingCallback onVisible = new SwitchingCallback(2, this, billingEntrySentScreen, billingEntrySent);
      firstVisible.d(new xh.c_2<>(onVisible, missingErrorHandler, emptyAction));
    }
  }

  @Override
  public final GuidanceStylist.Guidance onCreateGuidance() {
    return new GuidanceStylist.Guidance(
        C(R.string.iptv_settings_account_title),
        null,
        C(R.string.iptv_settings_landing_title),
        a0.a_2.getDrawable(j0(), R.drawable.ic_settings_account));

  }

  @Override
  public final void onGuidedActionClicked(GuidedAction action) {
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
    // Sub-action ids hold a row index in the low bits plus one flag. 0x100 means subscription
    // restore and indexes restorableSubs. 0x400 means disable, 0x800 restore and 0x1000 unlock,
    // and these index skuList. 0x200 marks the main entitlement row. XOR strips the flag, for
    // example 0x403 ^ 0x400 = 3. This holds only while indices stay below 0x100. Flags are tested
    // in this order, and the first set bit wins.
    if ((id & 0x100L) == 0x100L) {
      // restore subscription
      final String sku = ((Subscription) restorableSubs.get((int) (id ^ 0x100L))).getSku();
      logBillingOpened(R.string.fb_billing_open_from_user_acc_sub_restore, sku);
      openBilling(sku);

    } else {
      if ((id & 0x400L) == 0x400L) {
        // disable entitlement
        final String entitlement = (String) skuList.get((int) (id ^ 0x400L));
        boolean disabled = action.d();

        log.info("Entitlement {} was {}", entitlement, (disabled) ? "disabled" : "enabled");
        // The toggle is persisted per entitlement id.
        entitlementStore.entitlementDisabled(entitlement).set(disabled);

        final int pos = skuList.indexOf(entitlement);
        boolean found = (pos != -1);
        Assertions.check("Failed to find matching entitlement: ".concat(entitlement), found);

        // The main row is found by its index OR 0x200. Its icon and description are refreshed, and
        // enabled is passed as true because only valid entitlements get this toggle.
        Action entAction = u0(pos | 0x200);
        entAction.c = a0.a_2.getDrawable(j0(), entitlementIconIndex(entitlement, true, disabled));
        entAction.e = entitlementDescription(
            (Entitlement) billingState.account.getEntitlements().get(entitlement), disabled);

        z0(v0(entAction.b));

        {
          Bundle fbEvent = new Bundle(2);
          fbEvent.putString(C(R.string.fb_entitlement_disable_ent_id_param), entitlement);
          fbEvent.putLong(C(R.string.fb_entitlement_disable_is_disabled_param), disabled ? 1 : 0);
          fbLog(new CustomEvent(fbEvent, C(R.string.fb_entitlement_disable)));
        }
        // Returning false keeps the sub-action list expanded after the toggle. Every other branch
        // returns true, which collapses it.
        return false;
      }

      if ((id & 0x800L) == 0x800L) {
        // restore entitlement
        logBillingOpened(R.string.fb_billing_open_from_user_acc_ent_restore,
            (String) skuList.get((int) (id ^ 0x800L)));
        openBilling(null);

      } else {
        if ((id & 0x1000L) != 0x1000L) {
          // Any id without a known flag bit fails here.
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

  public final GuidedAction createEntitlementAction(String entitlement, Entitlement entitlementDetails, int subIndex) {
    final Context context = j0();
    // Enabled means the expiry is in the future. Null details mean the entitlement was never held.
    final boolean enabled = entitlementDetails != null && entitlementDetails.getExpiryTimeMillis() > System.currentTimeMillis();
    final boolean disabled = (Boolean) Analytics.instance.component.entitlementPrefs().entitlementDisabled(entitlement).get();
    final ActionStyle actionStyle = (ActionStyle) entitlementConfig.styleMap.get(entitlement);
    // Without a style entry, the raw entitlement id is shown as the label.
    final String label = actionStyle != null ? context.getString(actionStyle.descriptionRes) : entitlement;
    final int iconIndex = entitlementIconIndex(entitlement, enabled, disabled);
    final ImmutableList subActions;
    if (enabled) {
      // entitlement is valid
      GuidedAction.Builder subBuilder = new GuidedAction.Builder(context);
      subBuilder.b = subIndex | 0x400;
      subBuilder.n(R.string.iptv_settings_account_entitlement_disable_title);
      subBuilder.c(disabled);
      subBuilder.b(-1);
      subActions = ImmutableList.Y(subBuilder.o());
    } else if (!billingState.skuDetails.isEmpty()) {
      // entitlement is expired and billing is available
      final boolean willRestore = entitlementDetails != null;
      GuidedAction.Builder subBuilder = new GuidedAction.Builder(context);
      // Restore is offered when the entitlement existed before, and unlock when it never did.
      subBuilder.b = (willRestore ? 0x800 : 0x1000) | subIndex;
      subBuilder.n(willRestore
          ? R.string.iptv_settings_account_entitlement_restore_title
          : R.string.iptv_settings_account_entitlement_unlock_title);
      subBuilder.i(true);
      subActions = ImmutableList.Y(subBuilder.o());
      billingVisibleSubject.c(Boolean.TRUE);
    } else {
      // entitlement is expired and no billing is available
      subActions = null;
    }

    GuidedAction.Builder builder = new GuidedAction.Builder(context);
    builder.b = subIndex | 0x200;
    builder.c = label;
    builder.h(true);
    builder.l(true);
    builder.e = entitlementDescription(entitlementDetails, disabled);
    builder.j(iconIndex);
    builder.m = subActions;
    builder.k(subActions == null);
    return builder.o();
  }

  /**
   * Null details give the "get" text. A future expiry gives the active text, wrapped in the
   * disabled text when the user turned it off. Otherwise the ended text is shown.
   */
  public final String entitlementDescription(Entitlement entitlementDetails, boolean disabled) {
    if (entitlementDetails == null) {
      return C(R.string.iptv_settings_account_entitlement_get_desc);
    } else {
      long expirationMillis = entitlementDetails.getExpiryTimeMillis();
      long currentMillis = System.currentTimeMillis();
      String datePrompt = Assertions.formatDate(expirationMillis, currentMillis);
      if (expirationMillis > currentMillis) {
        String active = D(R.string.iptv_settings_account_entitlement_active_desc, datePrompt);
        return (disabled)
            ? D(R.string.iptv_settings_account_entitlement_active_disabled_desc, active)
            : active;

      } else {
        return D(R.string.iptv_settings_account_entitlement_ended_desc, datePrompt);
      }
    }
  }

  public final int entitlementIconIndex(String entitlement, boolean enabled, boolean disabled) {
    // State codes: 0 is valid and on, 1 is valid but turned off by the user, 2 is not valid,
    // whatever the disabled flag says. These must match the iconIds order in ActionStyle.
    final int stateCode = (enabled && !disabled) ? 0 : enabled ? 1 : 2;
    EntitlementConfig config = entitlementConfig;
    // Entitlements without a style entry fall back to defaultStyle for icons.
    ActionStyle style = (ActionStyle) config.styleMap.getOrDefault(entitlement, config.defaultStyle);
    Objects.requireNonNull(style);
    return style.iconIds[stateCode];
  }

  public final void openBilling(String sku) {
    // The sku is only logged and put in the intent when non-empty.
    final String afterfix = TextUtils.isEmpty(sku) ? "" : MiscUtils.concatStrings(" for ", sku);
    log.debug("Opening billing{}", afterfix);

    Context context = j0();
    Intent intent = new Intent(context, BillingActivity.class);
    if (!TextUtils.isEmpty(sku)) {
      intent.putExtra("sku", sku);
    }

    p0(intent);
  }

  public final void logBillingOpened(int fromStr, String sku) {
    Bundle params = new Bundle(2);
    params.putString(C(R.string.fb_billing_subscription_opened_from_param), C(fromStr));
    if (!TextUtils.isEmpty(sku)) {
      params.putString("item_id", sku);
    }

    fbLog(new CustomEvent(params, C(R.string.fb_billing_subscriptions_open)));
  }

  @Override
  public final void onSaveInstanceState(Bundle outState) {
    outState.putBoolean("arg.billing.visibility_sent", billingVisibilitySent);
    super.onSaveInstanceState(outState);
  }

  public static final class ActionStyle {
    public final int[] iconIds;
    public final int descriptionRes;

    public ActionStyle(int enabledDrawable, int disabledDrawable, int expiredDrawable, int descriptionRes) {
      // The order enabled, disabled, expired is indexed by stateCode in entitlementIconIndex.
      iconIds = new int[]{enabledDrawable, disabledDrawable, expiredDrawable};
      this.descriptionRes = descriptionRes;
    }
  }

  public static final class EntitlementConfig {
    public final ImmutableMap styleMap;

    public final ActionStyle defaultStyle;

    EntitlementConfig() {
      this.styleMap = ImmutableMap.i(
          "autoUpdate",
          new ActionStyle(
              R.drawable.ic_settings_action_autoupdate,
              R.drawable.ic_settings_action_autoupdate_disabled,
              R.drawable.ic_settings_action_autoupdate_expired,
              R.string.iptv_settings_entitlement_auto_update_title)
      );

      // In this class the default's descriptionRes of 0 is never read, because labels come only
      // from styleMap entries.
      defaultStyle = new ActionStyle(
          R.drawable.ic_settings_action_entitlement,
          R.drawable.ic_settings_action_entitlement_disabled,
          R.drawable.ic_settings_action_entitlement_expired, 0);
    }
  }

  public static class ErrorFragment extends FullscreenMessageFragment {

    public static final int defaultMessageId = 0;

    @Override
    public final void updateContent() {
      String title = (String) (this.f0 = B().getString(R.string.app_name));
      TitleViewAdapter titleViewAdapter = this.h0;
      if (titleViewAdapter != null) {
        ((TitleView$a) titleViewAdapter).this$0.setTitle(title);
      }

      // The message string resource id comes from the "arg.message.str.id" argument.
      this.message = C(i0().getInt("arg.message.str.id"));
      bindMessage();

      this.translucentBackground = false;
      applyBackground();
      bindMessage();

      this.icon = a0.a_2.getDrawable(j0(), R.drawable.ic_action_warning);
      bindIcon();

      this.buttonText = C(R.string.iptv_fullscreen_message_btn_ok);
      bindButton();

      this.buttonClickListener = new FragmentCloseClickListener(this, 3);
      bindButton();
    }
  }
}
