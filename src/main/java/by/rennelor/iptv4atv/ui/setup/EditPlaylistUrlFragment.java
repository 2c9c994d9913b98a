/*
 * Lets the user enter or pick a playlist URL on a leanback guided step and, once a playlist has
 * been built from it, opens the playlist configure step. onCreate restores the URL, playlist
 * settings, EPG list and logo settings from saved state or arguments, then builds a
 * ResourceSelector that supplies the input actions and calls back through the Listener methods.
 * Pressing Continue checks the selector's URL and calls generatePlaylist. onPlaylistReady then
 * persists the URL and pushes PlaylistConfigureFragment, carrying the settings forward unchanged.
 */
package by.rennelor.iptv4atv.ui.setup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import analytics.Analytics;

import app.events.UserAction;

import app.playlist.PlaylistOverviewBase;
import app.playlist.PlaylistSettingsBase;

import app.toast.ToastUtils;

import util.Uris;

import by.rennelor.iptv4atv.tvinput.tvcontract.logo.LogosSettings;
import by.rennelor.iptv4atv.ui.setup.configs.ResourceSelectorConfig;
import by.rennelor.soltedor.R;

import epg.EpgResource;
import epg.EpgUriResource;

import fileaccess.UriMasker;

import checks.AppChecks;

import galsatia.ResourceSelector;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import text.TextChecks;

import com.google.common.collect.ImmutableList;

public final class EditPlaylistUrlFragment extends PlaylistSelectorFragment implements ResourceSelector.Listener {

    public static final Logger LOG = LoggerFactory.getLogger("EditPlaylistUrlFragment");
    /**
     * Equals 200, since converting milliseconds to milliseconds leaves the value as it is; it is
     * handed to ResourceSelector in onCreate.
     */
    public static final long debounceMillis = TimeUnit.MILLISECONDS.toMillis(200);
    /**
     * The same key is written by putArguments and newInstance and read in onCreate, so initial arguments
     * and saved state share one layout.
     */
    static final String PARAM_URL = "arg.playlist.edit.playlist.uri";
    /**
     * These four fields are filled in onCreate and written back in onSaveInstanceState;
     * playlistSettings, epgs and logosSettings are also passed unchanged to
     * PlaylistConfigureFragment, and any of them may be null.
     */
    public PlaylistSettingsBase playlistSettings;
    public ImmutableList epgs;
    public LogosSettings logosSettings;
    public Uri playlistUri;
    /**
     * Built in onCreate before super.onCreate; it owns the URL input actions and holds the current
     * text in its url field, which Continue and onPlaylistReady read.
     */
    public ResourceSelector resourceSelector;

    public EditPlaylistUrlFragment() {
        // Explicit empty non-arg constructor.
    }

    /**
     * Writes exactly the keys onCreate reads back. A null URI is stored as a null string, which it treats
     * the same as an absent URL.
     */
    public static void putArguments(Bundle bundle,
                                    Uri playlistUri,
                                    PlaylistSettingsBase playlistSettings,
                                    List<EpgResource<Uri>> epgUris,
                                    LogosSettings logosSettings) {
        bundle.putString(PARAM_URL, playlistUri != null ? playlistUri.toString() : null);
        bundle.putParcelable("arg.playlist.edit.playlist.settings", playlistSettings);
        EpgUriResource.writeToBundle(bundle, "arg.playlist.edit.epgs", epgUris);
        bundle.putParcelable("arg.playlist.edit.logos.settings", logosSettings);
    }

    /** Same as putArguments. */
    public static void fillArguments(Bundle bundle, Uri playlistUri, PlaylistSettingsBase playlistSettings,
                                     List<EpgResource<Uri>> epgUris, LogosSettings logosSettings) {
        putArguments(bundle, playlistUri, playlistSettings, epgUris, logosSettings);
    }

    /**
     * Only the URL is set here. Settings, EPG list and logo settings are left unset, so onCreate reads
     * them as absent.
     */
    public static EditPlaylistUrlFragment newInstance(@Nullable Uri playlistUrl) {
        EditPlaylistUrlFragment aboutFragment = new EditPlaylistUrlFragment();
        Bundle args = new Bundle();
        // With a null URL no key is written, so onCreate's getString returns null and playlistUri
        // stays null.
        if (playlistUrl != null) {
            args.putString(PARAM_URL, playlistUrl.toString());
        }
        aboutFragment.setArguments(args);
        return aboutFragment;
    }

    // #############################################################
    // GuidedStepFragment stuff
    // #############################################################

    @NonNull
    @Override
    public final GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getString(R.string.iptv_setup_custom_playlist_url_title);
        String description = getString(R.string.iptv_setup_custom_playlist_url_description);
        String breadcrumb = "";
        Drawable icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_setup_custom_playlist_url);
        return new GuidanceStylist.Guidance(title, description, breadcrumb, icon);
    }

    @Override
    public final void onCreateActions(@NonNull List<GuidedAction> actions, @Nullable Bundle savedInstanceState) {
        // All input actions come from resourceSelector, so it must already have been assigned in
        // onCreate.
        resourceSelector.addActions(actions);
    }

    @Override
    public final void onCreateButtonActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        // The only button is leanback's Continue action, whose id onGuidedActionClicked checks
        // for.
        GuidedAction continueAction = new GuidedAction.Builder(requireContext())
                .clickAction(GuidedAction.ACTION_ID_CONTINUE)
                .build();

        actions.add(continueAction);
    }

    @Override
    public final long getEditedActionResult(@NonNull GuidedAction action) {
        // Edits on the selector's own actions are resolved by it. A NEXT result is swapped for the
        // Continue id, so leanback is pointed at the Continue button rather than the next row, and
        // other results pass through unchanged. Any other edited action moves on to the next one.
        if (resourceSelector.isOwnAction(action)) {
            long result = resourceSelector.onActionEdited(action);
            return result == GuidedAction.ACTION_ID_NEXT ?
                    GuidedAction.ACTION_ID_CONTINUE :
                    result;
        }
        return GuidedAction.ACTION_ID_NEXT;
    }

    @Override
    public final void onGuidedActionClicked(@NonNull GuidedAction action) {
        // The selector's own actions are tested first; an action that is neither one of them nor
        // Continue fails the AppChecks check.
        if (resourceSelector.isOwnAction(action)) {
            resourceSelector.onActionClick(action);
        } else if (action.getId() == GuidedAction.ACTION_ID_CONTINUE) {
            // Ends any text edit still open before the URL is read from the selector.
            finishEditing();

            String url = resourceSelector.url;
            // When the selector rejects the URL, the user gets a toast and no playlist is
            // generated, and the log shows the URL only in masked form. An accepted URL is parsed
            // and passed to generatePlaylist, whose result comes back through onPlaylistReady.
            if (!resourceSelector.shouldShowUrl(url)) {
                Uri uri = UriMasker.maskUriString(url);
                LOG.debug("No proper url provided. Entered: [{}]", uri);
                Context context = requireContext();
                ToastUtils.showText(context,
                        context.getString(R.string.iptv_setup_resource_selector_toast_enter_url_first));
            } else {
                generatePlaylist(Uri.parse(url));
            }
        } else {
            AppChecks.fail("Unknown action: " + action.getId());
        }
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        // After a recreation, the bundle written by onSaveInstanceState is read. Otherwise the
        // arguments from putArguments or newInstance are used. An empty or missing URL leaves
        // playlistUri null.
        Bundle args = savedInstanceState != null ? savedInstanceState : requireArguments();
        String playlistUrl = args.getString(PARAM_URL, null);
        if (!TextChecks.isNullOrEmpty(playlistUrl)) {
            playlistUri = Uri.parse(playlistUrl);
        }
        playlistSettings = args.getParcelable("arg.playlist.edit.playlist.settings");
        epgs = EpgUriResource.readFromBundle(args, "arg.playlist.edit.epgs");
        logosSettings = args.getParcelable("arg.playlist.edit.logos.settings");

        // Null values are logged as "-" placeholders, and the URL is masked before logging.
        LOG.debug("Starting with playlist: {}, {}, epg: {}, {}",
                playlistUrl == null ? "-" : UriMasker.maskUriString(playlistUrl),
                playlistSettings == null ? "playlist settings: -" : playlistSettings,
                epgs == null ? "-" : epgs,
                logosSettings == null ? "logos settings: -" : logosSettings
        );

        // Organize config for ResourceSelector
        ResourceSelectorConfig resourceSelectorConfig = (ResourceSelectorConfig) Analytics.remoteConfig()
                .readConfig(Analytics.moshi().adapter(ResourceSelectorConfig.class),
                        ResourceSelectorConfig.DEFAULT,
                        "cfg_resource_selector");

        // The starting URL is the raw bundle string, so null goes in as is; this fragment is
        // passed both as the first argument and as the Listener.
        resourceSelector = new ResourceSelector(this,
                playlistUrl,
                debounceMillis,
                R.string.iptv_setup_custom_playlist_resource_selector_editable_title,
                R.string.iptv_setup_custom_playlist_resource_selector_editable_desc,
                R.string.iptv_setup_custom_playlist_resource_selector_ext_select_title,
                resourceSelectorConfig,
                Analytics.ComponentHolder.get().services,
                this
        );
        // super.onCreate must come last, because GuidedStepSupportFragment.onCreate calls
        // onCreateActions and onCreateButtonActions, and both need resourceSelector.
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves playlistUri as read in onCreate. Text typed into the selector is not written here.
        putArguments(outState, playlistUri, playlistSettings, epgs, logosSettings);
        super.onSaveInstanceState(outState);
    }

    // #############################################################
    // ResourceSelector Listener
    // #############################################################

    @Override
    public final boolean isValidUrl(String url) {
        // Null or empty text is rejected before parsing, so Uri.parse never receives null;
        // otherwise Uris.isValid decides. For example, "" returns false without reaching
        // Uris.isValid.
        return !TextUtils.isEmpty(url) && Uris.isValid(Uri.parse(url));
    }

    @Override
    public final void onUrlEdited(String url) {
        // Both URL callbacks report a user action in the same category and differ only in the
        // event name; the URL is masked before it is sent.
        reportUserAction(new UserAction(
                getString(R.string.a_setup_custom_playlist_url_category),
                getString(R.string.a_setup_event_playlist_url_edited), UriMasker.maskUriString(url).toString())
        );
    }

    @Override
    public final void onUrlPicked(String url) {
        reportUserAction(new UserAction(
                getString(R.string.a_setup_custom_playlist_url_category),
                getString(R.string.a_setup_event_playlist_url_selected), UriMasker.maskUriString(url).toString())
        );
    }

    @Override
    public final void onPlaylistReady(Uri url, PlaylistOverviewBase overview) {
        // playlist url must be the one we pass in generatePlaylist.
        if (!url.toString().equals(resourceSelector.url)) {
            // A mismatch is only logged, with both URLs masked, and the callback still goes on
            // with the URL it was given.
            String selectedUrl = resourceSelector.url;
            LOG.warn("Overview uri [{}] is different from selected one [{}]",
                    UriMasker.maskUriString(url.toString()),
                    selectedUrl == null ? "-" : UriMasker.maskUriString(selectedUrl));
        }
        // Runs before the isAdded() check, so the URL is stored even when navigation is skipped.
        resourceSelector.persistUrl();

        // getParentFragmentManager throws when the fragment is not attached to a manager, so the
        // next step is opened only while the fragment is added.
        if (isAdded()) {
            FragmentManager fragmentManager = getParentFragmentManager();
            PlaylistConfigureFragment fragment = new PlaylistConfigureFragment();
            Bundle args = new Bundle(8);
            // The configure step receives the URL from this callback, not resourceSelector.url,
            // together with the overview and the settings this fragment started with;
            // GuidedStepSupportFragment.add places it on top of this step.
            PlaylistConfigureFragment.putArguments(args, url, playlistSettings, overview, epgs, logosSettings);
            fragment.setArguments(args);
            GuidedStepSupportFragment.add(fragmentManager, fragment);
        } else {
            LOG.warn("Fragment manager is dead. Ignore callback");
        }
    }
}
