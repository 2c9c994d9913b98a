/*
 * Reacts to two kinds of emitted values for the main menu, chosen by the kind given at
 * construction. Kind 0 receives a setup availability, stores it on the fragment and enables or
 * disables the channels action. Any other kind receives a triple of SKU details, current
 * subscriptions and purchase history, and updates the account action. Both paths change a
 * GuidedAction in place and then pass that action's position to notifyActionChanged so the list
 * redraws it. The account path also decides whether Assertions.launchPurchase is called with the
 * first available offer.
 */
package app.ui.callbacks;

import androidx.core.content.ContextCompat;

import android.content.Context;

import androidx.leanback.widget.GuidedAction;

import billing.SkuSelector;

import by.rennelor.iptv4atv.ui.main.MainMenuFragment;
import by.rennelor.iptv4atv.ui.setup.SetupGatewayActivity;
import by.rennelor.soltedor.R;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

import io.reactivex.rxjava3.functions.Consumer;

import checks.Assertions;

public final class MainMenuUpdater implements Consumer {
    /**
     * Selects the branch in accept: 0 for setup availability, every other value for purchase info.
     */
    public final int kind;

    public final MainMenuFragment fragment;

    public MainMenuUpdater(MainMenuFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void accept(Object value) {
        boolean active = false;

        switch (this.kind) {
            case 0:
                MainMenuFragment menu = this.fragment;

                // The value is written to the fragment and then read back, so the fragment keeps
                // the latest availability; a null value leaves the channels action disabled.
                SetupGatewayActivity.SetupAvailability availability = menu.setupAvailability =
                        (SetupGatewayActivity.SetupAvailability) value;
                MainMenuFragment.LOG3.debug("Got {}", availability);

                SetupGatewayActivity.SetupAvailability current = menu.setupAvailability;

                if (current != null && current.isSetupAvailable()) {
                    active = true;
                }

                GuidedAction channelsAction = menu.findActionById(MainMenuFragment.ACTION_CHANNELS);
                channelsAction.setEnabled(active);

                // Only the unavailable case rewrites the description and icon; an enabled action
                // keeps whatever it already shows.
                if (!active) {
                    MainMenuFragment.LOG3.debug("Channels setup is not available. Show warning");

                    Context context = menu.requireContext();

                    channelsAction.setDescription(menu.getString(R.string.iptv_main_channels_need_setup_desc));
                    channelsAction.setIcon(ContextCompat.getDrawable(context, R.drawable.ic_action_warning));
                }

                menu.notifyActionChanged(menu.findActionPositionById(MainMenuFragment.ACTION_CHANNELS));
                return;
            default:
                // The triple holds, in order, the SKU details list, the active subscriptions list
                // and the purchase history list.
                kotlin.Triple purchasesInfo = (kotlin.Triple) value;

                MainMenuFragment mainMenu = this.fragment;
                List skuDetails = (List) purchasesInfo.getFirst();

                List subscriptions = (List) purchasesInfo.getSecond();

                List purchaseHistory = (List) purchasesInfo.getThird();
                boolean subscriber = subscriptions.isEmpty() ^ true;

                // active becomes true only when an offer is found. With no subscriptions and an
                // offer, the account title is checked and a purchase is launched; with one
                // subscription, active is cleared below.
                SkuDetails offer = SkuSelector.findFirstAvailable(skuDetails, purchaseHistory);

                if (offer != null) {
                    active = true;
                }

                MainMenuFragment.LOG3.debug("Got purchases info ({}, {}). Updating account action.",
                        subscriber ? "subscriber" : "no purchases",
                        active ? "has offers" : "no offers");

                // Offers are highlighted only for users without a subscription.
                if (subscriber || !active) {
                    active = false;
                }

                GuidedAction accountAction = mainMenu.findActionById(MainMenuFragment.ACTION_ACCOUNT);

                // If the account action is absent, neither its title nor the list is touched, but
                // a purchase can still launch.
                if (accountAction != null) {
                    Context context = mainMenu.requireContext();

                    accountAction.setTitle(Assertions.createCheckedLabel(context, context.getString(R.string.iptv_main_account_action_title), active));
                    mainMenu.notifyActionChanged(mainMenu.findActionPositionById(MainMenuFragment.ACTION_ACCOUNT));
                }

                if (active) {
                    Assertions.launchPurchase(mainMenu.requireContext(), offer);
                }
                return;
        }
    }
}
