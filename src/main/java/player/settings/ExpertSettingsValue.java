/*
 * Immutable ExpertSettings holding five nested settings objects, with value equality, hashing,
 * toString and a builder. equals and hashCode go through the nested objects in the order h264,
 * tif, decoders, network, hls, so two instances match only when every nested value matches. The
 * builder's fields are public: ExpertSettings.builder() fills them with defaults, toBuilder copies
 * them from an existing value, and build checks only that none is null.
 */
package player.settings;

import work.impl.MiscUtils;

public final class ExpertSettingsValue extends ExpertSettings {
    public final H264Settings h264;
    public final TifSettings tif;
    public final DecodersSettings decoders;
    public final NetworkSettings network;
    public final HlsSettings hls;

    public ExpertSettingsValue(
            H264Settings h264,
            TifSettings tif,
            DecodersSettings decoders,
            NetworkSettings network,
            HlsSettings hls) {
        this.h264 = h264;
        this.tif = tif;
        this.decoders = decoders;
        this.network = network;
        this.hls = hls;
    }

    @Override
    @Deprecated
    public final TifSettings getTif() {
        return tif;
    }

    @Override
    public final DecodersSettings getDecoders() {
        return decoders;
    }

    @Override
    public final H264Settings getH264() {
        return h264;
    }

    @Override
    public final NetworkSettings getNetwork() {
        return network;
    }

    @Override
    public final HlsSettings getHls() {
        return hls;
    }

    @Override
    public final ExpertSettingsValue.ExpertSettingsBuilder toBuilder() {
        return new ExpertSettingsValue.ExpertSettingsBuilder(this);
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (object instanceof ExpertSettings) {
            ExpertSettings that = (ExpertSettings) object;
            // Calls equals on this side's fields, which are non-null whenever the value came from
            // the builder; whatever the other side's getters return is passed in as the argument.
            return (this.h264.equals(that.getH264()))
                    && (this.tif.equals(that.getTif()))
                    && (this.decoders.equals(that.getDecoders()))
                    && (this.network.equals(that.getNetwork()))
                    && (this.hls.equals(that.getHls()));
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Multiplies by the constant and then XORs in each nested hash, in the same order equals
        // uses, so a change in a nested value normally changes the result.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= this.h264.hashCode();
        h$ *= 1000003;
        h$ ^= this.tif.hashCode();
        h$ *= 1000003;
        h$ ^= this.decoders.hashCode();
        h$ *= 1000003;
        h$ ^= this.network.hashCode();
        h$ *= 1000003;
        h$ ^= this.hls.hashCode();
        return h$;
    }

    @Override
    public final String toString() {
        // String concatenation calls each nested toString, and a null field would print as null
        // instead of failing.
        return "PlayerExpertSettings{"
                + "h264=" + h264 + ", "
                + "tif=" + tif + ", "
                + "decoders=" + decoders + ", "
                + "network=" + network + ", "
                + "hls=" + hls
                + "}";
    }

    /**
     * Because the fields are public, callers can assign them directly, as ExpertSettings.builder()
     * does. No field has an init bit: null alone means unset.
     */
    public static final class ExpertSettingsBuilder {

        public H264Settings h264;
        public TifSettings tif;
        public DecodersSettings decoders;
        public NetworkSettings network;
        public HlsSettings hls;

        /**
         * Leaves all five fields null, so build throws unless each one is assigned first.
         */
        public ExpertSettingsBuilder() {
        }

        /**
         * Copies references to the source's nested objects, not their contents.
         */
        public ExpertSettingsBuilder(ExpertSettings source) {
            this.h264 = source.getH264();
            this.tif = source.getTif();
            this.decoders = source.getDecoders();
            this.network = source.getNetwork();
            this.hls = source.getHls();
        }

        public final ExpertSettingsBuilder h264(H264Settings h264) {
            this.h264 = h264;
            return this;
        }

        /**
         * Unlike the other setters, this one and setNetwork carry a set prefix; all of them just
         * assign and return the builder for chaining.
         */
        public final ExpertSettingsBuilder setTif(TifSettings tif) {
            this.tif = tif;
            return this;
        }

        public final ExpertSettingsBuilder decoders(DecodersSettings decoders) {
            this.decoders = decoders;
            return this;
        }

        public final ExpertSettingsBuilder hls(HlsSettings hls) {
            this.hls = hls;
            return this;
        }

        public final ExpertSettingsBuilder setNetwork(NetworkSettings network) {
            this.network = network;
            return this;
        }

        /**
         * Example: a fresh builder with only h264 and hls assigned throws, and the message names
         * tif, decoders and network, in that order.
         */
        public final ExpertSettingsValue build() {
            if ((this.h264 != null)
                    && (this.tif != null)
                    && (this.decoders != null)
                    && (this.network != null)
                    && (this.hls != null)) {
                return new ExpertSettingsValue(h264, tif, decoders, network, hls);
            }

            StringBuilder builder = new StringBuilder();
            if (this.h264 == null) {
                builder.append(" h264");
            }
            if (this.tif == null) {
                builder.append(" tif");
            }
            if (this.decoders == null) {
                builder.append(" decoders");
            }
            if (this.network == null) {
                builder.append(" network");
            }
            if (this.hls == null) {
                builder.append(" hls");
            }
            throw new IllegalStateException(MiscUtils.concatBuilder("Missing required properties:", builder));
        }
    }
}
