/*
 * Immutable value object holding one flag, returned by isEnabled, with equals, hashCode and
 * toString built from that flag.
 */
package app.config;

import by.rennelor.iptv4atv.tvinput.service.configs.RecordingConfig;

public final class RecordingConfigValue extends RecordingConfig {
    public final boolean enabled;

    public RecordingConfigValue(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public boolean equals(Object __o) {
        if (__o == this) return true;
        // Any RecordingConfig whose isEnabled gives the same result compares equal, whatever its
        // concrete class.
        if (__o instanceof RecordingConfig) {
            final RecordingConfig another = (RecordingConfig) __o;
            return this.enabled == another.isEnabled();
        }
        return false;
    }

    @Override
    public int hashCode() {
        int __h = 0xf4243;
        __h ^= this.enabled ? 1231 : 1237;
        return __h;
    }

    @Override
    @SuppressWarnings("AutoLinkJavadoc")
    public String toString() {
        return "RecordingConfig{"
            + "enabled=" + this.enabled
            + "}";
    }
}
