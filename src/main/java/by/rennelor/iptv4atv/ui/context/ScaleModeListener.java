/*
 * Acts as the data store for the scale mode list. A read maps the fragment's stored PlayerSettings
 * scale mode to its string value, ignoring the key and the default. A write parses the chosen
 * string and, if the mode differs, rebuilds the settings with the new mode, stores them back
 * through the fragment's reference, and reports the choice to analytics.
 */
package by.rennelor.iptv4atv.ui.context;

import androidx.preference.PreferenceDataStore;

import com.google.common.base.Preconditions;

import by.rennelor.soltedor.R;

import playback.ArrayUtils;

import player.settings.PlayerSettings;
import player.settings.PlayerSettingsValue;

import prefs.store.CachedPreference;

public final class ScaleModeListener extends PreferenceDataStore {

    public final ContextMenuFragmentContainer.ContextMenuFragment fragment;

    public ScaleModeListener(ContextMenuFragmentContainer.ContextMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final String getString(String key, String def) {
        int scaleMode = ((PlayerSettings) fragment.settingsRef.get()).getScaleMode();
        return ArrayUtils.SCALE_MODE_VALUES[scaleMode];
    }

    @Override
    public final void putString(String key, String stringValue) {
        final ContextMenuFragmentContainer.ContextMenuFragment fragment = this.fragment;
        final PlayerSettings settings = (PlayerSettings) fragment.settingsRef.get();

        // A null value fails here, before parsing.
        Preconditions.checkNotNull(stringValue);
        final int newScaleMode = ArrayUtils.parseScaleMode(stringValue);
        // Picking the mode already stored writes nothing and only logs a warning, so no analytics
        // action is sent.
        if (newScaleMode != settings.getScaleMode()) {
            final CachedPreference settingsRef = fragment.settingsRef;
            final PlayerSettingsValue.PlayerSettingsBuilder builder = settings.toBuilder();
            builder.scaleMode = newScaleMode;
            builder.initBits |= 8;
            // The rebuilt immutable settings replace the old value in the shared reference, which
            // is what getString and the fragment's onStart read next.
            settingsRef.set(builder.build());

            fragment.showToast(R.string.a_settings_playback_scale_selected, ArrayUtils.getScaleModeName(newScaleMode));
        } else {
            ContextMenuFragmentContainer.LOG.warn("Same scale mode selected: {}. Ignore.", stringValue);
        }
    }
}
