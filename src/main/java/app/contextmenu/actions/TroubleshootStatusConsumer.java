/*
 * Updates a troubleshooting preference's summary and icon from a service status check: kind 0
 * receives the alive flag and shows the alive or dead state, while any other kind receives the
 * check's error and shows the failed summary with the dead icon.
 */
package app.contextmenu.actions;

import androidx.annotation.StringRes;
import androidx.preference.Preference;

import by.rennelor.soltedor.R;

import io.reactivex.rxjava3.functions.Consumer;

public final class TroubleshootStatusConsumer implements Consumer {

    public final int kind;
    public final Preference preference;

    public TroubleshootStatusConsumer(Preference preference, int kind) {
        this.kind = kind;
        this.preference = preference;
    }

    @Override
    public final void accept(Object o) {
        switch (kind) {
            case 0:
                {
                    // Unboxing the Boolean means a null value would throw instead of being treated
                    // as dead.
                    Boolean alive = (Boolean) o;

                    final @StringRes int tisAliveSummaryResId = alive ?
                        R.string.iptv_context_troubleshoot_tis_alive_title :
                        R.string.iptv_context_troubleshoot_tis_dead_summary;
                    final String tisAliveSummary = preference.getContext().getString(tisAliveSummaryResId);

                    preference.setSummary(tisAliveSummary);
                    // The icon follows the same flag as the summary, so both always show the same
                    // state.
                    preference.setIcon(alive ? R.drawable.ic_context_tis_alive : R.drawable.ic_context_tis_dead);
                    return;
                }
            default:
                {
                    // The error's content is not shown; only the fixed failed summary reaches the
                    // user.
                    Throwable error = (Throwable) o;

                    final String tisCheckFailedSummary = preference.getContext().getString(R.string.iptv_context_troubleshoot_tis_failed_summary);
                    preference.setSummary(tisCheckFailedSummary);
                    preference.setIcon(R.drawable.ic_context_tis_dead);
                    return;
                }
        }
    }
}
