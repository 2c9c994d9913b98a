/*
 * Turns playlist settings into an Android Parcel and back. writeToParcel writes the six fields in
 * constructor order, and CREATOR reads them in that same order. The genre index is carried as a
 * nested Parcelable, and the flags as 1/0 ints.
 */
package app.playlist;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.collect.ImmutableSet;

import genres.GroupIndex;

public final class ParcelablePlaylistSettings extends PlaylistSettings {

    public ParcelablePlaylistSettings(
        String playlistEncoding,
        boolean loadLogo,
        int channelsNumbersOrdering,
        boolean liveTvHomeScreenIntegration,
        ImmutableSet<String> excludeGroups,
        GroupIndex groupsToGenres
    ) {
        super(playlistEncoding, loadLogo, channelsNumbersOrdering, liveTvHomeScreenIntegration, excludeGroups, groupsToGenres);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getPlaylistEncoding());
        dest.writeInt(isLoadLogo() ? 1 : 0);
        dest.writeInt(getChannelsNumbersOrdering());
        dest.writeInt(isLiveTvHomeScreenIntegration() ? 1 : 0);
        dest.writeList(getExcludeGroups().asList());
        // The genre index is written as a nested Parcelable. The reader restores it with
        // PlaylistSettingsBase's class loader and casts it to GroupIndex.
        dest.writeParcelable(getGroupsToGenres(), flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ParcelablePlaylistSettings> CREATOR = new Parcelable.Creator<ParcelablePlaylistSettings>() {
        @SuppressWarnings("unchecked")
        @Override
        public ParcelablePlaylistSettings createFromParcel(Parcel source) {
            // Java evaluates constructor arguments left to right, so the reads run in exactly the
            // order writeToParcel wrote the fields.
            return new ParcelablePlaylistSettings(
                source.readString(),
                source.readInt() == 1,
                source.readInt(),
                source.readInt() == 1,
                ImmutableSet.copyOf(source.readArrayList(String.class.getClassLoader())),
                (GroupIndex) source.readParcelable(PlaylistSettingsBase.class.getClassLoader()));
        }

        @Override
        public ParcelablePlaylistSettings[] newArray(int size) {
            return new ParcelablePlaylistSettings[size];
        }
    };
}
