/*
 * Tracks the player's recovery budget and turns errors into recovery plans. The constructor reads
 * the attempt limit and period from remote config, and two auto-restart flags from the player
 * settings. scheduleRecovery then counts the attempt and stores a new ErrorRecoverPlan in the
 * public recoverPlan field, replacing any earlier plan.
 */
package app.playback;

import android.os.SystemClock;

import analytics.Analytics;
import app.sharedconfig.SharedConfig2;
import java.util.Objects;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import player.conditions.SettingCondition;
import player.settings.PlayerSettings;
import util.FlatBufferEnums;

public final class RecoverController {

    public static final Logger LOG = LoggerFactory.getLogger("RecoverController");

    public final boolean recoverOnErrors;
    public final boolean recoverOnStall;
    public final RecoverListener listener;

    public final int maxAttempts;
    public final int periodMs;

    public int attemptCount;
    public long firstAttemptTime;

    public RecoverPlan recoverPlan;

    public RecoverController(PlayerSettings settings, RecoverListener listener) {
        this.listener = Objects.requireNonNull(listener);

        SharedConfig2 sharedConfig = Analytics.remoteConfig();
        // The narrowing casts keep only the low 32 bits of each long config value.
        this.maxAttempts = (int) sharedConfig.getLong("cfg_player_max_recover_attempts");
        this.periodMs = (int) sharedConfig.getLong("cfg_player_recover_period_ms");
        LOG.debug("Player recover policy: {} attempts in {}ms", maxAttempts, periodMs);

        // Both flags read the same setting value under different conditions: 5 for recoverOnErrors
        // and 6 for recoverOnStall.
        this.recoverOnErrors = FlatBufferEnums.readBoolean(settings.getAutoRestartOnError(), new SettingCondition(5));
        this.recoverOnStall = FlatBufferEnums.readBoolean(settings.getAutoRestartOnError(), new SettingCondition(6));
    }

    public void scheduleRecovery(Throwable error, boolean userFacing, int restartType) {

        // restart type 1 does not use up an attempt
        if (restartType != 1) {
            ++attemptCount;
        }

        // Example: with maxAttempts 3, the first counted error leaves 2 attempts and the third
        // leaves 0. Later errors give negative values, because nothing clamps the result.
        int attemptsLeft = maxAttempts - attemptCount;
        recoverPlan = new ErrorRecoverPlan(error, userFacing, restartType, -1, attemptsLeft);

        LOG.debug("Schedule player recovering: {}. Time passed since 1st attempt: {}s",
                recoverPlan, (float) (SystemClock.uptimeMillis() - firstAttemptTime) / 1000.0);
    }

    /**
     * Callback contract for the controller's owner: whether recovery is possible, run a plan, or
     * report that recovery failed.
     */
    public interface RecoverListener {

        boolean canRecover();

        void onRecover(RecoverPlan plan);

        void onRecoveryFailed();
    }
}
