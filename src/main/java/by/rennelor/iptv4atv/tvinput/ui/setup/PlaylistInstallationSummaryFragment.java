/*
 * Shows the last step of playlist installation or update as a leanback guided step: a randomly
 * chosen headline and icon, the add and remove counts from the stats, a list of info and promo
 * rows, and two button actions (finish and details). onCreate restores the input id, stats,
 * optional overview and flags from saved state or arguments. It then fetches the auto-update
 * billing status in the background, plus entitlements and products when remote config turns them
 * on, and rebuilds both action lists on the main thread. Each rebuild pushes "auto-update
 * purchasable" into billingVisibility; the first true value fires an analytics event at most once,
 * and the sent flag survives state saves. A present overview marks a new installation, which
 * enables the udpxy and file-limitation notes, and onResume drops the udpxy note once settings
 * make it unnecessary.
 */
package by.rennelor.iptv4atv.tvinput.ui.setup;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import app.core.analytics.events.AnalyticsEvent;
import app.core.checks.Preconditions;
import app.core.config.Config;
import app.core.iptv.entitlements.Entitlement;
import app.core.iptv.entitlements.Entitlements;
import app.core.iptv.entitlements.EntitlementsImpl;
import app.core.iptv.entitlements.ExpiringEntitlement;
import app.core.iptv.prefs.ExtSettingsPrefs;
import app.core.iptv.prefs.InstallationInfoPrefs;
import app.core.iptv.settings.ext.IPTVExtSettings;
import app.core.iptv.tv.input.TvInput;
import app.core.iptv.tv.input.TvInputIdImpl;
import app.core.iptv.tv.input.billing.BillingChecker;
import app.core.iptv.tv.playlist.ContentPlaylist;
import app.core.iptv.tv.playlist.PlaylistInstallationInfo;
import app.core.iptv.tv.playlist.PlaylistStats;
import app.core.iptv.tv.playlist.PlaylistStatsImpl;
import app.core.iptv.tv.playlist.content.ContentItem;
import app.core.iptv.tv.playlist.content.ContentItemHolder;
import app.core.iptv.tv.playlist.overview.PlaylistOverview;
import app.core.iptv.tv.playlist.overview.PlaylistOverviewImpl;
import app.core.rx.errors.ErrorHandlers;
import app.core.utils.ListUtils;

import by.rennelor.iptv4atv.R;
import by.rennelor.iptv4atv.account.UserAccount;
import by.rennelor.iptv4atv.tvinput.ui.BaseFragment;
import by.rennelor.iptv4atv.tvinput.ui.billing.BillingActivity;
import by.rennelor.iptv4atv.tvinput.ui.settings.SettingsUdpxyFragment;
import by.rennelor.uri.UriUtils;

import c.z.q4;

import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;

import e.b.a.a.n_2;
import e.b.a.a.q_2;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import org.apache.commons.lang3.tuple.ImmutableTriple;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlaylistInstallationSummaryFragment extends BaseFragment {

  public static final Logger logger = LoggerFactory.getLogger("PlaylistInstallationSummaryFragment");

  /**
   * Bundle keys shared by the arguments and the saved state, so onCreate reads either source the
   * same way; the billing-sent key is only ever written by onSaveInstanceState, so a fresh
   * fragment reads its default false.
   */
  private static final String ArgTvInputId = "arg.playlist.installation.summary.tv_input_id";
  private static final String ArgStats = "arg.playlist.installation.summary.stats";
  private static final String ArgOverview = "arg.playlist.installation.summary.overview";
  private static final String ArgBackWhenDone = "arg.playlist.installation.summary.back_when_done";
  private static final String ArgBillingInfoSent = "arg.billing.visibility_sent";

  /**
   * Ids matched in onGuidedActionClicked; the details button uses the literal 1000, and both udpxy
   * ids open the same settings step.
   */
  private static final int ActionFinish = -4;
  private static final int ActionUdpxyNetwork = 1001;
  private static final int ActionUdpxyRtp = 1002;
  private static final int ActionAutoUpdate = 1003;

  /**
   * Id and stats are required and throw at once on null; a non-null overview is what later makes
   * isNewInstallation true, and closeSetupOnDone picks between popping the back stack and
   * finishing the activity on Finish.
   */
  public static PlaylistInstallationSummaryFragment newInstance(
      TvInput.Id id,
      PlaylistStats stats,
      PlaylistOverview optOverview,
      boolean closeSetupOnDone) {

    PlaylistInstallationSummaryFragment frag = new PlaylistInstallationSummaryFragment();

    Bundle data = new Bundle(4);
    data.putParcelable(ArgTvInputId, Objects.requireNonNull(id));
    data.putParcelable(ArgStats, Objects.requireNonNull(stats));

    if (optOverview != null) {
      data.putParcelable(ArgOverview, optOverview);
    }

    data.putBoolean(ArgBackWhenDone, closeSetupOnDone);

    frag.setArguments(data);
    return frag;
  }

  public TvInput.Id tvInputId = null;
  public PlaylistStats stats = null;

  public PlaylistOverview overview = null;
  /**
   * Chosen once in onCreate so rebuilt guidance keeps the same text and icon; they are not saved,
   * so a recreated fragment draws new ones.
   */
  public int titleIndex = -1;
  public int iconIndex = -1;
  /**
   * Reference time for the entitlement expiry check in isAutoUpdateEnabled, fixed when the screen
   * is created rather than read on each check.
   */
  public long startTime;

  public boolean useEntitlements = false;
  /**
   * Stays -1 until the billing check answers, so the first lists built by the base class show
   * auto-update as neither enabled nor purchasable; if the check fails, it stays -1 for the
   * fragment's lifetime.
   */
  public int autoUpdateStatus = -1;
  public List<n_2> products = ImmutableList.of();
  public Entitlements entitlements = Entitlements.builder().build();

  public boolean backWhenDone;

  /**
   * Kept because populateActions clears the stored installation info after building this note, so
   * later rebuilds can only reuse this instance.
   */
  private GuidedAction shownFileLimitationNote = null;

  /**
   * Receives canPurchaseAutoUpdate on every list rebuild; the analytics subscription in onCreate
   * only reacts to the first true value.
   */
  public final BehaviorSubject<Boolean> billingVisibility = BehaviorSubject.create();
  public boolean billingVisibilitySent = false;

  /**
   * All fields are filled before super.onCreate because the base class builds the action lists
   * during its onCreate, and populateActions reads the stats, overview, flags and useEntitlements.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {

    Bundle bundle;
    // Saved state wins over arguments because only it carries billingVisibilitySent and any later
    // values of the fields.
    if (savedInstanceState != null) {
      bundle = savedInstanceState;
    } else {
      Bundle arguments = getArguments();
      Preconditions.checkNotNull(arguments);
      bundle = arguments;
    }

    Parcelable parcelableId = bundle.getParcelable(ArgTvInputId);
    Preconditions.checkNotNull(parcelableId);
    tvInputId = (TvInput.Id) parcelableId;
    Parcelable parcelableStats = bundle.getParcelable(ArgStats);
    Preconditions.checkNotNull(parcelableStats);
    stats = (PlaylistStats) parcelableStats;
    overview = bundle.getParcelable(ArgOverview);
    backWhenDone = bundle.getBoolean(ArgBackWhenDone);
    billingVisibilitySent = bundle.getBoolean(ArgBillingInfoSent, false);

    useEntitlements = Config.remoteConfig().getBoolean("cfg_install_summary_use_entitlements");

    Random random = new Random();
    // Bound by the same title array onCreateGuidance indexes, so the index is always in range.
    titleIndex = random.nextInt(getResources().getStringArray(R.array.iptv_setup_playlist_summary_title).length);
    iconIndex = random.nextInt(summaryIcons.length);
    startTime = System.currentTimeMillis();

    super.onCreate(savedInstanceState);

    // The zip waits for all three sources; if any one fails, the error is only logged and none of
    // the three fields change.
    if (useEntitlements) {
      logger.debug("Checking billing & entitlements for auto-update promo");

      Single.zip(
              BillingChecker.checkAutoUpdate(),
              UserAccount.entitlements(),
              Config.billing().products(),
              ImmutableTriple::new
          )
          .compose(attachAnalytics())
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(((ImmutableTriple<Integer, Entitlements, List<n_2>> result) -> {
            autoUpdateStatus = result.left;
            entitlements = result.middle;
            products = result.right;

            // Both lists are rebuilt because the status changes the auto-update row and the
            // purchasable flag.
            refreshActionList();
            refreshDetailActions();
          }), ErrorHandlers.LOG);
    } else {
      logger.debug("Checking billing for auto-update promo");

      BillingChecker.checkAutoUpdate()
          .compose(attachAnalytics())
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(newStatus -> {
            autoUpdateStatus = newStatus;
            refreshActionList();
            refreshDetailActions();
          }, ErrorHandlers.LOG);
    }

    // Skipped after the event was already sent, including after recreation, because the flag is
    // saved.
    if (!billingVisibilitySent) {
      String entryPointEvent = getString(R.string.fb_billing_entry_point_visible);
      String entryPointEventScreenParam = getString(R.string.fb_billing_entry_point_visible_screen);

      billingVisibility.filter(flag -> flag == Boolean.TRUE)
          .firstElement()
          .compose(attachAnalytics())
          .subscribe(__ -> {
                Bundle params = new Bundle(2);
                params.putString(entryPointEventScreenParam, PlaylistInstallationSummaryFragment.class.getSimpleName());

                AnalyticsEvent event = new AnalyticsEvent(entryPointEvent, params);
                // The event is dropped silently while analyticsEvents is null, but the flag is
                // still set, so it is not retried.
                if (analyticsEvents != null) {
                  analyticsEvents.onNext(event);
                }
                billingVisibilitySent = true;
              },
              ErrorHandlers.LOG);
    }
  }

  /**
   * Returning from the udpxy settings step may have enabled udpxy; both udpxy ids are filtered out
   * of the two lists directly instead of rebuilding them, because a full rebuild would also repeat
   * the side effects of populateActions.
   */
  @Override
  public void onResume() {
    super.onResume();

    // ugly hack!
    // check if udpxy note is no longer needed (see shouldShowUdpxyNote() logic) after returning from settings.
    if (findActionById(ActionUdpxyNetwork) != null && !shouldShowUdpxyNote()) {
      setActions(new ArrayList<>(Collections2.filter(getActions(),
          action -> Objects.requireNonNull(action).getId() != ActionUdpxyNetwork)));

      setButtonActions(new ArrayList<>(Collections2.filter(getButtonActions(),
          action -> Objects.requireNonNull(action).getId() != ActionUdpxyRtp)));
    }
  }

  /**
   * Writes the same keys onCreate reads, and adds the billing-sent flag, which the arguments never
   * contain.
   */
  @Override
  public void onSaveInstanceState(Bundle out) {
    out.putParcelable(ArgTvInputId, tvInputId);
    out.putParcelable(ArgStats, stats);

    if (overview != null) {
      out.putParcelable(ArgOverview, overview);
    }

    out.putBoolean(ArgBackWhenDone, backWhenDone);
    out.putBoolean(ArgBillingInfoSent, billingVisibilitySent);
    super.onSaveInstanceState(out);
  }

  /**
   * Example: stats with total 120, added 5 and removed 2 fill the install text when an overview
   * exists, otherwise the update text.
   */
  @Override
  public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
    int stat = stats.total();

    String title = getString(isNewInstallation()
            ? R.string.iptv_setup_playlist_install_summary_desc
            : R.string.iptv_setup_playlist_update_summary_desc,
        stat,
        stats.added(),
        stats.removed());

    String[] summaryTexts = getResources().getStringArray(R.array.iptv_setup_playlist_summary_title);
    return new GuidanceStylist.Guidance(summaryTexts[titleIndex],
        title,
        null,
        requireContext().getDrawable(summaryIcons[iconIndex]));
  }

  /**
   * Indexed by iconIndex; adding an entry widens the random choice without other changes.
   */
  public static final int[] summaryIcons = {
      R.drawable.ic_setup_summary_done_bar,
      R.drawable.ic_setup_summary_done_cake,
      R.drawable.ic_setup_summary_done_couch,
      R.drawable.ic_setup_summary_done_happy_face,
      R.drawable.ic_setup_summary_done_hot,
      R.drawable.ic_setup_summary_done_movies,
      R.drawable.ic_setup_summary_done_pizza,
  };

  @Override
  public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
    populateActions(actions);
  }

  @Override
  public void onCreateButtonActions(List<GuidedAction> actions, Bundle savedInstanceState) {
    actions.addAll(completeSubjectOnDetach());
  }

  /**
   * Rebuilds from the current fields and replaces the list only when it differs from the shown
   * one; populateActions still runs in full, so billingVisibility is fed and stored info may be
   * cleared on every call.
   */
  public final void refreshActionList() {
    List<GuidedAction> oldList = getActions();
    List<GuidedAction> newList
        = oldList != null ? new ArrayList<>(oldList.size() + 1) : new ArrayList<>();

    populateActions(newList);

    // some action was changed, refresh the list.
    if (!newList.equals(oldList)) {
      setActions(newList);
    }
  }

  /**
   * Same pattern as refreshActionList for the button row.
   */
  public final void refreshDetailActions() {
    List<GuidedAction> oldList = getButtonActions();
    List<GuidedAction> newList
        = oldList != null ? new ArrayList<>(oldList.size() + 1) : new ArrayList<>();

    newList.addAll(completeSubjectOnDetach());

    // some action was changed, refresh the list.
    if (!newList.equals(oldList)) {
      setButtonActions(newList);
    }
  }

  @Override
  public void onGuidedActionClicked(GuidedAction action) {
    // Info-only rows carry no id, and the auto-update row is clickable only while
    // canPurchaseAutoUpdate was true at its last build.
    switch ((int) action.getId()) {
      case ActionFinish:
        if (backWhenDone) {
          requireFragmentManager().popBackStack();
        } else {
          requireActivity().finishAfterTransition();
        }
        break;

      case ActionAutoUpdate: {
        Bundle params = new Bundle(2);
        params.putString(getString(R.string.fb_billing_subscription_opened_from_param),
            getString(R.string.fb_billing_open_from_install_summary_ent_unlock));

        // Adds the item id that identifies the auto-update unlock to the subscription-opened event
        // before the billing screen starts.
        if (!TextUtils.isEmpty("autoUpdate")) {
          params.putString("item_id", "autoUpdate");
        }

        AnalyticsEvent event = new AnalyticsEvent(getString(R.string.fb_billing_subscriptions_open), params);
        if (analyticsEvents != null) {
          analyticsEvents.onNext(event);
        }

        Intent intent = new Intent(requireContext(), BillingActivity.class);
        startActivity(intent);
      }
      break;

      case ActionUdpxyNetwork:
      case ActionUdpxyRtp:
        GuidedStepSupportFragment.add(requireFragmentManager(), new SettingsUdpxyFragment());
        break;

      // The details step gets the stats and the finish behaviour under its own back-when-done key,
      // so it can close setup the same way.
      case 1000: {
        FragmentManager fragmentManager = requireFragmentManager();
        PlaylistInstallationSummaryDetailsFragment fragment = new PlaylistInstallationSummaryDetailsFragment();
        Bundle data = new Bundle(2);
        data.putParcelable(ArgStats, Objects.requireNonNull(stats));
        data.putBoolean("arg.playlist.installation.summary.stats.back_when_done", backWhenDone);
        fragment.setArguments(data);
        GuidedStepSupportFragment.add(fragmentManager, fragment);
      }
      break;
      default:
        // Any id not listed here is treated as a programming error.
        Preconditions.fail("Unknown action: %d", (int) action.getId());
        break;
    }
  }

  /**
   * Rows are added in a fixed order: auto-update, new channels, udpxy note, file-limitation note,
   * the last two only for a new installation. Example: without entitlements, status 2 and
   * auto-update not enabled make it purchasable, giving the promo text and a clickable row with a
   * next arrow. Status 3 counts as enabled instead, giving the info text and the auto-update icon.
   */
  public final void populateActions(List<GuidedAction> list) {
    boolean isAutoUpdateAlreadyEnabled = isAutoUpdateEnabled();
    boolean canPurchaseAutoUpdate = !isAutoUpdateEnabled() && (
            useEntitlements
                ? (autoUpdateStatus == 2 || autoUpdateStatus == 3)
                : (autoUpdateStatus == 2));

    // Emitted on every rebuild, so visibility analytics follow the latest billing result.
    billingVisibility.onNext(canPurchaseAutoUpdate);

    boolean isSubscribed = false;

    // Purchases are only read while the upgrade is purchasable; otherwise isSubscribed stays false
    // for the title call.
    if (canPurchaseAutoUpdate) {
      //noinspection ConstantConditions
      List<q_2> purchases = Config.billing().purchases().getValue();
      isSubscribed = purchases != null && ListUtils.containsAll(purchases, products);
    }

    CharSequence autoUpdateTitle = q4.a(requireContext(),
            R.string.iptv_setup_playlist_summary_auto_update_title,
            isSubscribed);

    int autoUpdateDescriptionRes;
    if (isAutoUpdateAlreadyEnabled) {
      autoUpdateDescriptionRes = R.string.iptv_setup_playlist_summary_auto_update_info_desc;
    } else {
      autoUpdateDescriptionRes = canPurchaseAutoUpdate
          ? R.string.iptv_setup_playlist_summary_auto_update_promo_desc
          : R.string.iptv_setup_playlist_summary_auto_update_promo_unavailable_desc;
    }

    {
      GuidedAction action = new GuidedAction.Builder(requireContext())
          .id(ActionAutoUpdate)
          .title(autoUpdateTitle)
          .description(autoUpdateDescriptionRes)
          .multilineDescription(true)
          .infoOnly(!canPurchaseAutoUpdate)
          .hasNext(canPurchaseAutoUpdate)
          .icon(
              isAutoUpdateAlreadyEnabled
                  ? R.drawable.ic_settings_action_autoupdate
                  : R.drawable.ic_setup_summary_action_no_autoupdate)
          .build();

      list.add(action);
    }

    if (hasNewChannels()) {
      Preconditions.checkState(hasNewChannels());
      GuidedAction action = new GuidedAction.Builder(requireContext())
          .title(R.string.iptv_setup_playlist_summary_new_channels_title)
          .description(R.string.iptv_setup_playlist_summary_new_channels_desc)
          .multilineDescription(true)
          .infoOnly(true)
          .icon(R.drawable.ic_setup_summary_action_enable_channels)
          .build();

      list.add(action);
    }

    // Only an installation run has an overview; an update run skips both notes.
    if (isNewInstallation()) {
      if (shouldShowUdpxyNote()) {
        Preconditions.checkState(isNewInstallation());
        Preconditions.checkState(shouldShowUdpxyNote());

        PlaylistOverview optOverview = overview;
        Preconditions.checkNotNull(optOverview);

        Context context = requireContext();
        // When the overview has both stream kinds, the rtp text wins because it is checked first;
        // the throwing branch cannot be reached here, since shouldShowUdpxyNote returns false for
        // a present overview with neither kind.
        PlaylistOverviewImpl overviewImpl = (PlaylistOverviewImpl) optOverview;
        GuidedAction action;
        if (overviewImpl.hasRtpStreams) {
          action = new GuidedAction.Builder(context)
              .id(ActionUdpxyNetwork)
              .title(R.string.iptv_setup_playlist_summary_udpxy_for_rtp_title)
              .description(R.string.iptv_setup_playlist_summary_udpxy_for_rtp_description)
              .multilineDescription(true)
              .hasNext(true)
              .icon(R.drawable.ic_action_warning)
              .build();

        } else if (overviewImpl.hasMulticastStreams) {
          action = new GuidedAction.Builder(context)
              .id(ActionUdpxyNetwork)
              .title(R.string.iptv_setup_playlist_summary_udpxy_for_network_title)
              .description(R.string.iptv_setup_playlist_summary_udpxy_for_network_description)
              .multilineDescription(true)
              .hasNext(true)
              .icon(R.drawable.ic_action_warning)
              .build();
        } else {
          throw new RuntimeException("Can not create udpxy note");
        }

        list.add(action);
      }

      Preconditions.checkState(isNewInstallation());
      Context context = requireContext();
      // Stored info is only inspected while no note is kept, so the content-uri scan runs until
      // the first time a note is built.
      PlaylistInstallationInfo installationInfo = InstallationInfoPrefs.get(context);
      GuidedAction fileLimitationNote = shownFileLimitationNote;
      if (installationInfo != null && fileLimitationNote == null) {
        ContentPlaylist playlist = (ContentPlaylist) installationInfo;
        // the playlist itself or any of its items may point to a content uri
        boolean hasContentUri = UriUtils.isContentUri(playlist.uri);
        if (!hasContentUri) {
          for (ContentItem item : playlist.items) {
            if (UriUtils.isContentUri((Uri) ((ContentItemHolder) item).uri)) {
              hasContentUri = true;
              break;
            }
          }
        }

        if (hasContentUri) {
          fileLimitationNote = new GuidedAction.Builder(context)
              .title(R.string.iptv_setup_playlist_summary_file_limitations_title)
              .description(R.string.iptv_setup_playlist_summary_file_limitations_desc)
              .multilineDescription(true)
              .infoOnly(true)
              .focusable(false)
              .icon(R.drawable.ic_action_warning)
              .build();
        }
      }

      if (fileLimitationNote != null) {
        logger.debug("Installation info has content uri. Drop it from shared preferences");
        // The stored info is dropped once the note is built, so later calls reuse the kept note.
        InstallationInfoPrefs.set(requireContext(), (PlaylistInstallationInfo) null);
        shownFileLimitationNote = fileLimitationNote;
        list.add(fileLimitationNote);
      }
    }
  }

  /**
   * Builds the two button actions used both on creation and on refresh: Finish, set through
   * clickAction, and the details entry with id 1000.
   */
  public final List<GuidedAction> completeSubjectOnDetach() {
    Context context = requireContext();
    ImmutableList.Builder<GuidedAction> builder = ImmutableList.builderWithExpectedSize(4);

    {
      GuidedAction action = new GuidedAction.Builder(context)
          .clickAction(ActionFinish)
          .icon(context.getDrawable(R.drawable.ic_setup_summary_action_finish))
          .build();

      builder.add(action);
    }

    {
      GuidedAction action = new GuidedAction.Builder(context)
          .id(1000)
          .title(R.string.iptv_setup_playlist_summary_action_details)
          .hasNext(true)
          .build();

      builder.add(action);
    }

    return builder.build();
  }

  /**
   * Example with entitlements: startTime 1000 and an autoUpdate entry expiring at 900 give false,
   * and so does a missing entry; without entitlements only status 3 counts.
   */
  public final boolean isAutoUpdateEnabled() {
    if (useEntitlements) {
      // unlocked only while the entitlement is still valid at the moment the screen was created
      Entitlement entitlement = ((EntitlementsImpl) entitlements).items.get("autoUpdate");
      return entitlement != null && ((ExpiringEntitlement) entitlement).expiresAt > startTime;
    } else {
      return autoUpdateStatus == 3;
    }
  }

  /**
   * True when at least one channel was added, unless the input has recordings without timeshifting
   * and ignored, removed and updated sum to zero. Example: added 4 with those three at 0 gives
   * false for such an input; with updated 1 it gives true.
   */
  public final boolean hasNewChannels() {
    TvInputIdImpl id = ((TvInputIdImpl) tvInputId);
    PlaylistStatsImpl statsImpl = (PlaylistStatsImpl) stats;
    return
        !(id.hasRecordings &&
            !id.hasTimeshifting &&
            statsImpl.ignored + statsImpl.removed + statsImpl.updated == 0) &&
            statsImpl.added > 0;
  }

  /**
   * The overview is passed only for installation runs, so its presence marks a new installation.
   */
  public final boolean isNewInstallation() {
    return overview != null;
  }

  /**
   * Returns false when a present overview has neither multicast nor rtp streams, or when udpxy is
   * enabled with an address; otherwise true. A null overview skips the stream check, so on an
   * update run the answer depends on the settings alone.
   */
  public final boolean shouldShowUdpxyNote() {
    if (overview != null
        && !((PlaylistOverviewImpl) overview).hasMulticastStreams
        && !((PlaylistOverviewImpl) overview).hasRtpStreams) {
      return false;
    }
    IPTVExtSettings settings = (IPTVExtSettings) ExtSettingsPrefs.get(requireContext());
    //noinspection RedundantIfStatement
    if (settings.udpxyEnabled && settings.udpxyAddress != null) {
      return false;
    }
    return true;
  }
}
