/*
 * Immutable holder for nine per-process memory summary figures kept as strings, filled by
 * MemoryStats.HeapSummary.fromMemoryInfo. Equality matches any MemoryStats.HeapSummary through its
 * getters and treats two nulls as equal. The hash counts a null field as 0, so a summary with
 * missing figures still compares and hashes without throwing.
 */
package app.memory;

public final class HeapSummaryValue extends MemoryStats.HeapSummary {

    public final String javaHeap;
    public final String nativeHeap;
    public final String code;
    public final String stack;
    public final String graphics;
    public final String privateOther;
    public final String system;
    public final String totalPss;
    public final String totalSwap;

    /**
     * No argument is checked, so any field may be null. The inherited toString prints such a field
     * as nullKb.
     */
    public HeapSummaryValue(
            final String javaHeap,
            final String nativeHeap,
            final String code,
            final String stack,
            final String graphics,
            final String privateOther,
            final String system,
            final String totalPss,
            final String totalSwap
    ) {
        this.javaHeap = javaHeap;
        this.nativeHeap = nativeHeap;
        this.code = code;
        this.stack = stack;
        this.graphics = graphics;
        this.privateOther = privateOther;
        this.system = system;
        this.totalPss = totalPss;
        this.totalSwap = totalSwap;
    }

    @Override
    public final String getCode() {
        return code;
    }

    @Override
    public final String getGraphics() {
        return graphics;
    }

    @Override
    public final String getJavaHeap() {
        return javaHeap;
    }

    @Override
    public final String getNativeHeap() {
        return nativeHeap;
    }

    @Override
    public final String getPrivateOther() {
        return privateOther;
    }

    @Override
    public final String getStack() {
        return stack;
    }

    @Override
    public final String getSystem() {
        return system;
    }

    @Override
    public final String getTotalPss() {
        return totalPss;
    }

    @Override
    public final String getTotalSwap() {
        return totalSwap;
    }

    @Override
    public final boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof MemoryStats.HeapSummary) {
            final MemoryStats.HeapSummary that = (MemoryStats.HeapSummary) o;
            // Each field uses a null-aware comparison: null matches only null, otherwise
            // String.equals decides. Values are therefore compared as text, not numbers, so "1024"
            // and "01024" differ.
            return (javaHeap == null ? that.getJavaHeap() == null : javaHeap.equals(that.getJavaHeap()))
                    && (nativeHeap == null ? that.getNativeHeap() == null : nativeHeap.equals(that.getNativeHeap()))
                    && (code == null ? that.getCode() == null : code.equals(that.getCode()))
                    && (stack == null ? that.getStack() == null : stack.equals(that.getStack()))
                    && (graphics == null ? that.getGraphics() == null : graphics.equals(that.getGraphics()))
                    && (privateOther == null ? that.getPrivateOther() == null : privateOther.equals(that.getPrivateOther()))
                    && (system == null ? that.getSystem() == null : system.equals(that.getSystem()))
                    && (totalPss == null ? that.getTotalPss() == null : totalPss.equals(that.getTotalPss()))
                    && (totalSwap == null ? that.getTotalSwap() == null : totalSwap.equals(that.getTotalSwap()));
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The first field seeds the hash. Each later line XORs in the next field's hash, or 0 for
        // null, and multiplies by 1000003, so field order matters. The sequence must be kept in
        // step with equals if fields are added.
        int h = ((javaHeap == null ? 0 : javaHeap.hashCode()) ^ 1000003) * 1000003;
        h = (h ^ (nativeHeap == null ? 0 : nativeHeap.hashCode())) * 1000003;
        h = (h ^ (code == null ? 0 : code.hashCode())) * 1000003;
        h = (h ^ (stack == null ? 0 : stack.hashCode())) * 1000003;
        h = (h ^ (graphics == null ? 0 : graphics.hashCode())) * 1000003;
        h = (h ^ (privateOther == null ? 0 : privateOther.hashCode())) * 1000003;
        h = (h ^ (system == null ? 0 : system.hashCode())) * 1000003;
        h = (h ^ (totalPss == null ? 0 : totalPss.hashCode())) * 1000003;
        // The last field is XORed in without a final multiply, following the same pattern as the
        // other value classes here.
        return h ^ (totalSwap == null ? 0 : totalSwap.hashCode());
    }
}
