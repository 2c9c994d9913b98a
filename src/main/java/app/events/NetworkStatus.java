/*
 * Immutable snapshot of an Android network state built from NetworkInfo values: State,
 * DetailedState, type and subtype names, three flags, a failure reason and extra info. The
 * constructor copies its nine arguments without checks, and the getters hand them back under the
 * NetworkStatusBase accessor names. equals() accepts any NetworkStatusBase and compares all nine
 * values, hashCode() folds the same nine in the same order, and toString() lists them.
 */
package app.events;

import android.net.NetworkInfo;

public final class NetworkStatus extends NetworkStatusBase {

    /**
     * state and detailedState must be non-null: equals() and hashCode() call their methods
     * directly and the constructor does not check. The String fields below may be null.
     */
    public final NetworkInfo.State state;
    public final NetworkInfo.DetailedState detailedState;
    public final String typeName;
    public final String subTypeName;
    public final boolean isAvailable;
    public final boolean isFailover;
    public final boolean isRoaming;
    public final String failReason;
    public final String extraInfo;

    /**
     * Takes the values as given; nothing is validated or derived here.
     */
    public NetworkStatus(
        NetworkInfo.State state,
        NetworkInfo.DetailedState detailedState,
        String typeName,
        String subTypeName,
        boolean isAvailable,
        boolean isFailover,
        boolean isRoaming,
        String failReason,
        String extraInfo
    ) {
        this.state = state;
        this.detailedState = detailedState;
        this.typeName = typeName;
        this.subTypeName = subTypeName;
        this.isAvailable = isAvailable;
        this.isFailover = isFailover;
        this.isRoaming = isRoaming;
        this.failReason = failReason;
        this.extraInfo = extraInfo;
    }

    @Override
    public final NetworkInfo.DetailedState getDetailedState() {
        return detailedState;
    }

    @Override
    public final String getExtraInfo() {
        return extraInfo;
    }

    @Override
    public final String getFailReason() {
        return failReason;
    }

    @Override
    public final boolean isAvailable() {
        return isAvailable;
    }

    @Override
    public final boolean isFailover() {
        return isFailover;
    }

    @Override
    public final boolean isRoaming() {
        return isRoaming;
    }

    @Override
    public final NetworkInfo.State getState() {
        return state;
    }

    @Override
    public final String getSubTypeName() {
        return subTypeName;
    }

    @Override
    public final String getTypeName() {
        return typeName;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof NetworkStatusBase) {
            NetworkStatusBase that = (NetworkStatusBase) obj;
            return
                this.state.equals(that.getState())
                && this.detailedState.equals(that.getDetailedState())
                && ((this.typeName == null) ? (that.getTypeName() == null)
                    : this.typeName.equals(that.getTypeName()))
                && ((this.subTypeName == null) ? (that.getSubTypeName() == null)
                    : this.subTypeName.equals(that.getSubTypeName()))
                && this.isAvailable == that.isAvailable()
                && this.isFailover == that.isFailover()
                && this.isRoaming == that.isRoaming()
                && ((this.failReason == null) ? (that.getFailReason() == null)
                    : this.failReason.equals(that.getFailReason()))
                && ((this.extraInfo == null) ? (that.getExtraInfo() == null)
                    : this.extraInfo.equals(that.getExtraInfo()));
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Booleans contribute 1231 for true and 1237 for false, the values Boolean.hashCode()
        // uses, and null Strings contribute 0. Each step multiplies by 1000003 first, so field
        // order changes the result; for example, the first pass on h = 1 yields 1000003 XOR the
        // state hash.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= state.hashCode();
        h$ *= 1000003;
        h$ ^= detailedState.hashCode();
        h$ *= 1000003;
        h$ ^= (typeName == null) ? 0 : typeName.hashCode();
        h$ *= 1000003;
        h$ ^= (subTypeName == null) ? 0 : subTypeName.hashCode();
        h$ *= 1000003;
        h$ ^= (isAvailable ? 1231 : 1237);
        h$ *= 1000003;
        h$ ^= (isFailover ? 1231 : 1237);
        h$ *= 1000003;
        h$ ^= (isRoaming ? 1231 : 1237);
        h$ *= 1000003;
        h$ ^= (failReason == null) ? 0 : failReason.hashCode();
        h$ *= 1000003;
        h$ ^= (extraInfo == null) ? 0 : extraInfo.hashCode();
        return h$;
    }

    @Override
    public final String toString() {
        // failReason and extraInfo are printed verbatim, with "null" for absent values.
        return "NetworkStatus{"
            + "state=" + state + ", "
            + "detailedState=" + detailedState + ", "
            + "typeName=" + typeName + ", "
            + "subTypeName=" + subTypeName + ", "
            + "isAvailable=" + isAvailable + ", "
            + "isFailover=" + isFailover + ", "
            + "isRoaming=" + isRoaming + ", "
            + "failReason=" + failReason + ", "
            + "extraInfo=" + extraInfo
            + "}";
    }
}
