package player.conditions;

import app.fcm.MultiEventHandler;
import app.task.Condition;

/**
 * The remote-config default of a player option; kind 5 is auto restart on error, 6 on stop
 * (the same kinds as {@link MultiEventHandler#check()}).
 */
public final class SettingCondition implements Condition {

    public final int kind;

    public SettingCondition(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean check() {
        return new MultiEventHandler(kind).check();
    }
}
