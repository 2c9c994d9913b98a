/*
 * Immutable shared channel view: a required input id and service type plus optional app link
 * params. Equality and hashing cover all three fields. equals accepts any ChannelAppLinks through
 * its getters, so a descriptor can equal another implementation that holds the same values.
 */
package app.tvcontent;

/**
 * The shared view written to every installed channel: the TV input id, the service type and the
 * app link params, which may be null.
 */
public final class ChannelDescriptor extends ChannelAppLinks {

    public final String inputId;
    public final String serviceType;
    public final AppLink params;

    /**
     * Throws NullPointerException for a null inputId or serviceType; params may be null.
     */
    public ChannelDescriptor(String inputId, String serviceType, AppLink params) {
        if (inputId == null) {
            throw new NullPointerException("Null inputId");
        }
        this.inputId = inputId;
        if (serviceType == null) {
            throw new NullPointerException("Null serviceType");
        }
        this.serviceType = serviceType;
        this.params = params;
    }

    @Override
    public final String getInputId() {
        return inputId;
    }

    @Override
    public final String getServiceType() {
        return serviceType;
    }

    @Override
    public final AppLink getAppLinks() {
        return params;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Compared through the getters, so the other side may be any ChannelAppLinks; null params
        // match only null app links.
        if (o instanceof ChannelAppLinks) {
            ChannelAppLinks that = (ChannelAppLinks) o;
            return this.inputId.equals(that.getInputId())
                    && this.serviceType.equals(that.getServiceType())
                    && (this.params == null ? that.getAppLinks() == null : this.params.equals(that.getAppLinks()));
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Each field's hash is mixed in with the multiplier 1000003, and null params add 0, so two
        // equal descriptors give equal hashes.
        int h = (this.inputId.hashCode() ^ 1000003) * 1000003;
        h = (h ^ this.serviceType.hashCode()) * 1000003;
        return h ^ (this.params == null ? 0 : this.params.hashCode());
    }

    @Override
    public final String toString() {
        return "ChannelDescriptor{inputId=" + inputId + ", serviceType=" + serviceType + ", params=" + params + "}";
    }

    /** Collects the descriptor's properties; inputId and serviceType are required to build it. */
    public static final class Builder {
        public String inputId;
        public String serviceType;
        public AppLink params;

        public Builder() {
        }
    }
}
