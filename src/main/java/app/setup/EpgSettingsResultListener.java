/*
 * Applies a result from one EPG setting editor to the fragment's settings and then refreshes the
 * second label of the matching action. The mode chosen at construction picks the branch: 0 for the
 * archive encoding, 1 for the time zone correction, and any other value for the JTV encoding. Each
 * branch replaces the immutable settings through toBuilder and build. It then reads the stored
 * value back so the label shows what was kept, and asks the fragment to redraw that action by its
 * position.
 */
package app.setup;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;
import androidx.leanback.widget.Action;
import com.google.common.base.Preconditions;

import by.rennelor.iptv4atv.ui.setup.EpgSettingsFragment;

import epg.EpgSettings;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;

public final class EpgSettingsResultListener implements FragmentResultListener {

    // selects which result this listener handles
    public final int mode;

    /**
     * Fragment whose public settings field is read and replaced here and whose actions are
     * relabelled; it is fixed for the listener's lifetime.
     */
    public final EpgSettingsFragment fragment;

    public EpgSettingsResultListener(EpgSettingsFragment f, int mode) {
        this.mode = mode;
        this.fragment = f;
    }

    @Override
    public void onFragmentResult(String requestKey, Bundle result) {
        switch (mode) {
            case 0: {
                String newEncoding = result.getString("result.string.encoding");
                // A missing key leaves the settings untouched, but the label below is still
                // refreshed from the current value.
                if (newEncoding != null) {
                    EpgSettings.EpgSettingsBuilder builder = fragment.settings.toBuilder();
                    builder.archiveEncodingValue = newEncoding;
                    fragment.settings = builder.build();
                    EpgSettingsFragment.LOG.debug("Archive encoding set to: {}",
                            fragment.settings.getArchiveEncodingValue());
                }
                // The label is rebuilt from fragment.settings rather than from newEncoding, so a
                // result without an encoding still shows the stored one.
                long action = EpgSettingsFragment.ACTION_ARCHIVE_ENCODING;
                String encoding = fragment.settings.getArchiveEncodingValue();
                Charset charset;
                try {
                    Preconditions.checkNotNull(encoding);
                    // Charset.forName resolves aliases, so a stored alias such as "cp1251" is
                    // shown by its canonical display name "windows-1251".
                    charset = Charset.forName(encoding);
                } catch (IllegalCharsetNameException | UnsupportedCharsetException e) {
                    // unknown encoding names fall back to the default charset
                    charset = Charset.defaultCharset();
                }
                fragment.findActionById(action).setLabel2(charset.displayName());
                // notifyActionChanged works by index, so the action id is turned into its current
                // position just before the redraw.
                fragment.notifyActionChanged(fragment.findActionPositionById(action));
                return;
            }
            case 1: {
                // Defaulting to the current correction means a result without the key writes the
                // same value back. For example, a current value of 120 with no key stores 120
                // again and leaves the label unchanged.
                int tzCorrection = result.getInt("result.tz_correction",
                        fragment.settings.requireTimeZoneCorrectionMinValue());
                EpgSettings.EpgSettingsBuilder builder = fragment.settings.toBuilder();
                builder.setTimeZoneCorrectionMinValue(tzCorrection);
                fragment.settings = builder.build();

                // The value is read back from the built settings, so the log and the label show
                // what the builder actually kept.
                Integer newTZ = fragment.settings.requireTimeZoneCorrectionMinValue();
                EpgSettingsFragment.LOG.debug("Time zone correction set to: {}min", newTZ);

                long action = EpgSettingsFragment.ACTION_TZ_CORRECTION;
                Action tz = fragment.findActionById(action);
                // Unlike the encoding branches, the label text comes from a fragment helper rather
                // than from a charset name.
                tz.setLabel2(fragment.getTimeZoneCorrectionText());
                fragment.notifyActionChanged(fragment.findActionPositionById(action));
                return;
            }
            // Every mode other than 0 and 1 lands here; it mirrors branch 0 but writes
            // jtvEncodingValue.
            default: {
                String newEncoding = result.getString("result.string.encoding");
                if (newEncoding != null) {
                    EpgSettings.EpgSettingsBuilder builder = fragment.settings.toBuilder();
                    builder.jtvEncodingValue = newEncoding;
                    fragment.settings = builder.build();
                    EpgSettingsFragment.LOG.debug("JTV encoding set to: {}",
                            fragment.settings.getJtvEncodingValue());
                }
                long action = EpgSettingsFragment.ACTION_JTV_ENCODING;
                String encoding = fragment.settings.getJtvEncodingValue();
                Charset charset;
                try {
                    Preconditions.checkNotNull(encoding);
                    charset = Charset.forName(encoding);
                } catch (IllegalCharsetNameException | UnsupportedCharsetException e) {
                    // unknown encoding names fall back to the default charset
                    charset = Charset.defaultCharset();
                }
                fragment.findActionById(action).setLabel2(charset.displayName());
                fragment.notifyActionChanged(fragment.findActionPositionById(action));
                return;
            }
        }
    }
}
