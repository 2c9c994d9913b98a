/*
 * Reacts to events on the setup landing screen without reading the value passed in. Mode 0 marks
 * the catalogue action with a loading-error description; any other mode logs a SetupLandingEvent
 * through the fragment.
 */
package app.setup;

import io.reactivex.rxjava3.functions.Consumer;

import androidx.leanback.widget.Action;

import app.events.SetupLandingEvent;

import by.rennelor.iptv4atv.ui.setup.SetupLandingFragment;
import by.rennelor.soltedor.R;

public final class SetupLandingErrorCallback implements Consumer {

    // selects which value this callback handles
    public final int mode;

    public final SetupLandingFragment fragment;

    public SetupLandingErrorCallback(SetupLandingFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public void accept(Object value) {
        switch (mode) {
            case 0: {
                long action = SetupLandingFragment.CATALOGUE_ID;
                Action catalogue = fragment.findActionById(action);
                // If the catalogue action is not in the list, the error is not shown anywhere.
                if (catalogue != null) {
                    catalogue.setLabel2(fragment.getString(R.string.iptv_setup_landing_catalogue_loading_error_desc));
                    fragment.notifyActionChanged(fragment.findActionPositionById(action));
                }
                return;
            }
            default:
                fragment.logEvent(new SetupLandingEvent());
                return;
        }
    }
}
