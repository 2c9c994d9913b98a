/*
 * Holds an immutable initial-setup flag and a non-null SetupConfig, and gives SetupAvailability
 * its value semantics. isSetupDone is the inverse of the flag, and setupConfig and getConfig
 * return the same object.
 */
package by.rennelor.iptv4atv.ui.setup;

import androidx.annotation.NonNull;

import by.rennelor.iptv4atv.ui.setup.configs.SetupConfig;

public abstract class SetupAvailabilityValue extends SetupGatewayActivity.SetupAvailability {

    public final boolean initialSetup;
    public final SetupConfig config;

    public SetupAvailabilityValue(boolean initialSetup, SetupConfig setupConfig) {
        this.initialSetup = initialSetup;
        // A null config is rejected here, so equals, hashCode and toString can use config without
        // null checks.
        if (setupConfig == null) {
            throw new NullPointerException("Null setupConfig");
        }
        this.config = setupConfig;
    }

    @Override
    public final boolean isInitialSetup() {
        return initialSetup;
    }

    @Override
    @NonNull
    public final SetupConfig setupConfig() {
        return config;
    }

    @Override
    public final SetupConfig getConfig() {
        return config;
    }

    @Override
    public final boolean isSetupDone() {
        return !initialSetup;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        // Compares with any SetupAvailability through its accessors, not only with this class.
        if (o instanceof SetupGatewayActivity.SetupAvailability) {
            SetupGatewayActivity.SetupAvailability that = (SetupGatewayActivity.SetupAvailability) o;
            return initialSetup == that.isInitialSetup()
                    && config.equals(that.setupConfig());
        }

        return false;
    }

    @Override
    public final int hashCode() {
        int h$ = 1;
        // Each field is mixed in turn by multiplying by 1000003 and then XOR-ing the field's hash,
        // using 1231 for true and 1237 for false as Boolean.hashCode does.
        h$ *= 1000003;
        h$ ^= (initialSetup ? 1231 : 1237);
        h$ *= 1000003;
        h$ ^= config.hashCode();
        return h$;
    }

    @Override
    public final String toString() {
        return "SetupAvailability{"
                + "isInitialSetup=" + initialSetup + ", "
                + "setupConfig=" + config
                + "}";
    }
}
