/*
 * Base for the last setup step, which shows installation results and lets the user either finish
 * or open the system TV app. onCreate takes the channel statistics and an optional back stack id
 * from the arguments or the saved state, and onSaveInstanceState writes both back under the same
 * keys. Finishing, and a watch attempt that hits a SecurityException, end the same way: pop the
 * back stack up to and including the stored entry when an id was given, otherwise finish the
 * activity. createWatchAction builds the watch action, or returns null on restricted devices.
 */
package by.rennelor.iptv4atv.ui.setup;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import analytics.Analytics;

import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidedAction;

import by.rennelor.iptv4atv.ui.BaseFragment;
import by.rennelor.iptv4atv.ui.setup.configs.SetupConfig;
import by.rennelor.soltedor.R;

import device.DeviceInfo;

import app.error.ErrorMessage;

import app.events.UserActionBase;

import app.playlist.install.ChannelStats;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.toast.ToastUtils;

import tv.TvUris;

public abstract class PlaylistInstallationSummaryBaseFragment extends BaseFragment {

    public static final Logger LOG = LoggerFactory.getLogger("PlaylistInstallationSummaryBaseFragment");

    private static final String ARG_INSTALLATION_STATS =
        "arg.playlist.installation.summary.stats";
    private static final String ARG_INSTALLATION_STATS_STACK_ID_WHEN_DONE =
        "arg.playlist.installation.summary.stats.stack_id_when_done";

    public static final long ACTION_WATCH = 101L;

    public ChannelStats stats;
    /**
     * -1 means no back stack id was given; any other value is the entry that is popped inclusively
     * when the step ends.
     */
    public int stackIdWhenDone = -1;

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        switch ((int) action.getId()) {

            // A stack id of -1 means none was supplied, so the activity is finished. Otherwise the stored
            // stack id is used.
            case -6: {
                Analytics.hub().dispatch(UserActionBase.create(
                    getString(R.string.a_setup_playlist_installation_summary_category),
                    getString(R.string.a_setup_playlist_installation_summary_finish)
                ));

                if (stackIdWhenDone != -1) {
                    // POP_BACK_STACK_INCLUSIVE also removes the entry with this id, not only the
                    // entries above it.
                    getParentFragmentManager().popBackStack(stackIdWhenDone, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                } else {
                    requireActivity().finishAfterTransition();
                }
                break;
            }

            case (int) ACTION_WATCH: {
                final Context context = requireContext();
                Analytics.hub().dispatch(UserActionBase.create(
                    getString(R.string.a_setup_playlist_installation_summary_category),
                    getString(R.string.a_setup_playlist_installation_summary_watch)
                ));

                try {
                    LOG.debug("Trying to open TV App");
                    // finishAfterTransition runs only when startActivity returns normally; both
                    // catch blocks skip it.
                    context.startActivity(new Intent("android.intent.action.VIEW", TvUris.TvApp.URI));
                    requireActivity().finishAfterTransition();
                } catch (ActivityNotFoundException e) {
                    // No activity handles the TV app URI, so after the toast a step saying the TV
                    // app is required is pushed on top, and this step stays open.
                    LOG.error("Failed to spawn system TV App. Show warning.\n", e);
                    Analytics.hub().notifyError(e);
                    ToastUtils.show(context, ErrorMessage.from(e).getMessage(context));
                    GuidedStepSupportFragment.add(getParentFragmentManager(),
                        TvAppRequiredFragment.newInstance(SetupConfig.LiveChannelsForceReason.NOT_PREINSTALLED));
                } catch (SecurityException e) {
                    // The activity was found but could not be started, so this step ends the same
                    // way as the finish action.
                    LOG.error("Failed to spawn system TV App.\n", e);
                    Analytics.hub().notifyError(e);
                    ToastUtils.show(context, ErrorMessage.from(e).getMessage(context));
                    if (stackIdWhenDone != -1) {
                        getParentFragmentManager().popBackStack(stackIdWhenDone, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    } else {
                        requireActivity().finishAfterTransition();
                    }
                }
                break;
            }

            default:
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // When a saved state is present it replaces the arguments, so the values written in
        // onSaveInstanceState come back on recreation.
        final Bundle sourceBundle = (savedInstanceState != null) ? savedInstanceState : requireArguments();

        stats = (ChannelStats) sourceBundle.getParcelable(ARG_INSTALLATION_STATS);
        Objects.requireNonNull(stats);
        // A missing key reads as -1, the value for no stack id.
        stackIdWhenDone = sourceBundle.getInt(ARG_INSTALLATION_STATS_STACK_ID_WHEN_DONE, -1);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // stats is set in onCreate, and saving without it fails fast.
        Objects.requireNonNull(stats);
        outState.putParcelable(ARG_INSTALLATION_STATS, stats);
        outState.putInt(ARG_INSTALLATION_STATS_STACK_ID_WHEN_DONE, stackIdWhenDone);

        super.onSaveInstanceState(outState);
    }

    public final GuidedAction createWatchAction() {
        // On restricted devices callers get null and must skip adding the action.
        if (DeviceInfo.restricted) {
            return null;
        }

        final GuidedAction.Builder watchAction = new GuidedAction.Builder(requireContext());
        watchAction.id(ACTION_WATCH);
        watchAction.title(R.string.iptv_setup_playlist_summary_action_watch);
        watchAction.icon(R.drawable.ic_setup_playlist_summary_action_watch);
        return watchAction.build();
    }
}
