/*
 * Builds playlist settings with a numbering order, excluded groups and a group-to-genre index,
 * then writes them to a Parcel and reads them back. The result must be equal to the original and
 * answer the same queries. A second test checks what an empty builder yields.
 */
package app.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import genres.GroupExclusionChange;
import genres.GroupIndex;

import org.junit.Test;
import org.junit.runner.RunWith;
import by.rennelor.soltedor.host.HostTestRunner;

@RunWith(HostTestRunner.class)
public class PlaylistSettingsParcelTest {

    @Test
    public void excludedGroupsNumberingAndGenresSurviveTheParcel() {
        PlaylistSettings.Builder builder = PlaylistSettingsBase.newBuilder();
        builder.channelsNumbersOrdering = 6;
        builder.setExcludeGroups(ImmutableSet.of("Adult", "Shopping"));
        builder.setGroupsToGenres(new GroupExclusionChange(ImmutableMap.of(
                "News", ImmutableSet.of("NEWS"),
                "Kids", ImmutableSet.of("FAMILY_KIDS", "EDUCATION"))));
        ParcelablePlaylistSettings settings = builder.build();

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(settings, 0);
        // Writing leaves the position at the end. Rewinding to 0 is needed, or the read would find
        // no data.
        parcel.setDataPosition(0);
        // The class loader lets the parcel locate the settings class when it rebuilds the object.
        PlaylistSettingsBase read = parcel.readParcelable(PlaylistSettingsBase.class.getClassLoader());
        parcel.recycle();

        assertEquals(settings, read);
        assertEquals(6, read.getChannelsNumbersOrdering());
        assertTrue(read.getExcludeGroups().contains("Shopping"));
        assertEquals(ImmutableSet.of("FAMILY_KIDS", "EDUCATION"), read.getGroupsToGenres().genresOf("Kids"));
        // A group missing from the index gives an empty set, not null.
        assertEquals(ImmutableSet.of(), read.getGroupsToGenres().genresOf("Sport"));
    }

    @Test
    public void defaultsHaveNoExclusionsAndAnEmptyGenreIndex() {
        PlaylistSettingsBase settings = PlaylistSettingsBase.newBuilder().build();
        assertEquals("UTF-8", settings.getPlaylistEncoding());
        assertEquals(0, settings.getChannelsNumbersOrdering());
        assertTrue(settings.getExcludeGroups().isEmpty());
        // Unset, the genre index equals GroupIndex.EMPTY.
        assertEquals(GroupIndex.EMPTY, settings.getGroupsToGenres());
    }
}
