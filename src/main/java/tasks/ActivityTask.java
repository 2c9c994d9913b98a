package tasks;

import by.rennelor.iptv4atv.ui.setup.SetupActivity;

import io.reactivex.rxjava3.functions.Action;

/**
 * Tasks of the setup activity, picked by kind: 22 marks the Android TV check as done, so a
 * recreated activity does not run it again.
 */
public final class ActivityTask implements Action {

    public final SetupActivity activity;
    public final int kind;

    public ActivityTask(SetupActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        activity.androidTvChecked = true;
    }
}
