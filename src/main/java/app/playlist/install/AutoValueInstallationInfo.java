/*
 * Holds one immutable install outcome and answers InstallationInfo's seven accessors from final
 * fields, so the aliases and the masked toString in InstallationInfo read these values. The
 * constructor rejects null for the four object fields. equals and hashCode cover all seven fields,
 * and equals accepts any InstallationInfo, comparing through its accessors.
 */
package app.playlist.install;

import android.net.Uri;

import app.playlist.PlaylistSettingsBase;

import by.rennelor.iptv4atv.tvinput.tvcontract.logo.LogosSettings;

import com.google.common.collect.ImmutableList;

import epg.EpgResource;

public final class AutoValueInstallationInfo extends InstallationInfo {
    public final boolean success;
    public final Uri playlist;
    public final PlaylistSettingsBase playlistSettings;
    public final ImmutableList<EpgResource<Uri>> epgResources;
    public final LogosSettings logosSettings;
    public final long updatedAt;
    public final boolean hasCatchup;

    public AutoValueInstallationInfo(
            boolean success,
            Uri playlist,
            PlaylistSettingsBase playlistSettings,
            ImmutableList<EpgResource<Uri>> epgResources,
            LogosSettings logosSettings,
            long updatedAt,
            boolean hasCatchup) {
        this.success = success;
        // Each object field is checked before it is assigned, so a null argument throws
        // NullPointerException naming that field and no instance is created. The boolean and long
        // fields need no check.
        if (playlist == null) {
            throw new NullPointerException("Null playlist");
        }
        this.playlist = playlist;
        if (playlistSettings == null) {
            throw new NullPointerException("Null playlistSettings");
        }
        this.playlistSettings = playlistSettings;
        if (epgResources == null) {
            throw new NullPointerException("Null epgResources");
        }
        this.epgResources = epgResources;
        if (logosSettings == null) {
            throw new NullPointerException("Null logosSettings");
        }
        this.logosSettings = logosSettings;
        this.updatedAt = updatedAt;
        this.hasCatchup = hasCatchup;
    }

    @Override
    public final boolean success() {
        return success;
    }

    @Override
    public final PlaylistSettingsBase playlistSettings() {
        return playlistSettings;
    }

    @Override
    public final Uri playlist() {
        return playlist;
    }

    @Override
    public final ImmutableList<EpgResource<Uri>> epgResources() {
        return epgResources;
    }

    /**
     * The accessor is named logoSettings while the field is logosSettings; equals reads the other
     * object through this accessor.
     */
    @Override
    public final LogosSettings logoSettings() {
        return logosSettings;
    }

    @Override
    public final long updatedAt() {
        return updatedAt;
    }

    @Override
    public final boolean hasCatchup() {
        return hasCatchup;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof InstallationInfo) {
            InstallationInfo that = (InstallationInfo) o;
            // Because the other object is read through its accessors, any InstallationInfo
            // subclass with the same seven values counts as equal to this one.
            return this.success == that.success()
                    && this.playlist.equals(that.playlist())
                    && this.playlistSettings.equals(that.playlistSettings())
                    && this.epgResources.equals(that.epgResources())
                    && this.logosSettings.equals(that.logoSettings())
                    && this.updatedAt == that.updatedAt()
                    && this.hasCatchup == that.hasCatchup();
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int h$ = 1;
        // Each step multiplies the running value before mixing in the next field, so the result
        // depends on field order; int overflow wraps silently. Booleans mix in as 1231 or 1237,
        // the values Boolean.hashCode uses.
        h$ *= 1000003;
        h$ ^= success ? 1231 : 1237;
        h$ *= 1000003;
        h$ ^= playlist.hashCode();
        h$ *= 1000003;
        h$ ^= playlistSettings.hashCode();
        h$ *= 1000003;
        h$ ^= epgResources.hashCode();
        h$ *= 1000003;
        h$ ^= logosSettings.hashCode();
        h$ *= 1000003;
        // Folds the long into 32 bits as Long.hashCode does, and the compound xor keeps the low 32
        // bits. For updatedAt 0x100000002 the fold gives 0x100000003, so 3 is mixed in.
        h$ ^= (updatedAt >>> 32) ^ updatedAt;
        h$ *= 1000003;
        h$ ^= hasCatchup ? 1231 : 1237;
        return h$;
    }
}
