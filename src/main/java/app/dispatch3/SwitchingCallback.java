/*
 * Routes values from an RxJava stream to one of eight unrelated callbacks, chosen by the integer
 * type fixed at construction together with the target object. Each accept call casts the target
 * and the received value to the types the chosen branch expects, so a type paired with the wrong
 * target or value fails with a ClassCastException. The branches refresh settings screens, react to
 * permission and device checks, push an installation summary onto the fragment stack, forward a
 * picked Uri, cache a preference value, or record the time of a first subscription. A type outside
 * 0 to 7 matches no case and does nothing.
 */
package app.dispatch3;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.GuidedStepSupportFragment;

import app.toast.ToastUtils;
import by.rennelor.archive.AutodetectException;
import by.rennelor.iptv4atv.tvinput.tvcontract.epg.EpgStreamHelper$NotEpgException;
import by.rennelor.iptv4atv.ui.settings.SettingsCatchupFragment;
import by.rennelor.iptv4atv.ui.settings.SettingsExpertFragment;
import by.rennelor.iptv4atv.ui.setup.PlaylistInstallationSummaryFragment;
import by.rennelor.iptv4atv.ui.setup.PlaylistSelectorFragment;
import by.rennelor.iptv4atv.ui.setup.SetupActivity;
import by.rennelor.soltedor.R;

import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplay;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public final class SwitchingCallback implements io.reactivex.rxjava3.functions.Consumer {
    /**
     * Object the chosen branch acts on; its runtime class must match the cast in that branch.
     */
    public final Object target;
    // Selects which of the merged callbacks this instance performs.
    public final int type;

    /**
     * No validation happens here; a mismatched target or type only shows up on the first accept
     * call.
     */
    public SwitchingCallback(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void accept(Object p0) throws AutodetectException, EpgStreamHelper$NotEpgException, IOException, NoSuchAlgorithmException {
        // Each case ends in break, so exactly one branch runs per emission.
        switch (type) {
            case 0: {
                // Rebuilds the label of the catchup info action from the two numbers; for example,
                // values 0 and 7 give a channels line "0" and a max-days line "7", both in the
                // warning color, plus the "none" icon.
                SettingsCatchupFragment fragment = (SettingsCatchupFragment) target;
                SettingsCatchupFragment.RecordingAutoOption info = (SettingsCatchupFragment.RecordingAutoOption) p0;
                Context context = fragment.requireContext();
                SettingsCatchupFragment.LOG.debug("Updating catchup info with: {}", info);
                androidx.leanback.widget.Action action = fragment.findActionById(SettingsCatchupFragment.INFO_DISABLED_ID);
                String channels = String.valueOf(info.getFirstValue());
                String maxDays = String.valueOf(info.getSecondValue());
                // Numbers are shown as a warning when no channel supports catchup
                int color;
                if (info.getFirstValue() == 0) {
                    color = R.color.action_warn;
                } else {
                    color = R.color.brand_foreground;
                }
                SpannableStringBuilder builder = new SpannableStringBuilder()
                        .append(fragment.getString(R.string.iptv_settings_catchup_info_channels)).append(" ");
                SpannableString channelsText = checks.Assertions.spannable(channels);
                checks.Assertions.colorize(channelsText, context, color);
                SpannableStringBuilder description = builder.append(channelsText).append("\n")
                        .append(fragment.getString(R.string.iptv_settings_catchup_info_days_max)).append(" ");
                SpannableString maxDaysText = checks.Assertions.spannable(maxDays);
                checks.Assertions.colorize(maxDaysText, context, color);
                action.setLabel1(description.append(maxDaysText));
                // The icon is only replaced when no channel supports catchup; a nonzero count
                // keeps the icon the action already has.
                if (info.getFirstValue() == 0) {
                    Resources resources = fragment.getResources();
                    action.setIcon(androidx.core.content.res.ResourcesCompat.getDrawable(resources, R.drawable.ic_settings_action_catchup_info_none, null));
                }
                // Notifies the list at the action's position so the row is redrawn with the new
                // label and icon.
                fragment.notifyActionChanged(fragment.findActionPositionById(action.getId()));
                break;
            }
            case 1: {
                SettingsExpertFragment fragment = (SettingsExpertFragment) target;
                Boolean supported = (Boolean) p0;
                // Unboxing happens here and in the checks below, so a null value would throw. The
                // flag is stored before any rebuild.
                fragment.tunnelingSupported = supported;
                SettingsExpertFragment.logger.debug("Device {} decoders with tunneling", supported ? "has" : "does not have");
                // Only a negative result rebuilds the settings actions; a positive one leaves the
                // current list as it is.
                if (!supported) {
                    fragment.setActions(fragment.buildSettingsItems());
                }
                break;
            }
            case 2: {
                PlaylistSelectorFragment fragment = (PlaylistSelectorFragment) target;
                Boolean granted = (Boolean) p0;
                // Only a denial produces feedback; a grant is silent.
                if (!granted) {
                    Context context = fragment.requireContext();
                    ToastUtils.showText(context, context.getString(R.string.iptv_update_channels_permissions_read_storage));
                }
                break;
            }
            case 3: {
                SetupActivity activity = (SetupActivity) target;
                Boolean isAndroidTv = (Boolean) p0;
                // Marked before the flow starts, so the check counts as done whatever
                // startSetupFlow does next.
                activity.androidTvChecked = true;
                activity.startSetupFlow(isAndroidTv);
                break;
            }
            case 4: {
                FragmentManager manager = (FragmentManager) target;
                app.playlist.install.ChannelStats stats = (app.playlist.install.ChannelStats) p0;
                PlaylistInstallationSummaryFragment fragment = new PlaylistInstallationSummaryFragment();
                // The overview argument is stored as null, so the summary is built from the stats
                // alone.
                Bundle args = new Bundle(4);
                args.putParcelable("arg.playlist.installation.summary.overview", null);
                args.putParcelable("arg.playlist.installation.summary.stats", stats);
                // -1 is a placeholder, because the back-stack id only exists after the fragment
                // has been added.
                args.putInt("arg.playlist.installation.summary.stats.stack_id_when_done", -1);
                fragment.setArguments(args);
                // The id returned by add is kept in the field and then copied into the arguments,
                // replacing the -1 placeholder.
                fragment.stackIdWhenDone = GuidedStepSupportFragment.add(manager, fragment);
                Bundle arguments = fragment.getArguments();
                // Guards against the arguments bundle being absent, so the id is still written.
                if (arguments == null) {
                    arguments = new Bundle();
                }
                arguments.putInt("arg.playlist.installation.summary.stats.stack_id_when_done", fragment.stackIdWhenDone);
                fragment.setArguments(arguments);
                break;
            }
            case 5: {
                galsatia.ResourceSelector selector = (galsatia.ResourceSelector) target;
                Uri uri = (Uri) p0;
                selector.onUriPicked(uri);
                break;
            }
            case 6: {
                prefs.store.CachedPreference preference = (prefs.store.CachedPreference) target;
                // Overwrites the cached value with every emission, without checking its type.
                preference.cachedValue = p0;
                break;
            }
            case 7: {
                AtomicLong subscribedAt = (AtomicLong) target;
                io.reactivex.rxjava3.disposables.Disposable subscription = (io.reactivex.rxjava3.disposables.Disposable) p0;
                // compareAndSet from 0 lets only the first subscription record its time. For
                // example, a first call stores an uptime of 12345 ms, and any later call finds
                // 12345 instead of 0 and throws. Because uptime counts from boot, a first
                // subscription at exactly 0 ms would leave 0 and allow a second one.
                if (!subscribedAt.compareAndSet(0, SystemClock.uptimeMillis())) {
                    throw new IllegalStateException("RxMeasure is subscribed already");
                }
                break;
            }
        }
    }
}
