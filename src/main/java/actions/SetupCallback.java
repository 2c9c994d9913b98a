package actions;

import by.rennelor.iptv4atv.ui.setup.SetupActivity;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * Callbacks of the setup activity, picked by kind: 3 starts the setup flow with the answer of the
 * Android TV check.
 */
public final class SetupCallback implements Consumer {

    public final SetupActivity activity;
    public final int kind;

    public SetupCallback(SetupActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void accept(Object value) {
        SetupActivity.LOG.debug("Android TV check: {}", value);
        activity.startSetupFlow((Boolean) value);
    }
}
