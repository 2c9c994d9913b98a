/*
 * Abstract description of how the player should recover from an error. It exposes the error, the
 * user-facing flag, the restart type, the forced stream type and the remaining attempts. Its final
 * toString builds one compact summary used by every subclass.
 */
package app.playback;

import checks.Assertions;
import stream.StreamTypeUtils;

public abstract class RecoverPlan {
    public abstract Throwable getError();

    public abstract boolean isUserFacing();

    public abstract int getRestartType();

    /**
     * Stream type, all streams forced to which on Recovering. -1 when no stream type is forced.
     */
    public abstract int getForceStreamType();

    /**
     * Remaining recover attempts available by now.
     */
    public abstract int getAttemptsLeft();

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("RecoverPlan").append("{");

        // Only the error's simple class name is printed, not its message.
        sb.append("error=").append(getError().getClass().getSimpleName()).append(", ");
        sb.append("userFacing=").append(isUserFacing()).append(", ");
        sb.append("restartType=").append(Assertions.restartTypeToString(getRestartType())).append(", ");
        // When no stream type is forced, this entry is left out, so the summary has four entries
        // instead of five.
        if (getForceStreamType() != -1) {
            sb.append("forceStreamType=").append(StreamTypeUtils.typeName(getForceStreamType())).append(", ");
        }
        sb.append("attemptsLeft=").append(getAttemptsLeft());

        sb.append("}");
        return sb.toString();
    }
}
