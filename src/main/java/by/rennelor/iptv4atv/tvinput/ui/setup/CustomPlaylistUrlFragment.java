/*
 * Takes a playlist URL from the user, checks it and fetches its overview before moving on to
 * playlist configuration. A UrlSelector created in onCreate owns the URL actions. This fragment
 * forwards focus, click and edit events to the selector and also serves as its listener for
 * validation and analytics callbacks. An optional URL handed in from outside is passed to the
 * selector as its starting text and is kept across recreation through the saved state. Continue
 * validates the selector's URL and calls requestOverview; onOverviewReceived commits the selector
 * and pushes a PlaylistConfigureFragment with no processed resources.
 */
package by.rennelor.iptv4atv.tvinput.ui.setup;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import by.rennelor.iptv4atv.R;

import core.common.analytics.events.LabeledAnalyticsEvent;
import core.common.checks.Checks;
import core.common.iptv.tvinput.playlist.overview.PlaylistOverview;
import core.common.iptv.tvinput.setup.TvInput;
import core.common.iptv.tvinput.setup.selectors.url.UrlSelector;
import core.common.net.UrlValidator;
import core.common.privacy.Privacy;
import core.common.ui.toast.Toasts;

import io.reactivex.subjects.Subject;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomPlaylistUrlFragment extends PlaylistSelectorFragment implements UrlSelector.Listener {

    public static final Logger logger = LoggerFactory.getLogger("CustomPlaylistUrlFragment");

    /**
     * The same key is used in the arguments and in the saved state, so onCreate can read either
     * bundle the same way.
     */
    private static final String ARG_CHANNELS_UPDATE_URI = "arg.channels_update.uri";

    /**
     * URL received from outside; null when none was given.
     */
    @Nullable
    public Uri channelsUpdateUri = null;
    /**
     * Created in onCreate before super.onCreate, so every later callback assumes it is set.
     */
    @Nullable
    public UrlSelector urlSelector = null;


    /**
     * The URL is stored as a string and only when present; a missing key later reads back as null.
     */
    public static CustomPlaylistUrlFragment newInstance(@NonNull TvInput.Id tvInputId, @Nullable Uri channelsUpdateUri) {
        CustomPlaylistUrlFragment fragment = new CustomPlaylistUrlFragment();
        Bundle args = new Bundle();
        args.putParcelable("arg.tv_input_id", tvInputId);
        if (channelsUpdateUri != null) {
            args.putString(ARG_CHANNELS_UPDATE_URI, channelsUpdateUri.toString());
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Bundle args;
        // On recreation the saved state replaces the arguments as the source of the URL; it holds
        // the key only if channelsUpdateUri was set when the state was saved.
        if (savedInstanceState != null) {
            args = savedInstanceState;
        } else {
            args = getArguments();
            Checks.checkNotNull(args);
        }

        String channelsUpdateUriText = args.getString(ARG_CHANNELS_UPDATE_URI, null);
        // Empty or missing text leaves channelsUpdateUri null.
        if (!TextUtils.isEmpty(channelsUpdateUriText)) {
            channelsUpdateUri = Uri.parse(channelsUpdateUriText);
        }

        // The url also survives in saved state, so this event is reported on first launch only,
        // not on recreation.
        if (savedInstanceState == null && !TextUtils.isEmpty(channelsUpdateUriText)) {
            // The URL is masked before it goes into the event and the log.
            LabeledAnalyticsEvent event = new LabeledAnalyticsEvent(
                    getString(R.string.a_setup_custom_playlist_url_category),
                    getString(R.string.a_setup_event_playlist_url_external),
                    Privacy.mask(channelsUpdateUriText).toString());
            Subject<Object> lifecycleSubject = this.lifecycleSubject;
            if (lifecycleSubject != null) {
                lifecycleSubject.onNext(event);
            }
            logger.debug("Starting with url [{}] (external)", Privacy.mask(channelsUpdateUriText));
        }

        // Receives the starting text, this fragment as listener, the title, description and
        // extra-select strings, and the preference key under which the last edited URL is kept.
        urlSelector = new UrlSelector(this,
                channelsUpdateUriText,
                100,
                2100,
                /* title = */ R.string.iptv_setup_custom_playlist_resource_selector_editable_title,
                /* description = */ R.string.iptv_setup_custom_playlist_resource_selector_editable_desc,
                R.string.iptv_setup_custom_playlist_resource_selector_ext_select_title,
                // saved in the last edited playlist url preferences key
                getString(R.string.prefs_setup_last_edited_playlist_url),
                this);

        // Called after the selector exists, so it is in place before the superclass's creation
        // steps run.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saved only when set, which matches the read in onCreate.
        if (channelsUpdateUri != null) {
            outState.putString(ARG_CHANNELS_UPDATE_URI, channelsUpdateUri.toString());
        }
        super.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public UrlSelector getResourceSelector() {
        // Null only before onCreate has run.
        return urlSelector;
    }

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(@Nullable Bundle savedState) {
        return new GuidanceStylist.Guidance(
                /* title = */ getString(R.string.iptv_setup_custom_playlist_url_title),
                /* description = */ getString(R.string.iptv_setup_custom_playlist_url_description),
                /* breadcrumb = */ "",
                /* icon = */ requireContext().getDrawable(R.drawable.ic_setup_custom_playlist_url));
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, @Nullable Bundle savedState) {
        //noinspection ConstantConditions
        urlSelector.createActions(actions);
    }

    @Override
    public void onGuidedActionFocused(@NonNull GuidedAction action) {
        //noinspection ConstantConditions
        urlSelector.onActionFocused(action);
    }

    @Override
    public void onCreateButtonActions(@NonNull List<GuidedAction> actions, @Nullable Bundle savedState) {
        Context context = requireContext();

        // The only button is Continue; its id is checked in onGuidedActionClicked.
        actions.add(
                new GuidedAction.Builder(context)
                        .clickAction(GuidedAction.ACTION_ID_CONTINUE)
                        .build());
    }

    @Override
    public void onGuidedActionClicked(@NonNull GuidedAction action) {
        //noinspection ConstantConditions
        if (urlSelector.owns(action)) {
            //noinspection ConstantConditions
            urlSelector.onActionClicked(action);
            // Actions the selector owns are handled entirely by it, before the Continue check.
            return;
        }

        if (action.getId() == GuidedAction.ACTION_ID_CONTINUE) {
            //noinspection ConstantConditions
            String url = urlSelector.url;
            //noinspection ConstantConditions
            if (!urlSelector.isValid(url)) {
                // An invalid URL keeps the user on this step with a toast and sends no request.
                logger.debug("No proper url provided. Entered: [{}]", Privacy.mask(url));
                Toasts.show(requireContext(),
                        R.string.iptv_setup_resource_selector_toast_enter_url_first);
                return;
            }

            // The text is parsed as it is; the overview reply comes back through
            // onOverviewReceived.
            Uri playlistUri = Uri.parse(url);
            requestOverview(playlistUri);
            return;
        }

        // Any other id throws.
        throw new IllegalStateException("Unknown action: " + action.getId());
    }


    @Override
    public void onOverviewReceived(@NonNull Uri playlistUri, @NonNull PlaylistOverview pluginResponse) {
        //noinspection ConstantConditions
        if (!playlistUri.toString().equals(urlSelector.url)) {
            // A mismatch is only logged; the reply is still used.
            logger.warn("Overview uri [{}] is different from selected one [{}]",
                    playlistUri,
                    //noinspection ConstantConditions
                    urlSelector.url);
        }

        //noinspection ConstantConditions
        urlSelector.commit();

        // commit runs before this check, so it runs even when a detached fragment drops the reply.
        FragmentManager childFragmentManager = getFragmentManager();
        if (childFragmentManager == null) {
            logger.warn("Fragment manager is dead. Ignore callback");
            return;
        }

        PlaylistConfigureFragment fragment = new PlaylistConfigureFragment();
        Bundle args = new Bundle(8);
        // No processed resources exist on this path, so null is passed in their place.
        PlaylistConfigureFragment.fillArguments(args, tvInputId, playlistUri, pluginResponse, null);
        fragment.setArguments(args);
        GuidedStepSupportFragment.add(childFragmentManager, fragment);
    }

    @Override
    public void onGuidedActionEditCanceled(@NonNull GuidedAction action) {
        //noinspection ConstantConditions
        if (urlSelector.owns(action)) {
            // Only edits of selector-owned actions are forwarded; others are ignored.
            urlSelector.onEditCanceled(action);
        }
    }

    @Override
    public long onGuidedActionEditedAndProceed(@NonNull GuidedAction action) {
        //noinspection ConstantConditions
        if (urlSelector.owns(action)) {
            // Where the selector would move on to the next action, focus goes to Continue instead,
            // so after editing the URL the user lands on the button; any other id the selector
            // returns is kept.
            long newAction = urlSelector.onEditedAndProceed(action);
            return newAction != GuidedAction.ACTION_ID_NEXT
                    ? newAction
                    : GuidedAction.ACTION_ID_CONTINUE;
        }
        // Actions outside the selector keep the default move to the next action.
        return GuidedAction.ACTION_ID_NEXT;
    }

    @Override
    public boolean isUrlValid(@Nullable String url) {
        // Listener callback; validity comes from UrlValidator alone.
        return UrlValidator.isValid(url);
    }

    @Override
    public void onUrlSelected(@Nullable String url) {
        // Listener callback; the URL is masked before it enters the event.
        LabeledAnalyticsEvent event = new LabeledAnalyticsEvent(
                getString(R.string.a_setup_custom_playlist_url_category),
                getString(R.string.a_setup_event_playlist_url_selected),
                Privacy.mask(url).toString());
        // The event goes out only while lifecycleSubject is set; otherwise it is dropped.
        Subject<Object> lifecycleSubject = this.lifecycleSubject;
        if (lifecycleSubject != null) {
            lifecycleSubject.onNext(event);
        }
    }

    @Override
    public void onUrlEdited(@Nullable String url) {
        // Same as onUrlSelected, but with the edited-event name.
        LabeledAnalyticsEvent event = new LabeledAnalyticsEvent(
                getString(R.string.a_setup_custom_playlist_url_category),
                getString(R.string.a_setup_event_playlist_url_edited),
                Privacy.mask(url).toString());
        Subject<Object> lifecycleSubject = this.lifecycleSubject;
        if (lifecycleSubject != null) {
            lifecycleSubject.onNext(event);
        }
    }
}
