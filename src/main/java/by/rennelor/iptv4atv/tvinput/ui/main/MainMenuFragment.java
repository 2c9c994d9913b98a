/*
 * Builds the main landing menu and routes its clicks. The menu has a channels entry (or a warning
 * when setup cannot run), settings, account, a help heading and help and info entries. Clicks open
 * other fragments or web pages, and most help entries also post analytics events. onCreate takes
 * the input id from saved state or arguments and subscribes to billing data. When that data
 * arrives, the account title is rebuilt depending on whether an offer applies, and a user property
 * is logged. O() gives the help entries their own layouts by mapping action ids to view types and
 * view types to layouts.
 */
package by.rennelor.iptv4atv.tvinput.ui.main;

import android.content.Context;
import android.os.Bundle;

import by.rennelor.iptv4atv.R;
import by.rennelor.iptv4atv.tvinput.ui.BaseFragment;
import by.rennelor.iptv4atv.tvinput.ui.settings.SettingsLandingFragment;

import c.n.a.c_2;
import c.n.d.i_2;
import c.n.d.j_2;
import c.n.d.o_2;
import c.z.q4;

import com.google.firebase.inappmessaging.FirebaseInAppMessaging;

import common.core.analytics.events.ActionEvent;
import common.core.analytics.events.UserPropertyEvent;
import common.core.billing.BillingManager;
import common.core.billing.BillingOffers;
import common.core.injection.Injection;
import common.core.iptv.tvinput.ui.ChannelsScreenProvider;
import common.core.iptv.tvinput.ui.TvInputIds;
import common.core.iptv.tvinput.ui.web.WebPages;
import common.core.reactive.handlers.ErrorHandlers;
import common.core.util.Assert;
import common.core.util.BuildInfo;

import i.d.k0.g_2;
import i.d.q0.b_2;
import i.d.t;

import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainMenuFragment extends BaseFragment {

    public static final Logger logger = LoggerFactory.getLogger("MainMenuFragment");

    public TvInputIds.TvInputId tvInputId = null;

    /**
     * Report-problem maps to the help layout and the four reading entries map to the web-view
     * layout; everything else goes to the superclass. Example: ACTION_READ_FAQ (1005) gives view
     * type 101, which gives guidedactions_openinwebview_item.
     */
    @Override
    public o_2 O() {
        return new o_2() {
            @Override
            public int a(j_2 action) {
                switch ((int) action.a) {
                    case ACTION_REPORT_PROBLEM:
                        return VIEW_TYPE_HELP_ACTION;

                    case ACTION_READ_WHATS_NEW:
                    case ACTION_READ_FAQ:
                    case ACTION_READ_OPEN_SOURCE:
                    case ACTION_READ_PRIVACY_POLICY:
                        return VIEW_TYPE_OPEN_IN_WEB_VIEW;

                    default:
                        return super.a(action);
                }
            }

            @Override
            public int a(int viewType) {
                switch (viewType) {
                    case VIEW_TYPE_OPEN_IN_WEB_VIEW:
                        return R.layout.guidedactions_openinwebview_item;

                    case VIEW_TYPE_HELP_ACTION:
                        return R.layout.guidedactions_help_actions_item;

                    default:
                        return super.a(viewType);
                }
            }
        };
    }

    @Override
    public i_2.a_2 a(Bundle savedInstanceState) {
        return new i_2.a_2(getString(R.string.iptv_main_landing_title),
                                               "",
                                               getString(R.string.iptv_input_label),
                                               requireContext().getDrawable(R.drawable.ic_menu_main));
    }

    /**
     * The order of these appends is the menu order. The channels slot is either the
     * ACTION_CHANNELS entry or, when isSetupSupported fails, an entry with no id that carries the
     * need-setup description and a warning icon.
     */
    @Override
    public void a(List<j_2> actions, Bundle savedInstanceState) {
        Context context = requireContext();

        if (ChannelsFragment.isSetupSupported(tvInputId)) {
            j_2.a_2 channel = new j_2.a_2(context);
            channel.b = ACTION_CHANNELS;
            channel.d(R.string.iptv_main_channels_action_title);
            channel.b(R.string.iptv_main_channels_action_description);
            channel.e(true);
            actions.add(channel.b());
        } else {
            logger.debug("No inputId provided. Show warning");
            j_2.a_2 warning = new j_2.a_2(context);
            warning.d(R.string.iptv_main_channels_action_title);
            warning.e = getString(R.string.iptv_main_channels_need_setup_desc, q4.a(context));
            warning.g(true);
            warning.f(true);
            warning.d(false);
            warning.c(R.drawable.ic_action_warning);
            actions.add(warning.b());
        }

        j_2.a_2 settings = new j_2.a_2(context);
        settings.b = ACTION_PREFERENCES;
        settings.d(R.string.iptv_main_settings_action_title);
        settings.b(R.string.iptv_main_settings_action_desc);
        settings.g(true);
        settings.e(true);
        actions.add(settings.b());

        j_2.a_2 account = new j_2.a_2(context);
        account.b = ACTION_ACCOUNT;
        // The title is computed with false at first. onCreate's billing callback recomputes it
        // with the real offer flag once the data arrives.
        account.c_5 = q4.a(requireContext(), R.string.iptv_main_account_action_title, false);
        account.b(R.string.iptv_main_account_action_desc);
        account.g(true);
        account.e(true);
        actions.add(account.b());

        // Help heading with no id, so b() has no case for it.
        j_2.a_2 help = new j_2.a_2(context);
        help.d(R.string.iptv_main_get_help_title);
        help.c(false);
        help.f(true);
        help.d(false);
        actions.add(help.b());

        j_2.a_2 reportProblem = new j_2.a_2(context);
        reportProblem.b = ACTION_REPORT_PROBLEM;
        reportProblem.d(R.string.iptv_main_report_problem_action_title);
        reportProblem.e(true);
        actions.add(reportProblem.b());

        j_2.a_2 whatsNew = new j_2.a_2(context);
        whatsNew.b = ACTION_READ_WHATS_NEW;
        whatsNew.d(R.string.iptv_main_whats_new_title);
        whatsNew.g(true);
        // The description embeds BuildInfo.versionName in the what's-new string.
        whatsNew.e = getString(R.string.iptv_main_whats_new_version_desc, BuildInfo.versionName);
        whatsNew.e(true);
        actions.add(whatsNew.b());

        j_2.a_2 faq = new j_2.a_2(context);
        faq.b = ACTION_READ_FAQ;
        faq.d(R.string.iptv_main_faq_title);
        faq.e(true);
        actions.add(faq.b());

        j_2.a_2 openSource = new j_2.a_2(context);
        openSource.b = ACTION_READ_OPEN_SOURCE;
        openSource.d(R.string.iptv_main_opensource_action_title);
        openSource.e(true);
        actions.add(openSource.b());

        j_2.a_2 privacyPolicy = new j_2.a_2(context);
        privacyPolicy.b = ACTION_READ_PRIVACY_POLICY;
        privacyPolicy.d(R.string.iptv_main_privacy_policy_action_title);
        privacyPolicy.e(true);
        actions.add(privacyPolicy.b());

    }

    /**
     * Each id opens a screen or page. Help and info clicks first post an ActionEvent, but only
     * when the events field is set.
     */
    @Override
    public void b(j_2 action) {
        int actionId = (int) action.a;
        switch (actionId) {
            case ACTION_CHANNELS: {
                c.l.a.i_2 fragmentManager = requireFragmentManager();
                // A custom fragment from ChannelsScreenProvider takes priority. Otherwise a
                // ChannelsFragment is built and gets arguments only when an id is known.
                c_2 replacement = ChannelsScreenProvider.createCustomFragment(requireContext());
                if (replacement == null) {
                    TvInputIds.TvInputId inputId = this.tvInputId;
                    Assert.check(ChannelsFragment.isSetupSupported(inputId));
                    ChannelsFragment fragment = new ChannelsFragment();
                    if (inputId != null) {
                        Bundle arguments = new Bundle(2);
                        arguments.putParcelable("arg.tv_input_id", inputId);
                        fragment.setArguments(arguments);
                    }
                    replacement = fragment;
                }

                c_2.a(fragmentManager, replacement);
                break;
            }
            case ACTION_PREFERENCES:
                c_2.a(requireFragmentManager(), new SettingsLandingFragment());
                break;
            case ACTION_ACCOUNT:
                c_2.a(requireFragmentManager(), new UserAccountFragment());
                break;
            case ACTION_REPORT_PROBLEM: {
                ActionEvent event = ActionEvent.create(
                        getString(R.string.a_main_category),
                        getString(R.string.a_main_event_report_problem));
                b_2<Object> events = this.events;
                if (events != null) {
                    events.a(event);
                }
                c_2.a(requireFragmentManager(), new SendBugReportFragment());
                break;
            }
            case ACTION_READ_WHATS_NEW: {
                ActionEvent event = ActionEvent.create(
                        getString(R.string.a_main_category),
                        getString(R.string.a_main_event_open_whats_new));
                b_2<Object> events = this.events;
                if (events != null) {
                    events.a(event);
                }
                WebPages.openWhatsNew(requireActivity());
                break;
            }
            case ACTION_READ_FAQ: {
                ActionEvent event = ActionEvent.create(
                        getString(R.string.a_main_category),
                        getString(R.string.a_main_event_open_faq));
                b_2<Object> events = this.events;
                if (events != null) {
                    events.a(event);
                }
                WebPages.openFaq(requireActivity());
                break;
            }
            case ACTION_READ_OPEN_SOURCE: {
                ActionEvent event = ActionEvent.create(
                        getString(R.string.a_main_category),
                        getString(R.string.a_main_event_open_source_licenses));
                b_2<Object> events = this.events;
                if (events != null) {
                    events.a(event);
                }
                WebPages.openLicenses(requireContext());
                break;
            }
            case ACTION_READ_PRIVACY_POLICY: {
                ActionEvent event = ActionEvent.create(
                        getString(R.string.a_main_category),
                        getString(R.string.a_main_event_open_privacy_policy));
                b_2<Object> events = this.events;
                if (events != null) {
                    events.a(event);
                }
                WebPages.openPrivacyPolicy(requireActivity());
                break;
            }
            default:
                Assert.fail("Unknown action: %d", Integer.valueOf(actionId));
                throw new IllegalStateException(); // just for compiler.
        }
    }

    /*
     * Lifecycle.
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Saved state comes first, then arguments. Both use the key that onSaveInstanceState and
        // MainMenuActivity write, so the id survives recreation.
        Bundle arguments;
        if (savedInstanceState != null) {
            arguments = savedInstanceState;
        } else {
            Bundle fragmentArguments = getArguments();
            Assert.checkNotNull(fragmentArguments);
            arguments = fragmentArguments;
        }

        this.tvInputId = (TvInputIds.TvInputId) arguments.getParcelable("arg.landing.tv_input_id");

        super.onCreate(savedInstanceState);

        BillingManager billing = Injection.billing();
        // Available products, purchases and promotions are combined into one object, bound to the
        // lifecycle and handled in the callback below; errors go to ErrorHandlers.DEFAULT.
        t
                .a(billing.availableProducts(), billing.purchases(false), billing.promotions().observe(),
                   o.a.a.c.h.a_2::new)
                .b()
                .a(bindToLifecycle())
                .a(i.d.h0.a.a_2.a())
                .a((g_2<o.a.a.c.h.c_2>) triple -> {
                    o.a.a.c.h.a_2 r = (o.a.a.c.h.a_2) triple;

                    // An offer is submitted only for a non-subscriber with offers. A subscriber
                    // gets false whether or not offers exist; no purchases with offers gives true;
                    // no purchases and no offers gives false.
                    boolean submitAccountOffer = false;

                    final boolean isSubscriber = !((List) r.c).isEmpty();
                    final boolean foundOffers =
                            BillingOffers.hasOffers((Collection) r.b, (Collection) r.d);

                    if (isSubscriber) {
                        logger.debug("Got purchases info (subscriber, {})."
                                             + " Updating account action.", (foundOffers ? "has offers" : "no offers"));
                    } else {
                        if (foundOffers) {
                            logger.debug("Got purchases info (no purchases, has offers)."
                                         + " Updating account action.");

                            submitAccountOffer = true;
                        } else {
                            logger.debug("Got purchases info (no purchases, no offers)."
                                         + " Updating account action.");
                        }
                    }

                    // This only acts when an entry with ACTION_ACCOUNT is found. Its title is
                    // recomputed with the offer flag before d is called with b's result for that
                    // id.
                    c.n.d.a_2 accountAction = a((long) ACTION_ACCOUNT);
                    if (accountAction != null) {
                        accountAction.c_5 = q4.a(requireContext(),
                                                 R.string.iptv_main_account_action_title,
                                                 submitAccountOffer);

                        d(b((long) ACTION_ACCOUNT));
                    }

                    // The in-app messaging trigger and the user property both follow
                    // submitAccountOffer; the property value is null when no offer applies.
                    if (submitAccountOffer) {
                        FirebaseInAppMessaging.getInstance().a("offer_bf");
                    }

                    Injection.analytics().logEvent(
                            new UserPropertyEvent(
                                    "offer",
                                    submitAccountOffer ? "bf_2019" : null
                            )
                    );

                }, ErrorHandlers.DEFAULT);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The id is written even when null, so onCreate's saved-state branch always finds the key
        // it reads.
        outState.putParcelable("arg.landing.tv_input_id", tvInputId);
        super.onSaveInstanceState(outState);
    }

    /**
     * View types used only by the O() mapping, which ties action ids to the two custom layouts.
     */
    private static final int VIEW_TYPE_HELP_ACTION      = 100;
    private static final int VIEW_TYPE_OPEN_IN_WEB_VIEW = 101;

    /**
     * Action ids set on entries in the list builder and matched in b() and O(). Each id must stay
     * unique, or clicks and layouts would be routed to the wrong case.
     */
    private static final int ACTION_CHANNELS  = 1000;
    private static final int ACTION_ACCOUNT   = 1002;
    static final         int ACTION_READ_FAQ          = 1005;

    private static final int ACTION_PREFERENCES = 1001;

    private static final int ACTION_REPORT_PROBLEM         = 1003;
    private static final int ACTION_READ_WHATS_NEW         = 1004;
    private static final int ACTION_READ_OPEN_SOURCE       = 1006;
    private static final int ACTION_READ_PRIVACY_POLICY    = 1007;
}
