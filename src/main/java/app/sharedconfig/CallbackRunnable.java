/*
 * Bundles small follow-up steps used across the app into one RxJava Action. The constructor stores
 * a target and a kind, and run() switches on the kind. Each branch takes one step: logging,
 * publishing a state, completing a subject, clearing a window flag or resetting a field. Kind 0 is
 * the completion action that ConfigObserver passes, so it logs once a key's update stream ends.
 * Any kind outside 0–4 and 6–15, including 5, takes the default branch.
 */
package app.sharedconfig;

import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.subjects.Subject;

import by.rennelor.archive.AutodetectException;
import by.rennelor.iptv.catchup.SrcEvaluateException;
import by.rennelor.iptv4atv.tvinput.service.SessionPlayerMixin;
import by.rennelor.iptv4atv.tvinput.service.TvSession;
import by.rennelor.iptv4atv.tvinput.service.exceptions.RecordingExpiredException;
import by.rennelor.iptv4atv.tvinput.tvcontract.InstallationLock;
import by.rennelor.iptv4atv.tvinput.tvcontract.db.TvDao;
import by.rennelor.iptv4atv.tvinput.tvcontract.epg.EpgStreamHelper$NotEpgException;
import by.rennelor.iptv4atv.tvinput.tvcontract.logo.TvContractLogoUtils$LogoHashUpdateException;
import by.rennelor.iptv4atv.ui.DeepLinkRequestPreviewsBrowsableActivity;
import by.rennelor.iptv4atv.ui.billing.BillingLandingFragment;
import by.rennelor.iptv4atv.ui.context.ContextMenuFragmentContainer;
import by.rennelor.iptv4atv.ui.settings.SettingsLandingFragment;
import by.rennelor.iptv4atv.ui.setup.PlaylistConfigureFragment;
import by.rennelor.iptv4atv.ui.setup.PlaylistSelectorFragment;
import by.rennelor.soltedor.R;

import app.tvinput.RecentChannelsPublisher;
import app.debugview.DebugOverlayViewModel;
import app.events.UserActionBase;
import app.install.InstallationProgressFlow;
import app.playlist.install.InstallingDirector;
import app.toast.ToastUtils;
import app.soltedor.SoltedorApplication;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

/**
 * Runs one of sixteen fixed callbacks chosen by kind. Each kind casts target to its own type, so
 * a target that does not match its kind throws ClassCastException. The constructor takes (target,
 * kind), the reverse of ConfigFunction and CompletionListener.
 */
public final class CallbackRunnable implements Action {

    /**
     * Picks the branch in run() and stays fixed for the life of the instance.
     */
    public final int kind;
    /**
     * A null target fails on first member access in every branch except kind 0, where the key is
     * only passed to the logger.
     */
    public final Object target;

    public CallbackRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() throws Throwable {
        switch (kind) {
            case 0: {
                String key = (String) target;
                ConfigObserver.log.debug("No more updates for the config ({})", key);
                break;
            }
            case 1: {
                FirebaseSharedConfig firebaseSharedConfig = (FirebaseSharedConfig) target;
                // The in-progress flag is cleared before STATE_UPDATED is published, so observers
                // that react synchronously to the new state already see no fetch running.
                firebaseSharedConfig.fetchInProgress.set(false);
                firebaseSharedConfig.state.onNext(SharedConfig2.State.STATE_UPDATED);
                break;
            }
            case 2: {
                SoltedorApplication application = (SoltedorApplication) target;
                application.log.debug("Hprof automatic generation is disabled");
                break;
            }
            case 3: {
                RecentChannelsPublisher publisher = (RecentChannelsPublisher) target;
                publisher.trace.incrementMetric(R.string.fb_perf_recent_channels_publisher_channels);
                break;
            }
            case 4: {
                SessionPlayerMixin sessionPlayerMixin = (SessionPlayerMixin) target;
                sessionPlayerMixin.log.debug("Opened connections: none");
                break;
            }
            case 6: {
                DebugOverlayViewModel debugOverlayViewModel = (DebugOverlayViewModel) target;
                // Emits an empty string, replacing the line subscribers last received from
                // volumeLines.
                debugOverlayViewModel.volumeLines.onNext("");
                break;
            }
            case 7: {
                InstallingDirector director = (InstallingDirector) target;
                director.logger.debug("Playlist installer was disposed");
                break;
            }
            case 8: {
                Subject subject = (Subject) target;
                // Ends the stream for every current subscriber of the subject.
                subject.onComplete();
                break;
            }
            case 9: {
                DeepLinkRequestPreviewsBrowsableActivity activity = (DeepLinkRequestPreviewsBrowsableActivity) target;
                activity.finish();
                break;
            }
            case 10: {
                Action postInstallCallback = (Action) target;
                InstallationProgressFlow.logger.debug("Installing progress has been completed");
                // Completion is logged before the wrapped action runs; anything it throws
                // propagates out of run(), which declares Throwable.
                postInstallCallback.run();
                break;
            }
            case 11: {
                FragmentActivity activity = (FragmentActivity) target;
                Window window = activity.getWindow();
                // getWindow() returns null for an activity with no window, so the keep-screen-on
                // flag is cleared only when a window exists.
                if (window != null) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                break;
            }
            case 12: {
                BillingLandingFragment billingLandingFragment = (BillingLandingFragment) target;
                billingLandingFragment.purchaseStartedTime = 0L;
                break;
            }
            case 13: {
                ContextMenuFragmentContainer.ContextMenuFragment contextMenuFragment = (ContextMenuFragmentContainer.ContextMenuFragment) target;
                // A cached channel id enables the option, and a null id disables it.
                contextMenuFragment.setOpenInOtherEnabled(contextMenuFragment.cachedChannelId != null);
                break;
            }
            case 14: {
                SettingsLandingFragment settingsLandingFragment = (SettingsLandingFragment) target;
                // Both strings come from the fragment's resources, so the fragment must be
                // attached or getString throws IllegalStateException.
                settingsLandingFragment.logUserAction(UserActionBase.create(
                        settingsLandingFragment.getString(R.string.a_main_category),
                        settingsLandingFragment.getString(R.string.a_settings_restore_default)
                ));
                break;
            }
            case 15: {
                PlaylistConfigureFragment fragment = (PlaylistConfigureFragment) target;
                fragment.pendingStats = null;
                break;
            }
            default: {
                PlaylistSelectorFragment fragment = (PlaylistSelectorFragment) target;
                // requireContext() throws IllegalStateException for a detached fragment; otherwise
                // a toast shows the read-storage permission message.
                Context context = fragment.requireContext();
                ToastUtils.showText(context, context.getString(R.string.iptv_update_channels_permissions_read_storage));
                break;
            }
        }
    }
}
