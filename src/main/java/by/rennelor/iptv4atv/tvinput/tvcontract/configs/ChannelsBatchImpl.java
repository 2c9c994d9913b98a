/*
 * Holds four int counts (add, update, delete and ignore) as an immutable ChannelsConfig.Batch with
 * value-based equality and hashing. Instances come from the public constructor or from the nested
 * Builder. The Builder's build() refuses to run until each of the four setters has been called at
 * least once, which it tracks with one bit per field in initBits.
 */
package by.rennelor.iptv4atv.tvinput.tvcontract.configs;

import work.impl.MiscUtils;


public final class ChannelsBatchImpl extends ChannelsConfig.Batch {

    public final int add;
    public final int update;
    public final int delete;
    public final int ignore;

    public ChannelsBatchImpl(
            int add,
            int update,
            int delete,
            int ignore) {
        this.add = add;
        this.update = update;
        this.delete = delete;
        this.ignore = ignore;
    }

    @Override 
    public int getAdd() {
        return add;
    }

    @Override 
    public int getUpdate() {
        return update;
    }

    @Override 
    public int getDelete() {
        return delete;
    }

    @Override 
    public int getIgnore() {
        return ignore;
    }

    /**
     * Starts at 1 and, for each field in declaration order, multiplies by 1000003 and then XORs
     * the field in; int overflow simply wraps.
     */
    @Override
    public int hashCode() {
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= this.add;
        h$ *= 1000003;
        h$ ^= this.update;
        h$ *= 1000003;
        h$ ^= this.delete;
        h$ *= 1000003;
        h$ ^= this.ignore;
        return h$;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any ChannelsConfig.Batch and compares it through its getters, so another Batch
        // subclass with the same four counts is equal.
        if (o instanceof ChannelsConfig.Batch) {
            ChannelsConfig.Batch that = (ChannelsConfig.Batch) o;
            return (this.add == that.getAdd())
                    && (this.update == that.getUpdate())
                    && (this.delete == that.getDelete())
                    && (this.ignore == that.getIgnore());
        }
        return false;
    }

    @Override
    public String toString() {
        return MiscUtils.appendLong(new StringBuilder("Batch{add=").append(add)
                .append(", update=").append(update)
                .append(", delete=").append(delete)
                .append(", ignore="), ignore, "}");
    }

    public static final class Builder {

        public int add;
        public int update;
        public int delete;
        public int ignore;
        /**
         * Bit 0b0001 is add, 0b0010 update, 0b0100 delete and 0b1000 ignore. The bits are needed
         * because zero is a valid count and cannot show whether a field was set. Assigning the
         * public fields directly leaves these bits untouched.
         */
        public byte initBits;

        public Builder setAdd(int add) {
            this.add = add;
            this.initBits |= 0b0001;
            return this;
        }

        public Builder setUpdate(int update) {
            this.update = update;
            this.initBits |= 0b0010;
            return this;
        }

        public Builder setDelete(int delete) {
            this.delete = delete;
            this.initBits |= 0b0100;
            return this;
        }

        public Builder setIgnore(int ignore) {
            this.ignore = ignore;
            this.initBits |= 0b1000;
            return this;
        }

        public ChannelsBatchImpl build() {
            // Example: if only setAdd and setDelete were called, initBits is 0b0101, so the
            // message collects " update ignore" and an IllegalStateException is thrown.
            if (this.initBits != 0b1111) {
                StringBuilder builder = new StringBuilder();
                if ((this.initBits & 0b0001) == 0) {
                    builder.append(" add");
                }
                if ((this.initBits & 0b0010) == 0) {
                    builder.append(" update");
                }
                if ((this.initBits & 0b0100) == 0) {
                    builder.append(" delete");
                }
                if ((this.initBits & 0b1000) == 0) {
                    builder.append(" ignore");
                }
                throw new IllegalStateException(MiscUtils.concatBuilder("Missing required properties:", builder));
            }
            return new ChannelsBatchImpl(
                    add,
                    update,
                    delete,
                    ignore);
        }
    }}
