/*
 * Immutable RecoverPlan built from a failure. It carries the error, whether the error is
 * user-facing, a restart type, a forced stream type and the number of recovery attempts remaining.
 * Equality accepts any RecoverPlan and compares all five values through the getters. toString is
 * inherited from RecoverPlan.
 */
package app.playback;

public final class ErrorRecoverPlan extends RecoverPlan {
    public final Throwable error;
    public final boolean userFacing;
    public final int restartType;
    /**
     * Holds -1 when no stream type is forced; RecoverController always passes -1.
     */
    public final int forceStreamType;
    public final int attemptsLeft;

    public ErrorRecoverPlan(Throwable error, boolean userFacing, int restartType, int forceStreamType, int attemptsLeft) {
        // The error is required because equals, hashCode and RecoverPlan.toString all call methods
        // on it.
        if (error == null) {
            throw new NullPointerException("Null error");
        }
        this.error = error;
        this.userFacing = userFacing;
        this.restartType = restartType;
        this.forceStreamType = forceStreamType;
        this.attemptsLeft = attemptsLeft;
    }

    @Override
    public int getAttemptsLeft() {
        return attemptsLeft;
    }

    @Override
    public Throwable getError() {
        return error;
    }

    @Override
    public int getForceStreamType() {
        return forceStreamType;
    }

    @Override
    public int getRestartType() {
        return restartType;
    }

    @Override
    public boolean isUserFacing() {
        return userFacing;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof RecoverPlan) {
            RecoverPlan that = (RecoverPlan) o;
            return error.equals(that.getError())
                    && userFacing == that.isUserFacing()
                    && restartType == that.getRestartType()
                    && forceStreamType == that.getForceStreamType()
                    && attemptsLeft == that.getAttemptsLeft();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Chained hash: each field is XORed in after multiplying by 1000003, with the boolean
        // mapped to 1231 or 1237 as Boolean.hashCode does.
        return ((((error.hashCode() ^ 1000003) * 1000003 ^ (userFacing ? 1231 : 1237)) * 1000003 ^ restartType)
                * 1000003 ^ forceStreamType) * 1000003 ^ attemptsLeft;
    }
}
