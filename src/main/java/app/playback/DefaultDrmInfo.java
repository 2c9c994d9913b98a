/*
 * Immutable value holder pairing a DRM scheme UUID with an optional license string, implementing
 * the DrmInfo accessors. Equality accepts any DrmInfo and compares through its getters, so a
 * DrmInfo subclass with the same UUID and license compares equal.
 */
package app.playback;

import java.util.UUID;
import work.impl.MiscUtils;

public final class DefaultDrmInfo extends DrmInfo {
    public final UUID drmUuid;
    public final String license;

    public DefaultDrmInfo(UUID drmUuid, String license) {
        if (drmUuid == null) {
            throw new NullPointerException("Null drmUuid");
        }
        this.drmUuid = drmUuid;
        // The license may be null; equals and hashCode both handle a null license.
        this.license = license;
    }

    @Override
    public UUID getDrmUuid() {
        return drmUuid;
    }

    @Override
    public String getLicense() {
        return license;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof DrmInfo) {
            DrmInfo that = (DrmInfo) o;
            return drmUuid.equals(that.getDrmUuid())
                    && (license == null ? that.getLicense() == null : license.equals(that.getLicense()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The UUID hash is mixed with the 1000003 multiplier, then the license hash is XORed in,
        // with 0 for a null license, so the hash stays consistent with equals.
        int h = (drmUuid.hashCode() ^ 1000003) * 1000003;
        return h ^ (license == null ? 0 : license.hashCode());
    }

    @Override
    public String toString() {
        return MiscUtils.appendAndClose(new StringBuilder("").append(drmUuid).append(", license="), license, "}");
    }
}
