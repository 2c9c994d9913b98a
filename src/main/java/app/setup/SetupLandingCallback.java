/*
 * Consumes values for the setup landing screen. Mode 0 receives a cleanup result and shows a toast
 * with its channel and program counts. Any other mode receives a catalogue entry, fills the
 * catalogue action with its localized title and description, and enables the action.
 */
package app.setup;

import io.reactivex.rxjava3.functions.Consumer;

import android.content.Context;

import androidx.leanback.widget.GuidedAction;

import app.epg2.Catalogue;
import app.playlist.install.CleanupResult;
import app.toast.ToastUtils;

import by.rennelor.iptv4atv.ui.setup.SetupLandingFragment;
import by.rennelor.soltedor.R;

public final class SetupLandingCallback implements Consumer {

    // selects which value this callback handles
    public final int mode;

    public final SetupLandingFragment fragment;
    /**
     * Context used for the toasts and for localizing the catalogue entry.
     */
    public final Context activityContext;

    public SetupLandingCallback(SetupLandingFragment fragment, Context ctx, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.activityContext = ctx;
    }

    @Override
    public void accept(Object val) {
        switch (mode) {
            case 0: {
                CleanupResult stats = (CleanupResult) val;
                ToastUtils.showText(activityContext, fragment.getString(R.string.iptv_settings_channels_clean_all_toast,
                        stats.channelsCount(), stats.programsCount()));
                return;
            }
            default: {
                Catalogue.Entry entry = (Catalogue.Entry) val;
                long action = SetupLandingFragment.CATALOGUE_ID;
                GuidedAction catalogue = fragment.findActionById(action);
                // The action may be absent from the current list; in that case the entry is
                // dropped and nothing is redrawn.
                if (catalogue != null) {
                    catalogue.setTitle(entry.getLocalizedName(activityContext));
                    catalogue.setDescription(Catalogue.Entry.localize(
                            activityContext,
                            entry.getNotesLocalized(),
                            entry.getNote()
                    ));
                    catalogue.setEnabled(true);
                    // notifyActionChanged takes a position, so the id is resolved to an index
                    // right before the redraw.
                    fragment.notifyActionChanged(fragment.findActionPositionById(action));
                }
                return;
            }
        }
    }
}
