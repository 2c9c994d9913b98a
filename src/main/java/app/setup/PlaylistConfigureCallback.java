/*
 * Carries results from the playlist configuration screen's sub-editors, and values from
 * asynchronous work, back into PlaylistConfigureFragment. Each instance serves one mode. As a
 * fragment-result listener it edits, adds or removes EPG resources, changes the playlist encoding,
 * or stores logos or group settings. As a Consumer it records or applies installation stats,
 * matches the home-screen integration flag to the installed channel types, or reports an error and
 * leaves the screen. Changes to the EPG list go through rebuildActions, while single-value changes
 * redraw one action by position.
 */
package app.setup;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentResultListener;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.GuidedAction;

import app.error.ErrorMessage;
import app.playlist.PlaylistSettings;
import app.playlist.PlaylistSettingsBase;
import app.playlist.install.ChannelStats;
import app.toast.ToastUtils;

import by.rennelor.iptv4atv.tvinput.tvcontract.logo.LogosSettings;
import by.rennelor.iptv4atv.ui.setup.PlaylistConfigureFragment;

import epg.EpgResource;
import epg.EpgResourceValue;
import epg.EpgUriResource;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;

import org.slf4j.Logger;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * Handles fragment results in onFragmentResult and async values in accept for playlist configuration. Both
 * methods switch on the same mode, but the numbers mean different things in each.
 */
public final class PlaylistConfigureCallback implements Consumer, FragmentResultListener {

    // selects which result or value this callback handles
    public final int mode;

    /**
     * Fragment whose public fields this callback reads and overwrites directly.
     */
    public final PlaylistConfigureFragment fragment;

    public PlaylistConfigureCallback(PlaylistConfigureFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    /** Mode 1: applies the stats of a finished installation at once. */
    public PlaylistConfigureCallback(PlaylistConfigureFragment fragment) {
        this(fragment, 1);
    }

    @Override
    public void onFragmentResult(String requestKey, Bundle result) {
        // Stays null unless a resource arrives in the bundle, which lets branches 0 and 1 share it
        // for their null handling.
        EpgResourceValue resourceValue = null;
        switch (mode) {
            case 0: {
                // request key ends with the index of the changed resource
                int changedIdx = Integer.parseInt(requestKey.substring(33));
                boolean remove = result.getBoolean("extra.epg.remove", false);
                ArrayList epgResources = fragment.epgResources;
                Logger log = PlaylistConfigureFragment.LOG;

                if (remove) {
                    // The entry is logged before removal, because get would no longer reach it
                    // afterwards.
                    log.debug("Removing EPG resource [{}] (index: {})", epgResources.get(changedIdx), changedIdx);
                    // changedIdx is an int, so the index overload of remove runs and later entries
                    // shift down by one.
                    epgResources.remove(changedIdx);
                } else {
                    EpgUriResource resource = result.getParcelable("extra.epg.resource");
                    if (resource != null) {
                        resourceValue = EpgResource.create(resource.getUri(), resource.getSettings());
                    }

                    // The slot is overwritten with resourceValue, which is null when the bundle
                    // held no resource.
                    epgResources.set(changedIdx, resourceValue);

                    log.debug("EPG resource [{}] settings updated: {}",
                            changedIdx, resourceValue);
                }

                // Rebuilding all actions, rather than notifying one, keeps the action list in step
                // with the new list length and order.
                fragment.rebuildActions();
                return;
            }
            case 1: {
                EpgUriResource newUriResource = result.getParcelable("extra.epg.resource");
                if (newUriResource != null) {
                    resourceValue = EpgResource.create(newUriResource.getUri(), newUriResource.getSettings());
                }
                Logger log = PlaylistConfigureFragment.LOG;

                // A null resource means no resource came back, so the list and the actions stay as
                // they were.
                if (resourceValue != null) {
                    fragment.epgResources.add(resourceValue);
                    log.debug("EPG resource added: {}", resourceValue);
                    fragment.rebuildActions();
                } else {
                    log.debug("Adding EPG resource cancelled.");
                }
                return;
            }
            case 2: {
                String newEncoding = result.getString("result.string.encoding");
                if (newEncoding != null) {
                    PlaylistSettings.Builder builder = fragment.playlistSettings.toBuilder();
                    builder.playlistEncoding = newEncoding;
                    PlaylistSettings updated = builder.build();
                    fragment.playlistSettings = updated;

                    PlaylistConfigureFragment.LOG.debug("Playlist encoding set to: {}", updated.playlistEncoding);
                }

                // The label is refreshed from the stored setting even when no new encoding
                // arrived, so it always shows the value that was kept.
                long action = PlaylistConfigureFragment.ACTION_ENCODING;
                Action encoding = fragment.findActionById(action);
                String encodingName = fragment.playlistSettings.getPlaylistEncoding();
                Charset charset;
                try {
                    Preconditions.checkNotNull(encodingName);
                    charset = Charset.forName(encodingName);
                } catch (IllegalCharsetNameException | UnsupportedCharsetException e) {
                    // unknown encoding names fall back to the default charset
                    charset = Charset.defaultCharset();
                }
                encoding.setLabel2(charset.displayName());
                fragment.notifyActionChanged(fragment.findActionPositionById(action));
                return;
            }
            case 3: {
                // getParcelable returns null when the key is absent, and that null replaces the
                // stored logos settings; no action is redrawn here.
                LogosSettings logosSettings = fragment.logosSettings = result.getParcelable("result.logos.settings");
                PlaylistConfigureFragment.LOG.debug("Logos settings was updated with: {}", logosSettings);
                return;
            }
            // Any mode above 3 replaces the whole playlist settings with the parcel from the
            // groups editor.
            default: {
                PlaylistSettingsBase playlistSettings =
                        fragment.playlistSettings = result.getParcelable("extra.playlist.settings");
                PlaylistConfigureFragment.LOG.debug("Playlist settings was updated with groups settings to: {}",
                        playlistSettings);
                return;
            }
        }
    }

    @Override
    public void accept(Object value) {
        // The mode numbers here are independent of onFragmentResult: 0 stores stats, 1 applies
        // them, 2 handles the installed channel types, and any other value handles an error.
        switch (mode) {
            case 0:
                // The stats are stored without being applied, unlike mode 1.
                fragment.pendingStats = (ChannelStats) value;
                return;
            case 1:
                fragment.applyChannelStats((ChannelStats) value);
                return;
            case 2: {
                // Copying into a set drops duplicates, so a list with one entry per channel
                // collapses to its distinct types.
                ImmutableSet types = ImmutableSet.copyOf((ImmutableList) value);
                Logger log = PlaylistConfigureFragment.LOG;

                log.debug("Got channels entries types for installed channels: {}",
                        TextUtils.join(", ", types));

                // An empty list leaves the settings alone and goes straight to enabling the
                // install button.
                if (!types.isEmpty()) {
                    if (types.size() > 1) {
                        log.warn("Multiple channels types are used. Stick with default.");
                    } else if (!types.contains(fragment.playlistSettings.isLiveTvHomeScreenIntegration()
                            ? "TYPE_DVB_S2" : "TYPE_OTHER")) {
                        // The expected type is TYPE_DVB_S2 when home-screen integration is on and
                        // TYPE_OTHER when it is off; if the single installed type differs, the
                        // flag is flipped to match. For example, with the flag on and every
                        // channel of TYPE_OTHER, the flag is turned off.
                        PlaylistSettings.Builder builder = fragment.playlistSettings.toBuilder();
                        builder.liveTvHomeScreenIntegration = !fragment.playlistSettings.isLiveTvHomeScreenIntegration();
                        // 4 is ORed into setFlags together with the flip, and the other bits keep
                        // their values.
                        builder.setFlags |= 4;
                        fragment.playlistSettings = builder.build();

                        log.warn("Forcing settings to match existing channels types: {}", fragment.playlistSettings);
                    }
                }

                // Actions are rebuilt first, so the install button looked up next belongs to the
                // new set.
                fragment.rebuildActions();
                long action = PlaylistConfigureFragment.ACTION_INSTALL;
                int id = fragment.findButtonActionPositionById(action);
                GuidedAction install = fragment.findButtonActionById(action);
                install.setEnabled(true);
                install.setFocusable(true);

                // The position is read again after the button is enabled, and
                // notifyButtonActionChanged redraws that fresh index.
                id = fragment.findButtonActionPositionById(action);
                fragment.notifyButtonActionChanged(id);
                return;
            }
            default: {
                // Any other mode receives an error. It is shown as a toast before the fragment
                // manager pops the back stack.
                Throwable error = (Throwable) value;
                // requireContext throws IllegalStateException if the fragment is no longer
                // attached.
                Context context = fragment.requireContext();
                ToastUtils.showError(context, ErrorMessage.create(error).getMessage(context));
                // The toast uses the context captured before popping, and popBackStack is
                // asynchronous, so the fragment leaves the stack later.
                fragment.getParentFragmentManager().popBackStack();
                return;
            }
        }
    }
}
