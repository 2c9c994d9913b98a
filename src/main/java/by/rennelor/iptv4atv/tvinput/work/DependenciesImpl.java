/*
 * Immutable holder for the three values a playlist update needs: installation config, catch-up
 * config and active installation info. The constructor rejects null for each one, and equals,
 * hashCode and toString are built from the same three fields.
 */
package by.rennelor.iptv4atv.tvinput.work;

import by.rennelor.iptv4atv.tvinput.service.configs.CatchupConfig;
import by.rennelor.iptv4atv.tvinput.tvcontract.configs.InstallationConfig;

import app.playlist.install.InstallationInfo;

public final class DependenciesImpl extends PlaylistUpdateWorker.Dependencies {
    private final InstallationConfig installationConfig;
    private final CatchupConfig catchupConfig;
    private final InstallationInfo installationInfo;

    /**
     * Each argument is checked before it is assigned, so a null throws NullPointerException naming
     * that argument and no instance is created. Later getters and equals can therefore dereference
     * fields without null checks.
     */
    public DependenciesImpl(
            InstallationConfig installationConfig,
            CatchupConfig catchupConfig,
            InstallationInfo installationInfo) {
        if (installationConfig == null) {
            throw new NullPointerException("Null installationConfig");
        }
        this.installationConfig = installationConfig;
        if (catchupConfig == null) {
            throw new NullPointerException("Null catchupConfig");
        }
        this.catchupConfig = catchupConfig;
        if (installationInfo == null) {
            throw new NullPointerException("Null installationInfo");
        }
        this.installationInfo = installationInfo;
    }

    @Override
    public CatchupConfig getCatchupConfig() {
        return catchupConfig;
    }

    @Override
    public InstallationConfig getInstallationConfig() {
        return installationConfig;
    }

    @Override
    public InstallationInfo getInstallationInfo() {
        return installationInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any Dependencies subtype can be equal to this one, because the other side is compared
        // only through its getters, not through its fields.
        if (o instanceof PlaylistUpdateWorker.Dependencies) {
            PlaylistUpdateWorker.Dependencies that = (PlaylistUpdateWorker.Dependencies) o;
            return (this.installationConfig.equals(that.getInstallationConfig()))
                    && (this.catchupConfig.equals(that.getCatchupConfig()))
                    && (this.installationInfo.equals(that.getInstallationInfo()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Starts at 1, then for each field multiplies by 1000003 and XORs in that field's hash.
        // Field order changes the result, so it must match the order used in equals.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= installationConfig.hashCode();
        h$ *= 1000003;
        h$ ^= catchupConfig.hashCode();
        h$ *= 1000003;
        h$ ^= installationInfo.hashCode();

        return h$;
    }

    @Override
    public String toString() {
        // Prints all three fields under the label "Deps".
        return "Deps{"
                + "installationConfig=" + installationConfig
                + ", catchupConfig=" + catchupConfig
                + ", installationInfo=" + installationInfo
                + "}";
    }
}
