/*
 * Abstract Parcelable contract for playlist settings: six getters, toBuilder for copy-and-modify,
 * and newBuilder, which returns a builder already filled with defaults.
 */
package app.playlist;

import android.os.Parcelable;

import com.google.common.collect.ImmutableSet;

import genres.GroupIndex;

public abstract class PlaylistSettingsBase implements Parcelable {

    /**
     * Fills every property, so build() on the result succeeds at once. The defaults are "UTF-8",
     * loadLogo true, ordering 0, home-screen integration off, no excluded groups and
     * GroupIndex.EMPTY.
     */
    public static PlaylistSettings.Builder newBuilder() {
        PlaylistSettings.Builder builder = new PlaylistSettings.Builder();
        builder.playlistEncoding = "UTF-8";
        builder.loadLogo = true;
        builder.channelsNumbersOrdering = 0;
        builder.liveTvHomeScreenIntegration = false;
        // Mark all three primitive properties as set.
        builder.setFlags = (byte) (builder.setFlags | 1 | 2 | 4);
        builder.setExcludeGroups(ImmutableSet.of());
        builder.setGroupsToGenres(GroupIndex.EMPTY);
        return builder;
    }

    public abstract String getPlaylistEncoding();

    public abstract boolean isLoadLogo();

    public abstract int getChannelsNumbersOrdering();

    public abstract boolean isLiveTvHomeScreenIntegration();

    public abstract ImmutableSet<String> getExcludeGroups();

    public abstract GroupIndex getGroupsToGenres();

    /**
     * Implementations return a builder pre-filled from this instance, ready to have single
     * properties changed.
     */
    public abstract PlaylistSettings.Builder toBuilder();
}
