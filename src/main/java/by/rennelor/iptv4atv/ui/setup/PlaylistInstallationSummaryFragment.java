/*
 * Shows the end-of-setup summary screen after a playlist install or update: a guidance panel with
 * channel, logo and program counts, rows for the auto-update offer, new channels, udpxy and
 * file-access notes, and buttons to watch, finish or open details. Rows are built by
 * addSummaryActions from fields filled in onCreate (overview, install info, billing state), and
 * rebuilt by refreshActions once the asynchronous billing or account check has updated them. The
 * billingEntryVisible subject carries each computed offer visibility to a one-time analytics
 * event. The overview and the event-sent flag survive recreation through onSaveInstanceState.
 */
package by.rennelor.iptv4atv.ui.setup;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import by.rennelor.iptv4atv.ui.billing.BillingActivity;
import by.rennelor.iptv4atv.ui.settings.SettingsUdpxyFragment;
import by.rennelor.soltedor.R;
import by.rennelor.uri.UriUtils;

import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;

import app.files.FunctionDispatcher;

import analytics.Analytics;

import com.google.common.base.Optional;

import app.billing.ui.BillingHelper;

import checks.Assertions;

import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;


import app.account.model.AbstractUserAccountView;
import app.account.model.Entitlement;
import app.account.model.UserAccountView;

import epg.EpgResource;

import app.events.CustomEvent;

import install.InstallInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import app.rx.LoggingErrorConsumerFactory;

import app.tracing.Traces;

import player.settings.PlayerSettings;

import app.playlist.PlaylistOverviewBase;

import prefs.store.CachedPreference;

import promo.BillingFunctions;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;



import app.setup.PlaylistInstallationSummaryCallback;
import app.setup.TvInputSetup;

import billing.SkuSelector;

import io.reactivex.rxjava3.subjects.BehaviorSubject;

import app.tvinput.FilterPredicate;
import app.tvinput.SwitchingCallback;

public final class PlaylistInstallationSummaryFragment extends PlaylistInstallationSummaryBaseFragment {

    // Action ids continue after the ones of the base fragment.
    public static final long ACTION_ID_DETAILS = ACTION_WATCH + 1;

    /**
     * Assigned in onCreate before super.onCreate, because the content-uri note built during the
     * base onCreate reads it.
     */
    public CachedPreference<Optional<InstallInfo>> installInfo;

    /**
     * Null selects the update description in the guidance text and suppresses the udpxy and file
     * notes; non-null selects the install description.
     */
    public PlaylistOverviewBase installationSummary;

    /**
     * Both stay -1 until onCreate picks them; onCreateGuidance indexes arrays with them, so
     * guidance must not be built before onCreate.
     */
    public int titleIndex = -1;
    public int iconIndex = -1;

    public static final long ACTION_ID_UDPXY_NOTE = ACTION_WATCH + 2;
    public static final long ACTION_ID_UDPXY = ACTION_WATCH + 3;
    public static final long ACTION_ID_AUTO_UPDATE = ACTION_WATCH + 4;

    /**
     * Read from remote config after super.onCreate, so the first build of rows still sees false
     * here and -1 in purchaseState.
     */
    public boolean useEntitlements = false;
    /**
     * Only 2 and 3 are tested: 3 means active without entitlements, and 2 (or 3 with entitlements)
     * makes the offer subscribable.
     */
    public int purchaseState = -1;
    /**
     * Reference time for entitlement expiry: the moment the screen was created, not the moment of
     * each check.
     */
    public long createdAtMs;
    /**
     * Starts with empty maps, so the entitlement lookup returns null and the auto-update counts as
     * inactive until the account arrives.
     */
    public AbstractUserAccountView userAccount = new UserAccountView(ImmutableMap.of(), ImmutableMap.of());
    public List<PurchaseHistoryRecord> purchaseHistory = ImmutableList.of();
    /**
     * A behavior subject replays its latest value, so the value pushed during the base onCreate
     * still reaches the subscriber added later in onCreate.
     */
    public final BehaviorSubject<Boolean> billingEntryVisible = BehaviorSubject.create();

    /**
     * Restored from state so the visibility event is sent at most once across recreations of this
     * screen.
     */
    public boolean billingVisibilitySent = false;

    /**
     * Ten entries, matching the bound of ten used when onCreate picks iconIndex.
     */
    public static final int[] DONE_ICONS = {
            R.drawable.ic_setup_summary_done_bar,
            R.drawable.ic_setup_summary_done_cake,
            R.drawable.ic_setup_summary_done_couch,
            R.drawable.ic_setup_summary_done_happy_face,
            R.drawable.ic_setup_summary_done_hot,
            R.drawable.ic_setup_summary_done_movies,
            R.drawable.ic_setup_summary_done_pizza,
            R.drawable.ic_setup_summary_done_fireplace,
            R.drawable.ic_setup_summary_done_thumb_up,
            R.drawable.ic_setup_summary_done_medal
    };

    @Override
    public final void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        // Shared with refreshActions so the first build and every rebuild produce the same rows
        // from current state.
        addSummaryActions(actions);
    }

    @Override
    public final void onCreateButtonActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        // Order is watch (only when the base returns one), then finish, then details;
        // refreshButtonActions builds the same order so its comparison matches.
        Context context = requireContext();
        ImmutableList.Builder<GuidedAction> buttonActions = ImmutableList.builderWithExpectedSize(4);

        GuidedAction watchAction = createWatchAction();
        if (watchAction != null) {
            buttonActions.add(watchAction);
        }

        Context context1 = requireContext();
        GuidedAction.Builder finishAction = new GuidedAction.Builder(context1);
        finishAction.clickAction(GuidedAction.ACTION_ID_FINISH);
        finishAction.icon(ContextCompat.getDrawable(context1, R.drawable.ic_setup_summary_action_finish));
        buttonActions.add(finishAction.build());

        GuidedAction.Builder playlistInstallationDetailsAction = new GuidedAction.Builder(context);
        playlistInstallationDetailsAction.id(ACTION_ID_DETAILS);
        playlistInstallationDetailsAction.title(R.string.iptv_setup_playlist_summary_action_details);
        playlistInstallationDetailsAction.hasNext(true);

        buttonActions.add(playlistInstallationDetailsAction.build());

        actions.addAll(buttonActions.build());
    }

    @NonNull
    @Override
    public final GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        // The program total adds new, updated and unchanged programs; e.g. 120 new, 30 updated and
        // 850 unchanged shows 1000.
        final int channelsCount = stats.getChannelsCount();

        final Context context = requireContext();
        String[] titles = getResources().getStringArray(R.array.iptv_setup_playlist_summary_title);

        StringBuilder guidanceDescriptionBuilder = new StringBuilder()
                .append(context.getString(installationSummary != null
                        ? R.string.iptv_setup_playlist_install_summary_desc
                        : R.string.iptv_setup_playlist_update_summary_desc))
                .append("\n\n")
                .append(context.getString(R.string.iptv_playlist_installation_stats_channels, channelsCount))
                .append("\n")
                .append(context.getString(R.string.iptv_playlist_installation_stats_logo, stats.getLogoCount()))
                .append("\n")
                .append(context.getString(R.string.iptv_playlist_installation_stats_programs,
                        stats.getNewPrograms() + stats.getUpdatedPrograms() + stats.getUnchangedPrograms()));

        // titleIndex and iconIndex were drawn within each array's length in onCreate, so a given
        // screen keeps the same title and icon when guidance is rebuilt.
        return new GuidanceStylist.Guidance(
                titles[titleIndex],
                guidanceDescriptionBuilder.toString(),
                null,
                ContextCompat.getDrawable(context, DONE_ICONS[iconIndex])
        );
    }

    @Override
    public final void onGuidedActionClicked(@NonNull GuidedAction action) {
        // The base class handles its own ids first; the branches below cover only this class's
        // ids.
        super.onGuidedActionClicked(action);

        final Context context = requireContext();

        long actionId = action.getId();

        if (actionId == ACTION_ID_DETAILS) {
            PlaylistInstallationSummaryDetailsFragment playlistSummaryDetailsFragment =
                    new PlaylistInstallationSummaryDetailsFragment();
            // The stack id is first written as -1, then overwritten with this screen's
            // stackIdWhenDone, so the details screen returns to the same back stack entry as this
            // one.
            Bundle args = new Bundle(2);
            args.putParcelable("arg.playlist.installation.summary.stats", stats);
            args.putInt("arg.playlist.installation.summary.stats.stack_id_when_done", -1);
            playlistSummaryDetailsFragment.setArguments(args);
            playlistSummaryDetailsFragment.stackIdWhenDone = stackIdWhenDone;
            Bundle updatedArgs = playlistSummaryDetailsFragment.getArguments();
            if (updatedArgs == null) {
                updatedArgs = new Bundle();
            }
            updatedArgs.putInt("arg.playlist.installation.summary.stats.stack_id_when_done",
                    playlistSummaryDetailsFragment.stackIdWhenDone);
            playlistSummaryDetailsFragment.setArguments(updatedArgs);
            GuidedStepSupportFragment.add(getFragmentManager(), playlistSummaryDetailsFragment);
        } else if (actionId == ACTION_ID_UDPXY_NOTE || actionId == ACTION_ID_UDPXY) {
            // Both the note row and the udpxy id open the udpxy settings screen; onResume later
            // drops the note if udpxy has been configured there.
            GuidedStepSupportFragment udpxyFragment = new SettingsUdpxyFragment();
            GuidedStepSupportFragment.add(getFragmentManager(), udpxyFragment);
        } else if (actionId == ACTION_ID_AUTO_UPDATE) {
            // The event records where billing was opened from, and an item id, before
            // BillingActivity starts.
            Bundle params = new Bundle(2);
            params.putString(getString(R.string.fb_billing_subscription_opened_from_param),
                    getString(R.string.fb_billing_open_from_install_summary_ent_unlock));
            if (!TextUtils.isEmpty("autoUpdate")) {
                params.putString("item_id", "autoUpdate");
            }

            String eventName = getString(R.string.fb_billing_subscriptions_open);
            sendEvent(new CustomEvent(params, eventName));

            startActivity(new Intent(context, BillingActivity.class));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        installInfo = Analytics.instance.component.getSetupPrefs().installationInfo;

        // Saved state wins over arguments, so after recreation the overview comes from
        // onSaveInstanceState.
        Bundle installSummary = savedInstanceState != null ? savedInstanceState : requireArguments();
        installationSummary = installSummary.getParcelable("arg.playlist.installation.summary.overview");
        // The base onCreate builds the actions, whose notes read the overview and install info.
        super.onCreate(savedInstanceState);

        billingVisibilitySent = installSummary.getBoolean("arg.billing.visibility_sent", false);

        useEntitlements = Analytics.remoteConfig().getBoolean("cfg_install_summary_use_entitlements");

        Random random = new Random();
        // The title is drawn from the string array's length and the icon from 0 to 9, matching
        // DONE_ICONS.
        titleIndex = random.nextInt(getResources().getStringArray(R.array.iptv_setup_playlist_summary_title).length);
        iconIndex = random.nextInt(10);
        createdAtMs = System.currentTimeMillis();

        // With entitlements the offer depends on billing, the signed-in account and the purchase
        // history together; without them, only on the billing check.
        if (useEntitlements) {
            LOG.debug("Checking billing & entitlements for auto-update promo");
            Single billing = BillingHelper.check();
            Observable firestoreReady = Analytics.remoteConfig()
                    .observeStored("ks_firestore")
                    .map(new FunctionDispatcher(6));
            // Account is requested only after firestore state is known
            Single account = Analytics.instance.component.getAuthManager().currentUserStream()
                    .timeout(10L, TimeUnit.SECONDS, Schedulers.io())
                    .delaySubscription(firestoreReady)
                    .flatMapObservable(new FunctionDispatcher(5))
                    .firstOrError()
                    .compose(Traces.wrap(
                            Analytics.perfTracer().newTrace(R.string.fb_perf_user_acc_get), null));
            // zip waits for all three sources and emits once; the work runs on io and the result
            // is handled on the main thread, where it may rebuild rows.
            Single.zip(billing, account, Analytics.billing().queryPurchaseHistory(), new BillingFunctions(5))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(
                            new PlaylistInstallationSummaryCallback(this, 0),
                            LoggingErrorConsumerFactory.create(LOG, "Observing data changes", null));
        } else {
            LOG.debug("Checking billing for auto-update promo");
            // Same scheduling and lifecycle binding as the entitlement path, with a callback
            // variant that receives only the billing result.
            BillingHelper.check()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(
                            new PlaylistInstallationSummaryCallback(this, 1),
                            LoggingErrorConsumerFactory.create(LOG, "Observing data changes", null));
        }

        // Subscribes only when the event has not been sent; distinctUntilChanged drops repeated
        // values that each rebuild of rows pushes again.
        if (!billingVisibilitySent) {
            String entryPointVisible = getString(R.string.fb_billing_entry_point_visible);
            String entryPointVisibleScreen = getString(R.string.fb_billing_entry_point_visible_screen);
            billingEntryVisible
                    .filter(new BillingFunctions(6))
                    .distinctUntilChanged()
                    .compose(bindToLifecycle())
                    .subscribe(new SwitchingCallback(
                            3,
                            this,
                            entryPointVisibleScreen,
                            entryPointVisible
                    ));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Checks the note row first, since shouldShowUdpxyNote can return true even when no note
        // row was ever added.
        if (findActionById(ACTION_ID_UDPXY_NOTE) != null) {
            // udpxy note is not needed anymore (e.g. udpxy was configured meanwhile)
            if (!shouldShowUdpxyNote()) {
                // Collections2.filter returns a live view, so each result is copied into a new
                // ArrayList before being handed to the set methods.
                Collection<GuidedAction> filteredActions =
                        Collections2.filter(getActions(), new FilterPredicate(4));
                setActions(new ArrayList<>(filteredActions));

                Collection<GuidedAction> filteredButtonActions =
                        Collections2.filter(getButtonActions(), new FilterPredicate(5));
                setButtonActions(new ArrayList<>(filteredButtonActions));
            }
        }
    }

    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        // Both values are read back in onCreate from the saved bundle under the same keys.
        outState.putParcelable("arg.playlist.installation.summary.overview", installationSummary);
        outState.putBoolean("arg.billing.visibility_sent", billingVisibilitySent);

        super.onSaveInstanceState(outState);
    }

    public final void addSummaryActions(List<GuidedAction> actions) {
        // Example: with entitlements, purchaseState 3 and an expired entitlement, active is false
        // and subscribable is true; without entitlements, purchaseState 3 makes active true and
        // subscribable false.
        boolean isAutoUpdateEnabled = isAutoUpdateActive();
        boolean isAutoUpdateSubscribable = !isAutoUpdateActive()
                && (useEntitlements
                ? (purchaseState == 2 || purchaseState == 3)
                : purchaseState == 2);

        // Pushed on every build, including the first one made during the base onCreate.
        billingEntryVisible.onNext(isAutoUpdateSubscribable);

        Context context = requireContext();

        // Stays false when the offer is not subscribable or no SKU details are cached; the loop
        // stops at the first SKU purchasable given the purchase history.
        boolean isPriceAccessible = false;
        if (isAutoUpdateSubscribable) {
            Collection<SkuDetails> skuDetails = Analytics.billing().getSkuDetails().getValue();
            if (skuDetails != null) {
                for (SkuDetails sku : skuDetails) {
                    if (SkuSelector.isPurchasable(sku, purchaseHistory)) {
                        isPriceAccessible = true;
                        break;
                    }
                }
            }
        }

        final String autoUpdateTitle = context.getString(R.string.iptv_setup_playlist_summary_auto_update_title);
        final CharSequence updateTitle = Assertions.decorateTitle(context, autoUpdateTitle, isPriceAccessible);

        // Active wins over subscribable, which wins over unavailable, so exactly one of the three
        // descriptions is shown.
        int autoUpdateDescription =
                isAutoUpdateEnabled
                        ? R.string.iptv_setup_playlist_summary_auto_update_info_desc
                        : isAutoUpdateSubscribable
                        ? R.string.iptv_setup_playlist_summary_auto_update_promo_desc
                        : R.string.iptv_setup_playlist_summary_auto_update_promo_unavailable_desc;

        GuidedAction.Builder autoUpdateAction = new GuidedAction.Builder(requireContext());
        autoUpdateAction.id(ACTION_ID_AUTO_UPDATE);

        autoUpdateAction.title(updateTitle);
        autoUpdateAction.description(autoUpdateDescription);
        autoUpdateAction.multilineDescription(true);
        // The row is clickable and opens billing only while the offer is subscribable; otherwise
        // it is informational.
        autoUpdateAction.infoOnly(!isAutoUpdateSubscribable);
        autoUpdateAction.hasNext(isAutoUpdateSubscribable);
        autoUpdateAction.icon(isAutoUpdateEnabled
                ? R.drawable.ic_settings_action_autoupdate
                : R.drawable.ic_setup_summary_action_no_autoupdate);

        actions.add(autoUpdateAction.build());

        // During an initial setup with no channel changes this row is hidden even if new channels
        // are counted.
        if (shouldShowEnableChannels()) {
            Assertions.checkState(shouldShowEnableChannels());

            GuidedAction.Builder enableChannelsAction = new GuidedAction.Builder(requireContext());
            enableChannelsAction.title(R.string.iptv_setup_playlist_summary_new_channels_title);
            enableChannelsAction.description(R.string.iptv_setup_playlist_summary_new_channels_desc);
            enableChannelsAction.multilineDescription(true);
            enableChannelsAction.infoOnly(true);
            enableChannelsAction.icon(R.drawable.ic_setup_summary_action_enable_channels);

            actions.add(enableChannelsAction.build());
        }

        // Both notes depend on install data, so neither is added on an update, where the overview
        // is null.
        if (installationSummary != null) {
            if (shouldShowUdpxyNote()) {
                Assertions.checkState(installationSummary != null);
                Assertions.checkState(shouldShowUdpxyNote());

                PlaylistOverviewBase summary = installationSummary;
                Context udpxyContext = requireContext();
                GuidedAction udpxyAction;
                // RTP takes precedence when the summary needs udpxy for both reasons; both rows
                // use the same id, so onResume can find and drop either.
                if (summary.requiresUdpxyForRtp()) {
                    GuidedAction.Builder rtpAction = new GuidedAction.Builder(udpxyContext);
                    rtpAction.id(ACTION_ID_UDPXY_NOTE);
                    rtpAction.title(R.string.iptv_setup_playlist_summary_udpxy_for_rtp_title);
                    rtpAction.description(R.string.iptv_setup_playlist_summary_udpxy_for_rtp_description);
                    rtpAction.multilineDescription(true);
                    rtpAction.hasNext(true);
                    rtpAction.icon(R.drawable.ic_action_warning);
                    udpxyAction = rtpAction.build();
                } else {
                    if (!summary.requiresUdpxyForNetwork()) {
                        // For a non-null summary, shouldShowUdpxyNote already returns false when
                        // neither reason applies, so this branch is reached only if the summary
                        // needs neither.
                        throw new RuntimeException("Can not create udpxy note");
                    }
                    GuidedAction.Builder networkAction = new GuidedAction.Builder(udpxyContext);
                    networkAction.id(ACTION_ID_UDPXY_NOTE);
                    networkAction.title(R.string.iptv_setup_playlist_summary_udpxy_for_network_title);
                    networkAction.description(R.string.iptv_setup_playlist_summary_udpxy_for_network_description);
                    networkAction.multilineDescription(true);
                    networkAction.hasNext(true);
                    networkAction.icon(R.drawable.ic_action_warning);
                    udpxyAction = networkAction.build();
                }

                actions.add(udpxyAction);
            }

            if (hasContentUriInstallation()) {
                LOG.debug("Installation info has content uri.");
                Assertions.checkState(installationSummary != null);
                Assertions.checkState(hasContentUriInstallation());

                GuidedAction.Builder contentUriAction = new GuidedAction.Builder(requireContext());
                contentUriAction.title(R.string.iptv_setup_playlist_summary_file_limitations_title);
                contentUriAction.description(R.string.iptv_setup_playlist_summary_file_limitations_desc);
                contentUriAction.multilineDescription(true);
                contentUriAction.infoOnly(true);
                // Not focusable, so focus moves past this warning row.
                contentUriAction.focusable(false);
                contentUriAction.icon(R.drawable.ic_action_warning);

                actions.add(contentUriAction.build());
            }
        }
    }

    public final void refreshActions() {
        // Rebuilds the rows from current state; setActions is called only when the new list does
        // not compare equal to the current one.
        List<GuidedAction> currentActions = getActions();

        ArrayList<GuidedAction> updatedActions =
                currentActions != null ? new ArrayList<GuidedAction>(currentActions.size() + 1) : new ArrayList<>();

        addSummaryActions(updatedActions);

        if (!updatedActions.equals(currentActions)) {
            setActions(updatedActions);
        }
    }

    /** Refreshes the button actions after refreshActions has refreshed the list. */
    public final void updateActions() {
        refreshButtonActions();
    }

    public final void refreshButtonActions() {
        // Builds the same three-step button list as onCreateButtonActions and replaces the buttons
        // only if the result differs.
        List<GuidedAction> currentButtonActions = getButtonActions();

        List<GuidedAction> updatedButtonActions =
                currentButtonActions != null
                        ? new ArrayList<GuidedAction>(currentButtonActions.size() + 1)
                        : new ArrayList<>();

        Context context = requireContext();
        ImmutableList.Builder<GuidedAction> buttonActions = ImmutableList.builderWithExpectedSize(4);

        GuidedAction watchAction = createWatchAction();
        if (watchAction != null) {
            buttonActions.add(watchAction);
        }

        Context context1 = requireContext();
        GuidedAction.Builder finishAction = new GuidedAction.Builder(context1);
        finishAction.clickAction(GuidedAction.ACTION_ID_FINISH);
        finishAction.icon(ContextCompat.getDrawable(context1, R.drawable.ic_setup_summary_action_finish));
        buttonActions.add(finishAction.build());

        GuidedAction.Builder playlistInstallationDetailsAction = new GuidedAction.Builder(context);
        playlistInstallationDetailsAction.id(ACTION_ID_DETAILS);
        playlistInstallationDetailsAction.title(R.string.iptv_setup_playlist_summary_action_details);
        playlistInstallationDetailsAction.hasNext(true);

        buttonActions.add(playlistInstallationDetailsAction.build());

        updatedButtonActions.addAll(buttonActions.build());

        if (!updatedButtonActions.equals(currentButtonActions)) {
            setButtonActions(updatedButtonActions);
        }
    }

    public final boolean isAutoUpdateActive() {
        // With entitlements, the item must expire after createdAtMs; e.g. expiresAtMs equal to
        // createdAtMs counts as inactive, one millisecond later as active.
        if (useEntitlements) {
            Entitlement entitlement = userAccount.entitlements().get("autoUpdate");
            return entitlement != null && entitlement.expiresAtMs() > createdAtMs;
        }
        return purchaseState == 3;
    }

    public final boolean shouldShowEnableChannels() {
        boolean emptyInput = false;

        FragmentActivity activity = requireActivity();
        // The initial-setup check applies only when hosted by SetupActivity; any other host skips
        // it.
        TvInputSetup inputId = activity instanceof SetupActivity ? ((SetupActivity) activity).inputId : null;
        if (inputId != null && inputId.isInitialSetup()) {
            // Example: initial setup with 0 added, 0 updated and 0 removed gives emptyInput true,
            // so the row is hidden even with 5 new channels counted.
            int totalChanges = stats.getAddedChannels() + stats.getUpdatedChannels() + stats.getRemovedChannels();
            emptyInput = totalChanges == 0;
        }

        return !emptyInput && stats.getNewChannelsCount() > 0;
    }

    public final boolean shouldShowUdpxyNote() {
        PlaylistOverviewBase summary = installationSummary;
        // A summary needing udpxy for neither network nor RTP never shows the note; a null summary
        // falls through to the settings check.
        if (summary != null && !summary.requiresUdpxyForNetwork() && !summary.requiresUdpxyForRtp()) {
            return false;
        }

        PlayerSettings settings = Analytics.instance.component.getPlayerSettingsStore().preference.get();

        // The note is shown unless udpxy is both enabled and has a URI; e.g. enabled with a null
        // URI still returns true.
        boolean enabledAndSet = settings.isUdpxyEnabled() && settings.getUdpxyUri() != null;

        return !enabledAndSet;
    }

    public final boolean hasContentUriInstallation() {
        boolean hasSometing2Play = false;

        // Returns false while the stored install info is not loaded or is absent.
        if (installInfo.isLoaded() && installInfo.get().isPresent()) {
            InstallInfo installInfoImpl = installInfo.get().get();
            // The playlist URI is checked first; EPG resources are scanned only if it is not a
            // content URI, stopping at the first one that is.
            hasSometing2Play = UriUtils.isContentUri(installInfoImpl.getPlaylistUri());

            if (!hasSometing2Play) {
                for (EpgResource epg : installInfoImpl.getEpgResources()) {
                    // Each EPG resource is treated as a Uri.
                    hasSometing2Play = UriUtils.isContentUri((Uri) epg.getResource());
                    if (hasSometing2Play) {
                        break;
                    }
                }
            }
        }

        return hasSometing2Play;
    }

    /**
     * stackIdWhenDone is the back stack entry to return to when done; -1 means none.
     */
    public static PlaylistInstallationSummaryFragment newInstance(PlaylistOverviewBase overview, app.playlist.install.ChannelStats stats,
                                                                  int stackIdWhenDone) {
        // The overview, stats and stack id go into arguments so they survive recreation;
        // stackIdWhenDone is also set directly on the new instance.
        PlaylistInstallationSummaryFragment fragment = new PlaylistInstallationSummaryFragment();
        Bundle args = new Bundle(3);
        args.putParcelable("arg.playlist.installation.summary.overview", overview);
        args.putParcelable("arg.playlist.installation.summary.stats", stats);
        args.putInt("arg.playlist.installation.summary.stats.stack_id_when_done", stackIdWhenDone);
        fragment.setArguments(args);
        fragment.stackIdWhenDone = stackIdWhenDone;
        return fragment;
    }
}
