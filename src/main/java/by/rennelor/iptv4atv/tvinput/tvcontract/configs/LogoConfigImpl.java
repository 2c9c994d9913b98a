/*
 * Holds an immutable LogoConfig value and the builder that produces it. Callers fill the builder's
 * public fields directly. For the three primitive fields they must also set the matching initBits
 * bit, because build() cannot tell a false or 0 from an unset value; the two object fields count
 * as set when they are non-null. build() throws IllegalStateException naming every property still
 * missing, and otherwise copies the fields into a new instance. toBuilder() goes the other way,
 * returning a builder with every field copied and every bit set, so build() on it succeeds
 * unchanged.
 */
package by.rennelor.iptv4atv.tvinput.tvcontract.configs;

import work.impl.MiscUtils;

/**
 * The LogoConfig value built by LogoConfig.builderWithDefaults() and its JSON adapter. imageProcess
 * and http are never null.
 */
public final class LogoConfigImpl extends LogoConfig {

    public final boolean skipInstalled;
    public final boolean hashOptimizations;
    public final long sizeLimit;
    public final ImageProcessConfig imageProcess;
    public final HttpConfig http;

    public LogoConfigImpl(
            boolean skipInstalled,
            boolean hashOptimizations,
            long sizeLimit,
            ImageProcessConfig imageProcess,
            HttpConfig http) {
        this.skipInstalled = skipInstalled;
        this.hashOptimizations = hashOptimizations;
        this.sizeLimit = sizeLimit;
        this.imageProcess = imageProcess;
        this.http = http;
    }

    @Override
    public boolean getSkipInstalled() {
        return skipInstalled;
    }

    @Override
    public boolean getHashOptimizations() {
        return hashOptimizations;
    }

    @Override
    public long getSizeLimit() {
        return sizeLimit;
    }

    @Override
    public ImageProcessConfig getImageProcess() {
        return imageProcess;
    }

    @Override
    public HttpConfig getHttp() {
        return http;
    }

    @Override
    public Builder toBuilder() {
        return new Builder(this);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any LogoConfig is compared through its getters, so an instance of another subclass with
        // the same values is equal. imageProcess and http are dereferenced without a null check,
        // relying on build() having rejected nulls.
        if (o instanceof LogoConfig) {
            LogoConfig that = (LogoConfig) o;
            return (this.skipInstalled == that.getSkipInstalled())
                    && (this.hashOptimizations == that.getHashOptimizations())
                    && (this.sizeLimit == that.getSizeLimit())
                    && (this.imageProcess.equals(that.getImageProcess()))
                    && (this.http.equals(that.getHttp()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each step multiplies by 1000003 before XOR-ing in the next field, so field order affects
        // the result. Booleans map to 1231 or 1237, and sizeLimit folds its high half onto its low
        // half: sizeLimit 0x100000001 gives 1 ^ 0x100000001 = 0x100000000, which casts to 0.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= this.skipInstalled ? 1231 : 1237;
        h$ *= 1000003;
        h$ ^= this.hashOptimizations ? 1231 : 1237;
        h$ *= 1000003;
        h$ ^= (int) ((this.sizeLimit >>> 32) ^ this.sizeLimit);
        h$ *= 1000003;
        h$ ^= this.imageProcess.hashCode();
        h$ *= 1000003;
        h$ ^= this.http.hashCode();
        return h$;
    }

    @Override
    public String toString() {
        return "LogoConfig{"
                + "skipInstalled=" + skipInstalled + ", "
                + "hashOptimizations=" + hashOptimizations + ", "
                + "sizeLimit=" + sizeLimit + ", "
                + "imageProcess=" + imageProcess + ", "
                + "http=" + http
                + "}";
    }

    public static final class Builder {

        public boolean skipInstalled;
        public boolean hashOptimizations;
        public long sizeLimit;
        public ImageProcessConfig imageProcess;
        public HttpConfig http;
        /**
         * Bits 1, 2 and 4 mark skipInstalled, hashOptimizations and sizeLimit as set; imageProcess
         * and http are checked for null instead.
         */
        public byte initBits;

        public Builder() {
        }

        public Builder(LogoConfig source) {
            this.skipInstalled = source.getSkipInstalled();
            this.hashOptimizations = source.getHashOptimizations();
            this.sizeLimit = source.getSizeLimit();
            this.imageProcess = source.getImageProcess();
            this.http = source.getHttp();
            // All three bits are set because every value comes from an existing LogoConfig.
            this.initBits = 0b111;
        }

        public LogoConfigImpl build() {
            // Missing names are appended in the order skipInstalled, hashOptimizations,
            // imageProcess, sizeLimit, http. For example, a new Builder() with only http filled in
            // lists skipInstalled hashOptimizations imageProcess sizeLimit.
            if (this.initBits != 0b111 || this.imageProcess == null || this.http == null) {
                StringBuilder builder = new StringBuilder();
                if ((this.initBits & 0b001) == 0) {
                    builder.append(" skipInstalled");
                }
                if ((this.initBits & 0b010) == 0) {
                    builder.append(" hashOptimizations");
                }
                if (this.imageProcess == null) {
                    builder.append(" imageProcess");
                }
                if ((this.initBits & 0b100) == 0) {
                    builder.append(" sizeLimit");
                }
                if (this.http == null) {
                    builder.append(" http");
                }
                throw new IllegalStateException(MiscUtils.concatBuilder("Missing required properties:", builder));
            }
            return new LogoConfigImpl(
                    skipInstalled,
                    hashOptimizations,
                    sizeLimit,
                    imageProcess,
                    http);
        }
    }
}
