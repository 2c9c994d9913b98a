/*
 * Immutable HlsSettings with one int field. It compares through SolverMath.isEqualTo, hashes that
 * one field, and offers a builder copied from an existing instance.
 */
package player.settings;

import solver.SolverMath;

public final class HlsSettingsValue extends HlsSettings {
    public final int allowMuxedMpegTsTracks;

    public HlsSettingsValue(int allowMuxedMpegTsTracks) {
        this.allowMuxedMpegTsTracks = allowMuxedMpegTsTracks;
    }

    @Override
    public final int getAllowMuxedMpegTsTracks() {
        return allowMuxedMpegTsTracks;
    }

    @Override
    public final HlsSettingsValue.HlsSettingsBuilder toBuilder() {
        return new HlsSettingsValue.HlsSettingsBuilder(this);
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (object instanceof HlsSettings) {
            HlsSettings that = (HlsSettings) object;
            return SolverMath.isEqualTo(this.allowMuxedMpegTsTracks, that.getAllowMuxedMpegTsTracks());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int h$ = 1;
        h$ *= 1000003;
        // Hashes SolverMath.decrement of the field after the usual multiply, not the raw value.
        h$ ^= SolverMath.decrement(this.allowMuxedMpegTsTracks);
        return h$;
    }

    public static final class HlsSettingsBuilder {

        /**
         * There is no init bit here; the nonzero test in build is the only check.
         */
        public int allowMuxedMpegTsTracks;

        public HlsSettingsBuilder(HlsSettings source) {
            this.allowMuxedMpegTsTracks = source.getAllowMuxedMpegTsTracks();
        }

        public final HlsSettingsBuilder allowMuxedMpegTsTracks(int allowMuxedMpegTsTracks) {
            this.allowMuxedMpegTsTracks = allowMuxedMpegTsTracks;
            return this;
        }

        public final HlsSettingsValue build() {
            // Zero counts as unset, so allowMuxedMpegTsTracks(0) makes build throw. Any nonzero
            // value builds, including the default 3.
            if (this.allowMuxedMpegTsTracks != 0) {
                return new HlsSettingsValue(allowMuxedMpegTsTracks);
            }

            throw new IllegalStateException("Missing required properties: allowMuxedMpegTsTracks");
        }
    }
}
