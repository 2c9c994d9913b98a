/*
 * Value implementation of TvInputSetup that stores the input ID and two flags in final fields and
 * compares instances by all three. Equality accepts any TvInputSetup with matching getters, so
 * instances of different subclasses can be equal.
 */
package app.setup;

public abstract class TvInputSetupId extends TvInputSetup {

    public final String inputId;
    public final boolean fromTvInputService;
    public final boolean initialSetup;

    public TvInputSetupId(String inputId, boolean fromTvInputService, boolean initialSetup) {
        // Rejecting null here lets equals, hashCode and toString dereference inputId without
        // further checks.
        if (inputId == null) {
            throw new NullPointerException("Null inputId");
        }
        this.inputId = inputId;
        this.fromTvInputService = fromTvInputService;
        this.initialSetup = initialSetup;
    }

    @Override
    public final boolean isFromTvInputService() {
        return fromTvInputService;
    }

    @Override
    public final String getInputId() {
        return inputId;
    }

    @Override
    public final boolean isInitialSetup() {
        return initialSetup;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof TvInputSetup) {
            TvInputSetup that = (TvInputSetup) o;
            return inputId.equals(that.getInputId())
                    && fromTvInputService == that.isFromTvInputService()
                    && initialSetup == that.isInitialSetup();
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Combines the three fields with the multiplier 1000003, using 1231 and 1237 as
        // Boolean.hashCode does for true and false, so instances that are equal also hash alike.
        return ((inputId.hashCode() ^ 1000003) * 1000003 ^ (fromTvInputService ? 1231 : 1237)) * 1000003
                ^ (initialSetup ? 1231 : 1237);
    }

    @Override
    public final String toString() {
        return new StringBuilder("TvInputSetupId{inputId=").append(inputId)
                .append(", fromTvInputService=").append(fromTvInputService)
                .append(", isInitialSetup=").append(initialSetup)
                .append("}").toString();
    }
}
