/*
 * Handles the outcome of the setup gateway's availability check. Mode 0 stores the result and
 * starts setup; any other mode treats the value as an error, shows it when possible and closes the
 * activity.
 */
package app.setup;

import io.reactivex.rxjava3.functions.Consumer;

import app.error.ErrorMessage;
import app.toast.ToastUtils;

import by.rennelor.iptv4atv.ui.setup.SetupGatewayActivity;

public final class SetupGatewayCallback implements Consumer {

    // selects which value this callback handles
    public final int mode;

    public final SetupGatewayActivity activity;

    public SetupGatewayCallback(SetupGatewayActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void accept(Object value) {
        switch (mode) {
            case 0:
                activity.setupAvailability = (SetupGatewayActivity.SetupAvailability) value;
                activity.launchSetup();
                return;
            default: {
                Throwable error = (Throwable) value;
                // The toast is skipped on a destroyed activity, but finish still runs in either
                // case.
                if (!activity.isDestroyed()) {
                    ToastUtils.showError(activity, ErrorMessage.create(error).getMessage(activity));
                }
                activity.finish();
                return;
            }
        }
    }
}
