/*
 * Immutable value object holding three settings read through the EpgInfoPublisherConfig accessors:
 * whether publishing is on for channels, whether it is on for programs, and a Joda-Time Duration
 * to wait after tuning. The constructor sets the fields once, the overrides return them unchanged,
 * and equals, hashCode and toString are all built from the same three values.
 */
package app.config;

import by.rennelor.iptv4atv.tvinput.service.configs.EpgInfoPublisherConfig;

import org.joda.time.Duration;

public final class EpgInfoPublisherConfigValue extends EpgInfoPublisherConfig {
    public final boolean enabledForChannels;
    public final boolean enabledForPrograms;
    public final Duration idleAfterTuneDelay;

    public EpgInfoPublisherConfigValue(boolean enabledForChannels, boolean enabledForPrograms, Duration idleAfterTuneDelay) {
        this.enabledForChannels = enabledForChannels;
        this.enabledForPrograms = enabledForPrograms;
        this.idleAfterTuneDelay = idleAfterTuneDelay;
    }

    @Override
    public boolean enabledForChannels() {
        return this.enabledForChannels;
    }

    @Override
    public boolean enabledForPrograms() {
        return this.enabledForPrograms;
    }

    @Override
    public Duration idleAfterTuneDelay() {
        return this.idleAfterTuneDelay;
    }

    @Override
    public boolean equals(Object __o) {
        if (__o == this) return true;
        // Equality accepts any EpgInfoPublisherConfig and reads the other side through its
        // accessors, so another implementation holding the same three values compares equal.
        if (__o instanceof EpgInfoPublisherConfig) {
            final EpgInfoPublisherConfig another = (EpgInfoPublisherConfig) __o;
            return this.enabledForChannels == another.enabledForChannels()
                && this.enabledForPrograms == another.enabledForPrograms()
                && this.idleAfterTuneDelay.equals(another.idleAfterTuneDelay());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each field is folded in, with a multiply by 1000003 between fields; booleans add 1231 or
        // 1237, the values Boolean.hashCode uses. idleAfterTuneDelay must be non-null, because
        // both this method and equals dereference it.
        int __h = 0xf4243;
        __h ^= this.enabledForChannels ? 1231 : 1237;
        __h *= 1000003;
        __h ^= this.enabledForPrograms ? 1231 : 1237;
        __h *= 1000003;
        __h ^= this.idleAfterTuneDelay.hashCode();
        return __h;
    }

    @Override
    @SuppressWarnings("AutoLinkJavadoc")
    public String toString() {
        return "EpgInfoPublisherConfig{"
            + "enabledForChannels=" + this.enabledForChannels
            + ", enabledForPrograms=" + this.enabledForPrograms
            + ", idleAfterTuneDelay=" + this.idleAfterTuneDelay
            + "}";
    }
}
