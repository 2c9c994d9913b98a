/*
 * Immutable value holding four setup options: requireInputsSelector, forceLiveChannelsTvApp, the
 * string set tvAppsIgnore and the fallbackToDirectSetup flag. The constructor rejects null for the
 * three reference fields, and the final accessors, equals, hashCode and toString all work from
 * those same four fields. Equality accepts any SetupConfig and reads the other side through its
 * accessor methods, so configs of different subclasses with equal values compare equal. The nested
 * Builder gathers the fields through public assignments and produces a ParcelableSetupConfig.
 */
package by.rennelor.iptv4atv.ui.setup.configs;

import com.google.common.collect.ImmutableSet;

public abstract class AbstractSetupConfig extends SetupConfig {

    /**
     * Checks the reference arguments in declaration order, so when several are null the exception
     * names only the first one: requireInputsSelector, then forceLiveChannelsTvApp, then
     * tvAppsIgnore. The boolean cannot be null and needs no check.
     */
    public AbstractSetupConfig(
        Requirements requireInputsSelector,
        LiveChannelsForceReason forceLiveChannelsTvApp,
        ImmutableSet<String> tvAppsIgnore,
        boolean fallbackToDirectSetup) {
        if (requireInputsSelector == null) {
            throw new NullPointerException("Null requireInputsSelector");
        }
        this.requireInputsSelector = requireInputsSelector;
        if (forceLiveChannelsTvApp == null) {
            throw new NullPointerException("Null forceLiveChannelsTvApp");
        }
        this.forceLiveChannelsTvApp = forceLiveChannelsTvApp;
        if (tvAppsIgnore == null) {
            throw new NullPointerException("Null tvAppsIgnore");
        }
        this.tvAppsIgnore = tvAppsIgnore;
        this.fallbackToDirectSetup = fallbackToDirectSetup;
    }

    public final Requirements requireInputsSelector;
    public final LiveChannelsForceReason forceLiveChannelsTvApp;
    public final ImmutableSet<String> tvAppsIgnore;
    public final boolean fallbackToDirectSetup;

    @Override
    public final boolean fallbackToDirectSetup() {
        return fallbackToDirectSetup;
    }

    @Override
    public final LiveChannelsForceReason forceLiveChannelsTvApp() {
        return forceLiveChannelsTvApp;
    }

    @Override
    public final Requirements requireInputsSelector() {
        return requireInputsSelector;
    }

    @Override
    public final ImmutableSet<String> tvAppsIgnore() {
        return tvAppsIgnore;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof SetupConfig) {
            SetupConfig that = (SetupConfig) o;
            // Reads the other object through its accessors rather than its fields, so any
            // SetupConfig implementation can match. This side's fields are non-null by
            // construction, so these equals calls cannot throw; a null from the other side simply
            // compares unequal.
            return (this.requireInputsSelector.equals(that.requireInputsSelector()))
                 && (this.forceLiveChannelsTvApp.equals(that.forceLiveChannelsTvApp()))
                 && (this.tvAppsIgnore.equals(that.tvAppsIgnore()))
                 && (this.fallbackToDirectSetup == that.fallbackToDirectSetup());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Multiply-then-xor chain with the constant 1000003 over the same four fields that equals
        // compares, so equal configs get equal hashes. The boolean contributes 1231 for true and
        // 1237 for false, the same values Boolean.hashCode uses. Int overflow wraps silently,
        // which is harmless for a hash.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= requireInputsSelector.hashCode();
        h$ *= 1000003;
        h$ ^= forceLiveChannelsTvApp.hashCode();
        h$ *= 1000003;
        h$ ^= tvAppsIgnore.hashCode();
        h$ *= 1000003;
        h$ ^= fallbackToDirectSetup ? 1231 : 1237;
        return h$;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        // The prefix is always "SetupConfig{", whatever the runtime subclass is.
        builder.append("SetupConfig{");
        builder.append("requireInputsSelector=").append(requireInputsSelector);
        builder.append(", ");
        builder.append("forceLiveChannelsTvApp=").append(forceLiveChannelsTvApp);
        builder.append(", ");
        builder.append("tvAppsIgnore=").append(tvAppsIgnore);
        builder.append(", ");
        builder.append("fallbackToDirectSetup=").append(fallbackToDirectSetup);
        builder.append("}");
        return builder.toString();
    }

    /**
     * Mutable builder whose fields are set directly. Bit 0x1 of initBits records that
     * fallbackToDirectSetup was assigned, because a boolean has no null state to show it is
     * missing; whoever sets that field must also set initBits.
     */
    public static final class Builder {
        public Requirements requireInputsSelector;
        public LiveChannelsForceReason forceLiveChannelsTvApp;
        public ImmutableSet<String> tvAppsIgnore;
        public boolean fallbackToDirectSetup;
        public byte initBits;

        public final ParcelableSetupConfig build() {
            // Succeeds only when initBits equals exactly 0x1 and all three references are
            // non-null.
            if (initBits == 0x1 && requireInputsSelector != null && forceLiveChannelsTvApp != null && tvAppsIgnore != null) {
                return new ParcelableSetupConfig(
                    requireInputsSelector,
                    forceLiveChannelsTvApp,
                    tvAppsIgnore,
                    fallbackToDirectSetup);
            }
            // Otherwise collects the name of each missing property, each preceded by a space.
            // Example: with tvAppsIgnore null and initBits 0, the message is "Missing required
            // properties: tvAppsIgnore fallbackToDirectSetup".
            StringBuilder builder = new StringBuilder();
            if (requireInputsSelector == null) {
                builder.append(" requireInputsSelector");
            }
            if (forceLiveChannelsTvApp == null) {
                builder.append(" forceLiveChannelsTvApp");
            }
            if (tvAppsIgnore == null) {
                builder.append(" tvAppsIgnore");
            }
            if ((initBits & 0x1) == 0) {
                builder.append(" fallbackToDirectSetup");
            }
            throw new IllegalStateException("Missing required properties:" + builder);
        }
    }
}
