package tvinput;

import app.settings.DebugPrefs;

import io.reactivex.rxjava3.functions.BiFunction;

/**
 * Combines a remote-config flag with its debug override: FORCE_ENABLE gives true, FORCE_DISABLE
 * gives false, and AUTO gives the config value.
 */
public final class ReleaseFlagCombiner implements BiFunction<Boolean, Object, Boolean> {

    public final int kind;

    public ReleaseFlagCombiner(int kind) {
        this.kind = kind;
    }

    @Override
    public final Boolean apply(Boolean configured, Object debugMode) {
        DebugPrefs.CanRecordMode mode = (DebugPrefs.CanRecordMode) debugMode;
        return !mode.equals(DebugPrefs.CanRecordMode.AUTO)
                ? mode.equals(DebugPrefs.CanRecordMode.FORCE_ENABLE)
                : configured;
    }
}
