/*
 * Describes the outcome of one playlist install through seven abstract accessors that a subclass
 * backs with fields. The final methods below only forward to those accessors, so a subclass
 * overrides just the seven and every alias follows; toString also reads through them.
 */
package app.playlist.install;

import android.net.Uri;

import app.playlist.PlaylistSettingsBase;

import by.rennelor.iptv4atv.tvinput.tvcontract.logo.LogosSettings;

import com.google.common.collect.ImmutableList;

import epg.EpgResource;

import fileaccess.UriMasker;

import install.InstallInfo;

public abstract class InstallationInfo implements InstallInfo {
    public abstract boolean success();

    public abstract PlaylistSettingsBase playlistSettings();

    public abstract Uri playlist();

    public abstract ImmutableList<EpgResource<Uri>> epgResources();

    public abstract LogosSettings logoSettings();

    public abstract long updatedAt();

    public abstract boolean hasCatchup();

    // The setup screens read the same values under these names.

    public final boolean isSucceeded() {
        return success();
    }

    /**
     * uri and getPlaylistUri both return playlist(), so either name gives the same Uri.
     */
    public final Uri uri() {
        return playlist();
    }

    public final Uri getPlaylistUri() {
        return playlist();
    }

    public final PlaylistSettingsBase settings() {
        return playlistSettings();
    }

    /**
     * epgs and getEpgResources both return whatever epgResources() returns.
     */
    public final ImmutableList<EpgResource<Uri>> epgs() {
        return epgResources();
    }

    public final ImmutableList<EpgResource<Uri>> getEpgResources() {
        return epgResources();
    }

    public final LogosSettings logos() {
        return logoSettings();
    }

    /**
     * Returns updatedAt unchanged; no unit conversion happens here.
     */
    public final long lastUpdateMs() {
        return updatedAt();
    }

    /**
     * The playlist is printed only through UriMasker.maskUri, never raw. The other fields are printed
     * as they are.
     */
    @Override
    public final String toString() {
        // Built from the accessors rather than fields, so the subclass's values print;
        // AutoValueInstallationInfo has no toString of its own and uses this one.
        return new StringBuilder()
                .append("InstallationInfo{")
                .append("success=").append(success())
                .append(", playlistSettings=").append(playlistSettings())
                .append(", playlist=").append(UriMasker.maskUri(playlist()))
                .append(", epgResources=").append(epgResources())
                .append(", logoSettings=").append(logoSettings())
                .append(", updatedAt=").append(updatedAt())
                .append(", hasCatchup=").append(hasCatchup())
                .append("}").toString();
    }
}
