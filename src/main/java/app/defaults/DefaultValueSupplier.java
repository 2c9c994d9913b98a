package app.defaults;

import app.fcm.MultiEventHandler;
import app.task.Condition;

/**
 * The remote-config default of a player option, by the kinds of {@link MultiEventHandler#check()}
 * (for example 4, tunneled playback).
 */
public final class DefaultValueSupplier implements Condition {

    public final int kind;

    public DefaultValueSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean check() {
        return new MultiEventHandler(kind).check();
    }
}
