/*
 * Immutable pair of float ratios describing a restart condition: availableMemCoeff is exposed as
 * triggerRatio() and targetMemCapCoeff as targetRatio(). The JSON adapter builds this class when
 * it reads a RestartCondition. Equality works against any RestartCondition by its two ratios.
 */
package by.rennelor.iptv4atv.tvinput.service;

public final class RestartConditionImpl extends TvSessionMemoryTrimmerConfig.RestartCondition {
    public final float availableMemCoeff;
    public final float targetMemCapCoeff;

    /**
     * No range checks: any float, including NaN or a negative value, is stored as given.
     */
    public RestartConditionImpl(float availableMemCoeff, float targetMemCapCoeff) {
        this.availableMemCoeff = availableMemCoeff;
        this.targetMemCapCoeff = targetMemCapCoeff;
    }

    @Override
    public float triggerRatio() {
        return availableMemCoeff;
    }

    @Override
    public float targetRatio() {
        return targetMemCapCoeff;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof TvSessionMemoryTrimmerConfig.RestartCondition) {
            TvSessionMemoryTrimmerConfig.RestartCondition that = (TvSessionMemoryTrimmerConfig.RestartCondition) o;
            // Comparing bit patterns instead of using == makes NaN equal to NaN and keeps 0.0f and
            // -0.0f distinct. This matches hashCode, which hashes the same bits.
            return Float.floatToIntBits(this.availableMemCoeff) == Float.floatToIntBits(that.triggerRatio())
                 && Float.floatToIntBits(this.targetMemCapCoeff) == Float.floatToIntBits(that.targetRatio());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Example: ratios 0.5f and 1.0f hash as ((1 * 1000003) ^ 0x3F000000) * 1000003 ^
        // 0x3F800000, with overflow wrapping.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= Float.floatToIntBits(this.availableMemCoeff);
        h$ *= 1000003;
        h$ ^= Float.floatToIntBits(this.targetMemCapCoeff);
        return h$;
    }

    @Override
    public String toString() {
        // Labels use the JSON property names, not the accessor names.
        return "RestartCondition{"
             + "availableMemCoeff=" + availableMemCoeff
             + ", targetMemCapCoeff=" + targetMemCapCoeff
             + "}";
    }
}
