package by.rennelor.iptv4atv.ui.setup;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import analytics.Analytics;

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
    public int stackIdWhenDone = -1;

    @Override
    public void E0(GuidedAction action) {
        switch ((int) action.b) {

            // A stack id of -1 means none was supplied, so h0() is finished. Otherwise the stored
            // stack id is used.
            case -6: {
                Analytics.getInstance().logEvent(UserActionBase.create(
                    C(R.string.a_setup_playlist_installation_summary_category),
                    C(R.string.a_setup_playlist_installation_summary_finish)
                ));

                if (stackIdWhenDone != -1) {
                    z().Q(stackIdWhenDone, false);
                } else {
                    h0().finishAfterTransition();
                }
                break;
            }

            case (int) ACTION_WATCH: {
                final Context context = j0();
                // The watch event is logged before the launch, so it is counted even when the TV
                // app cannot be opened.
                Analytics.getInstance().logEvent(UserActionBase.create(
                    C(R.string.a_setup_playlist_installation_summary_category),
                    C(R.string.a_setup_playlist_installation_summary_watch)
                ));

                try {
                    LOG.debug("Trying to open TV App");
                    context.startActivity(new Intent("android.intent.action.VIEW", TvUris.TvApp.URI));
                    // This is reached only when startActivity did not throw.
                    h0().finishAfterTransition();
                } catch (ActivityNotFoundException e) {
                    LOG.error("Failed to spawn system TV App. Show warning.\n", e);
                    Analytics.getInstance().logException(e);
                    ToastUtils.show(context, ErrorMessage.from(e).getMessage(context));
                    GuidedStepSupportFragment.q0(z(),
                        TvAppRequiredFragment.newInstance(SetupConfig.LiveChannelsForceReason.NOT_PREINSTALLED));
                } catch (SecurityException e) {
                    LOG.error("Failed to spawn system TV App.\n", e);
                    Analytics.getInstance().logException(e);
                    ToastUtils.show(context, ErrorMessage.from(e).getMessage(context));
                    if (stackIdWhenDone != -1) {
                        z().Q(stackIdWhenDone, false);
                    } else {
                        h0().finishAfterTransition();
                    }
                }
                break;
            }

            default:
        }
    }

    @Override
    public void O(Bundle savedInstanceState) {
        final Bundle sourceBundle = (savedInstanceState != null) ? savedInstanceState : i0();

        stats = (ChannelStats) sourceBundle.getParcelable(ARG_INSTALLATION_STATS);
        Objects.requireNonNull(stats);
        // -1 is the marker for no stack id and the default when the key is absent.
        stackIdWhenDone = sourceBundle.getInt(ARG_INSTALLATION_STATS_STACK_ID_WHEN_DONE, -1);

        super.O(savedInstanceState);
    }

    @Override
    public void Z(Bundle outState) {
        // stats is set in O, and saving without it fails fast.
        Objects.requireNonNull(stats);
        outState.putParcelable(ARG_INSTALLATION_STATS, stats);
        outState.putInt(ARG_INSTALLATION_STATS_STACK_ID_WHEN_DONE, stackIdWhenDone);

        super.Z(outState);
    }

    public final GuidedAction createWatchAction() {
        // Restricted devices get no watch action, so callers must accept null.
        if (DeviceInfo.restricted) {
            return null;
        }

        final GuidedAction.Builder watchAction = new GuidedAction.Builder(j0());
        watchAction.b = ACTION_WATCH;
        watchAction.n(R.string.iptv_setup_playlist_summary_action_watch);
        watchAction.j(R.drawable.ic_setup_playlist_summary_action_watch);
        return watchAction.o();
    }
}
