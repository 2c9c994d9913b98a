/*
 * Wraps one ChannelsConfig.Batch as a ChannelsConfig, returns it from getBatch, and bases equality
 * and hashing on that batch alone.
 */
package by.rennelor.iptv4atv.tvinput.tvcontract.configs;

public final class BatchChannelsConfig extends ChannelsConfig {

    public final Batch batch;

    public BatchChannelsConfig(Batch batch) {
        this.batch = batch;
    }

    @Override
    public Batch getBatch() {
        return batch;
    }

    @Override
    public String toString() {
        return "ChannelsConfig{"
                + "batch=" + batch
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any ChannelsConfig and compares batches through getBatch, so another
        // ChannelsConfig subclass holding an equal batch is equal.
        if (o instanceof ChannelsConfig) {
            ChannelsConfig that = (ChannelsConfig) o;
            return (this.batch.equals(that.getBatch()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= this.batch.hashCode();
        return h$;
    }}
