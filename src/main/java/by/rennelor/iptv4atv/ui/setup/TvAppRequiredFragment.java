/*
 * Shows a setup warning step that sends the user either to get the Live Channels tv app or to a
 * FAQ page. The reason the app is required arrives through the newInstance arguments and survives
 * recreation through saved state under the same key. That reason decides whether the guidance
 * shows a device-specific description. Each click logs a user action before opening its target. On
 * every resume the fragment checks whether the tv app is now present; if it is, the fragment pops
 * itself off the back stack and tells a listening activity.
 */
package by.rennelor.iptv4atv.ui.setup;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;

import analytics.Analytics;
import app.util.ExternalAppUtils;
import device.DeviceInfo;
import app.events.UserActionBase;
import app.web.WebPageLauncher;

import by.rennelor.iptv4atv.ui.BaseFragment;
import by.rennelor.iptv4atv.ui.setup.configs.SetupConfig;
import by.rennelor.soltedor.R;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TvAppRequiredFragment extends BaseFragment {

    public static final Logger LOG = LoggerFactory.getLogger(TvAppRequiredFragment.class.getSimpleName());

    /**
     * TvAppRequiredActionPresenter also reads these ids to choose their view type, so changing
     * them affects both classes.
     */
    public static final long ACTION_LIVE_CHANNELS = 101L;
    public static final long ACTION_FAQ = 102L;

    /**
     * Set in onCreate and read by onCreateGuidance and onSaveInstanceState. It is non-null right
     * after onCreate.
     */
    public SetupConfig.LiveChannelsForceReason reason;

    @NonNull
    public static TvAppRequiredFragment newInstance(@NonNull SetupConfig.LiveChannelsForceReason reason) {
        TvAppRequiredFragment instance;
        instance = new TvAppRequiredFragment();

        Bundle bundle = new Bundle(3);
        // A null reason throws here, at creation, rather than later in onCreate.
        bundle.putSerializable("arg.tv.app.required.reason", Objects.requireNonNull(reason));
        instance.setArguments(bundle);

        return instance;
    }

    @Override
    public final void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {

        Context context = requireContext();

        GuidedAction.Builder liveChannelsAction = new GuidedAction.Builder(context);
        liveChannelsAction.id(ACTION_LIVE_CHANNELS);
        // The title template takes the Live Channels app name as its argument.
        liveChannelsAction.title(getString(R.string.iptv_main_live_channels_in_play_store_title,
                getString(R.string.iptv_live_channels_name)));
        liveChannelsAction.description(R.string.iptv_main_live_channels_desc);
        liveChannelsAction.multilineDescription(true);
        liveChannelsAction.hasNext(true);
        actions.add(liveChannelsAction.build());

        GuidedAction.Builder faqAction = new GuidedAction.Builder(context);
        faqAction.id(ACTION_FAQ);
        faqAction.title(R.string.iptv_main_faq_title);
        faqAction.hasNext(true);
        actions.add(faqAction.build());
    }

    @Override
    public final void onGuidedActionClicked(GuidedAction action) {
        long id = action.getId();
        // Ids other than the two built in onCreateActions do nothing.
        if (id == ACTION_FAQ) {
            logEvent(UserActionBase.create(
                    getString(R.string.a_setup_live_channels_warning_category),
                    getString(R.string.a_setup_live_channels_warning_event_open_faq)));

            FragmentActivity activity = requireActivity();
            // The FAQ address is read from remote config on each click rather than being cached.
            String faqUrl = Analytics.remoteConfig().getString("cfg_faq_url");
            Context applicationContext = activity.getApplicationContext();
            WebPageLauncher.showWebPage(activity,
                    faqUrl,
                    applicationContext.getString(R.string.iptv_main_faq_title),
                    applicationContext.getString(R.string.fb_screen_name_faq));
        } else if (id == ACTION_LIVE_CHANNELS) {
            logEvent(UserActionBase.create(
                    getString(R.string.a_setup_live_channels_warning_category),
                    getString(R.string.a_setup_live_channels_warning_event_open_live_channels)));

            WebPageLauncher.openLiveChannels(requireActivity());
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        // Saved state takes priority over the arguments. Both use the same key, so the reason
        // written in onSaveInstanceState is the one restored. A missing reason in the chosen bundle throws.
        Bundle source = savedInstanceState != null ? savedInstanceState : requireArguments();
        Serializable sReason = source.getSerializable("arg.tv.app.required.reason");
        reason = (SetupConfig.LiveChannelsForceReason) (Objects.requireNonNull(sReason));

        // The reason is assigned before super.onCreate, so anything the superclass does during
        // creation already sees it.
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // This check runs on every resume, so coming back to the fragment after the app has been
        // installed closes this step without a click.
        if (ExternalAppUtils.hasTvMainActivity(requireContext())) {
            LOG.debug("Live Channels is installed. Pop back.");
            getParentFragmentManager().popBackStack();

            FragmentActivity activity = requireActivity();
            // The activity is notified only if it implements OnLiveChannelsInstalledListener;
            // otherwise popping the back stack is the only effect.
            if (activity instanceof OnLiveChannelsInstalledListener) {
                ((OnLiveChannelsInstalledListener) activity).onLiveChannelsInstalled();
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Uses the argument key on purpose, so onCreate reads saved state and arguments the same way.
        outState.putSerializable("arg.tv.app.required.reason", reason);

        super.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public final GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(
                getString(R.string.iptv_setup_live_channels_required_title, getString(R.string.iptv_tv_app_name)),
                reason == SetupConfig.LiveChannelsForceReason.TV_APP_IS_BUGGY
                        ? getString(R.string.iptv_setup_live_channels_required_desc,
                        DeviceInfo.MODEL,
                        getString(R.string.iptv_live_channels_name),
                        getString(R.string.app_name))
                        : null,
                null,
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_setup_warning));
    }

    @Override
    public final GuidedActionsStylist onCreateActionsStylist() {
        return new TvAppRequiredActionPresenter();
    }

    /**
     * Implemented by a host activity that wants to know when the Live Channels app is found on
     * resume.
     */
    public interface OnLiveChannelsInstalledListener {
        void onLiveChannelsInstalled();
    }
}
