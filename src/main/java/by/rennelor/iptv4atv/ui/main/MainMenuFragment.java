/*
 * Builds the leanback main menu and routes each click by action id to a child guided step, another
 * activity, a web page or an external app. Two fields hold state: the setup availability and
 * whether the Live Channels app is installed. onCreate sets the install flag before
 * super.onCreate, where a guided step fragment builds its actions, so the Live Channels title can
 * depend on it. onCreate then subscribes to billing data and to the setup availability check, and
 * each hands its results to a MainMenuUpdater. The channels entry starts disabled, and clicking it
 * asserts that setup is available unless a warning screen is pushed instead.
 */
package by.rennelor.iptv4atv.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;

import analytics.Analytics;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import billing.BillingManager;

import by.rennelor.io.AssetsProvider;
import by.rennelor.iptv4atv.ui.BaseFragment;
import by.rennelor.iptv4atv.ui.WarningFragment;
import by.rennelor.iptv4atv.ui.settings.SettingsLandingFragment;
import by.rennelor.iptv4atv.ui.setup.SetupGatewayActivity;
import by.rennelor.soltedor.R;

import app.ui.callbacks.MainMenuUpdater;

import app.error.ErrorMessage;

import app.events.UserActionBase;

import app.util.ExternalAppUtils;

import app.install.WarningFragmentsFactory;

import java.util.List;

import app.rx.LoggingErrorConsumerFactory;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.internal.functions.Functions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.tvinput.tasks.DispatchingCallback;

import app.toast.ToastUtils;

import checks.Assertions;

import app.web.WebPageLauncher;

public class MainMenuFragment extends BaseFragment {

    public static final Logger LOG = LoggerFactory.getLogger("MainMenuFragment");
    /** The logger the menu's callbacks write to; the same as LOG. */
    public static final Logger LOG3 = LOG;

    /**
     * These ids are matched in onGuidedActionClicked and again in ActionPresenter to pick view
     * types. Renumbering or adding one means updating both places.
     */
    public static final long ACTION_CHANNELS = 101L;
    public static final long ACTION_SETTINGS = 102L;
    public static final long ACTION_ACCOUNT = 103L;
    public static final long ACTION_REPORT_PROBLEM = 104L;
    public static final long ACTION_WHATS_NEW = 105L;
    public static final long ACTION_FAQ = 106L;
    public static final long ACTION_LIVE_CHANNELS = 107L;
    public static final long ACTION_OPEN_SOURCE = 108L;
    public static final long ACTION_PRIVACY_POLICY = 109L;

    /**
     * Read from arguments or saved state in onCreate and saved again in onSaveInstanceState. It
     * may be null, and the channels click asserts that it is both non-null and available.
     */
    public SetupGatewayActivity.SetupAvailability setupAvailability;
    /**
     * Set only in onCreate. It picks the Live Channels title in onCreateActions and decides
     * whether the click launches the app or opens the Play Store page.
     */
    public boolean liveChannelsInstalled;

    @Override
    public final void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        Context ctx = requireContext();

        // Starts disabled, and no code in this class enables it.
        actions.add(new GuidedAction.Builder(ctx)
                .id(ACTION_CHANNELS)
                .title(R.string.iptv_main_channels_action_title)
                .description(R.string.iptv_main_channels_action_description)
                .multilineDescription(true)
                .hasNext(true)
                .enabled(false)
                .build());

        actions.add(new GuidedAction.Builder(ctx)
                .id(ACTION_SETTINGS)
                .title(R.string.iptv_main_settings_action_title)
                .description(R.string.iptv_main_settings_action_desc)
                .multilineDescription(true)
                .hasNext(true)
                .build());

        Context context = requireContext();
        actions.add(new GuidedAction.Builder(ctx)
                .id(ACTION_ACCOUNT)
                .title(Assertions.decorateTitle(context,
                        context.getString(R.string.iptv_main_account_action_title), false))
                .description(R.string.iptv_main_account_action_desc)
                .multilineDescription(true)
                .hasNext(true)
                .build());

        // Heading for the help group. It is info-only, unfocusable and built without an id, so
        // onGuidedActionClicked has no branch for it.
        actions.add(new GuidedAction.Builder(ctx)
                .title(R.string.iptv_main_get_help_title)
                .enabled(false)
                .infoOnly(true)
                .focusable(false)
                .build());

        actions.add(new GuidedAction.Builder(ctx)
                .id(ACTION_REPORT_PROBLEM)
                .title(R.string.iptv_main_report_problem_action_title)
                .hasNext(true)
                .build());

        // The version text is a fixed literal passed as the format argument of the description
        // string.
        actions.add(new GuidedAction.Builder(ctx)
                .id(ACTION_WHATS_NEW)
                .title(R.string.iptv_main_whats_new_title)
                .multilineDescription(true)
                .description(getString(R.string.iptv_main_whats_new_version_desc, "0.5.4.0 (2787)"))
                .hasNext(true)
                .build());

        actions.add(new GuidedAction.Builder(ctx)
                .id(ACTION_FAQ)
                .title(R.string.iptv_main_faq_title)
                .hasNext(true)
                .build());

        // Both title templates take the Live Channels app name as their argument; only the
        // template changes with liveChannelsInstalled.
        String liveChannelTitle =
                liveChannelsInstalled
                        ? getString(R.string.iptv_main_live_channels_open_title,
                        getString(R.string.iptv_live_channels_name))
                        : getString(R.string.iptv_main_live_channels_in_play_store_title,
                        getString(R.string.iptv_live_channels_name));

        actions.add(new GuidedAction.Builder(ctx)
                .id(ACTION_LIVE_CHANNELS)
                .title(liveChannelTitle)
                .description(R.string.iptv_main_live_channels_desc)
                .multilineDescription(true)
                .hasNext(true)
                .build());

        actions.add(new GuidedAction.Builder(ctx)
                .id(ACTION_OPEN_SOURCE)
                .title(R.string.iptv_main_opensource_action_title)
                .hasNext(true)
                .build());

        actions.add(new GuidedAction.Builder(ctx)
                .id(ACTION_PRIVACY_POLICY)
                .title(R.string.iptv_main_privacy_policy_action_title)
                .hasNext(true)
                .build());
    }

    @NonNull
    @Override
    public final GuidedActionsStylist onCreateActionsStylist() {
        // Supplies the stylist that gives the help and report entries their own view types.
        return new ActionPresenter();
    }

    @NonNull
    @Override
    public final GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        // The arguments are title, an empty description, breadcrumb and icon, in the order the
        // Guidance constructor takes them.
        return new GuidanceStylist.Guidance(
                getString(R.string.iptv_main_landing_title),
                "",
                getString(R.string.iptv_input_label),
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_main_menu));
    }

    @Override
    public final void onGuidedActionClicked(@NonNull GuidedAction action) {
        // Dispatches by comparing the id against each constant, so an id with no matching branch
        // reaches Assertions.fail at the end.
        final long actionId = action.getId();
        if (actionId == ACTION_CHANNELS) {
            // The warning, if there is one, is pushed instead of starting the setup activity.
            WarningFragment warn = WarningFragmentsFactory.createWarningFragment(requireContext());
            if (warn != null) {
                GuidedStepSupportFragment.add(getParentFragmentManager(), warn);
                return;
            }
            // Reached only when no warning was pushed. One check covers both a null
            // setupAvailability and one that reports it is not available.
            Assertions.assertState("Setup is not available",
                    setupAvailability != null && setupAvailability.isAvailable());

            Intent intent = new Intent(Analytics.context(), SetupGatewayActivity.class);
            // Passes along the same object the assertion just checked.
            intent.putExtra("by.rennelor.soltedor.setup_availability", setupAvailability);
            startActivity(intent);

        } else if (actionId == ACTION_SETTINGS) {
            GuidedStepSupportFragment.add(getParentFragmentManager(), new SettingsLandingFragment());

        } else if (actionId == ACTION_ACCOUNT) {
            GuidedStepSupportFragment.add(getParentFragmentManager(), new UserAccountFragment());

        } else if (actionId == ACTION_REPORT_PROBLEM) {
            // Each help and report branch logs a user action under the main category before it
            // opens anything.
            logUserAction(UserActionBase.create(
                    getString(R.string.a_main_category),
                    getString(R.string.a_main_event_report_problem)));
            GuidedStepSupportFragment.add(getParentFragmentManager(), new SendBugReportFragment());

        } else if (actionId == ACTION_FAQ) {
            logUserAction(UserActionBase.create(
                    getString(R.string.a_main_category),
                    getString(R.string.a_main_event_open_faq)));

            FragmentActivity activity = requireActivity();
            // The FAQ address comes from remote config rather than a constant. The title and
            // screen-name strings are read through the application context.
            String url = Analytics.remoteConfig().getString("cfg_faq_url");
            Context applicationContext = activity.getApplicationContext();
            WebPageLauncher.open(activity, url,
                    applicationContext.getString(R.string.iptv_main_faq_title),
                    applicationContext.getString(R.string.fb_screen_name_faq));

        } else if (actionId == ACTION_WHATS_NEW) {
            logUserAction(UserActionBase.create(
                    getString(R.string.a_main_category),
                    getString(R.string.a_main_event_open_whats_new)));
            WebPageLauncher.openWhatsNew(requireActivity());

        } else if (actionId == ACTION_LIVE_CHANNELS) {
            logUserAction(UserActionBase.create(
                    getString(R.string.a_main_category),
                    getString(R.string.a_main_event_open_live_channels)));
            Context context = requireContext();
            // The try wraps both branches. A missing activity for the explicit component, which
            // throws ActivityNotFoundException, or a failed Play Store launch is logged, shown as
            // an error toast and reported, instead of crashing the menu.
            try {
                if (liveChannelsInstalled) {
                    Intent intent = new Intent();
                    // An explicit component in the Live Channels package. It is used only when
                    // hasTvMainActivity reported it as present in onCreate.
                    intent.setClassName("com.google.android.tv", "com.android.tv.MainActivity");
                    context.startActivity(intent);
                } else {
                    WebPageLauncher.openLiveChannelsInPlayStore(requireActivity());
                }
            } catch (Exception e) {
                LOG.error("Failed to open Live Channels\n", e);
                ToastUtils.showError(context, ErrorMessage.from(e).format(context));
                Analytics.hub().notifyError(e);
            }

        } else if (actionId == ACTION_OPEN_SOURCE) {
            logUserAction(UserActionBase.create(
                    getString(R.string.a_main_category),
                    getString(R.string.a_main_event_open_source_licenses)));
            Context context = requireContext();
            String title = context.getString(R.string.iptv_main_opensource_action_title);
            try {
                // licenses.html is a bundled asset reached through a URI from AssetsProvider. On
                // failure the toast names the page title with the no-url text, and the exception
                // goes only to the error hub.
                ExternalAppUtils.openHtml(context, AssetsProvider.getUri(context, "licenses.html"), title);
            } catch (Exception e) {
                ToastUtils.show(context,
                        context.getString(R.string.iptv_main_error_failed_to_open_page, title,
                                context.getString(R.string.iptv_main_error_failed_to_open_page_no_url)));
                Analytics.hub().notifyError(e);
            }

        } else if (actionId == ACTION_PRIVACY_POLICY) {
            logUserAction(UserActionBase.create(
                    getString(R.string.a_main_category),
                    getString(R.string.a_main_event_open_privacy_policy)));

            FragmentActivity activity = requireActivity();
            // Like the FAQ branch, the privacy policy address is read from remote config on each
            // click.
            String url = Analytics.remoteConfig().getString("cfg_privacy_policy_url");
            Context applicationContext = activity.getApplicationContext();
            WebPageLauncher.open(activity, url,
                    applicationContext.getString(R.string.iptv_main_privacy_policy_action_title),
                    applicationContext.getString(R.string.fb_screen_name_privacy_policy));

        } else {
            // Catches any id not matched above, including one added to onCreateActions without a
            // branch here.
            Assertions.fail("Unknown action: %d", actionId);
        }
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        // by default use arguments
        Bundle argsOrState = (savedInstanceState != null ? savedInstanceState : requireArguments());

        // On recreation the saved state replaces the arguments. getParcelable returns null when
        // the key is absent, and requireArguments throws if there is neither saved state nor
        // arguments.
        setupAvailability = argsOrState.getParcelable("arg.setup_availability");

        if (setupAvailability != null) {
            LOG.debug("Restored with {}", setupAvailability);
        }

        // Computed before super.onCreate, which is where a guided step fragment calls
        // onCreateActions, so the Live Channels title uses this value.
        liveChannelsInstalled = ExternalAppUtils.hasTvMainActivity(requireContext());
        LOG.debug("Live Channels App is {}", liveChannelsInstalled ? "installed" : "not installed");
        super.onCreate(savedInstanceState);

        // distinctUntilChanged drops a combined result equal to the previous one, so
        // MainMenuUpdater sees only changes. The subscription is tied to the fragment through
        // bindToLifecycle().
        BillingManager billing = Analytics.billing();
        // Combines SKU details, purchases and the offers stream, delivering on the thread from
        // AndroidSchedulers.mainThread(). Errors are only logged and never shown to the user.
        Observable.combineLatest(billing.getSkuDetails(), billing.getPurchases(false), billing.getOffers().observe(),
                        new DispatchingCallback(28))
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new MainMenuUpdater(this, 1),
                        LoggingErrorConsumerFactory.create(LOG, "Billing for offers", null),
                        Functions.EMPTY_ACTION);

        // The availability result reaches a second MainMenuUpdater on the main thread. Errors are
        // only logged, and no completion handler is passed.
        SetupGatewayActivity.checkSetupAvailability().observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new MainMenuUpdater(this, 0),
                        LoggingErrorConsumerFactory.create(LOG, "Setup availability", null));
    }

    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        // Written under the key that onCreate reads, so the value round-trips. A null is stored if the
        // check has not finished yet.
        outState.putParcelable("arg.setup_availability", setupAvailability);
        super.onSaveInstanceState(outState);
    }
}
