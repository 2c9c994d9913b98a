/*
 * Builds a Bookmark programme with every field the row mapping touches and turns it into
 * ContentValues. Those values are replayed as a MatrixCursor row and read back into a second
 * builder through Program.populateFromCursor and the two MiscUtils readers. The round trip must
 * give equal content, the id taken from the cursor, and the same ordered lists. A second test
 * covers the builder's required fields and its time-order check.
 */
package app.tvcontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.MatrixCursor;
import android.media.tv.TvContentRating;
import android.media.tv.TvContract.Programs;

import app.tvplayer.ByteBufferList;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import by.rennelor.soltedor.host.HostTestRunner;

import work.impl.MiscUtils;

/**
 * A programme row goes into TvContract values and comes back from a cursor of the
 * same columns with the same content (ratings, genres with commas and quotes, video size, audio
 * languages, the recording flag).
 */
@RunWith(HostTestRunner.class)
public class ProgramRowsTest {

    /**
     * Two ratings from one rating system; the read list must come back in the same order, PG then
     * Y7.
     */
    private static final TvContentRating PG = TvContentRating.createRating("com.android.tv", "US_TV", "US_TV_PG");
    private static final TvContentRating Y7 = TvContentRating.createRating("com.android.tv", "US_TV", "US_TV_Y7");

    @Test
    public void programGoesIntoTvContractValuesAndComesBackFromACursor() {
        Bookmark.BookmarkBuilder builder = new Bookmark.BookmarkBuilder();
        builder.channelId = 7;
        builder.title = "Evening news";
        builder.shortDescription = "Headlines";
        builder.longDescription = "Live from the studio";
        builder.contentRatings = ImmutableList.of(PG, Y7);
        // A comma and quotes inside genres check that the stored form escapes both, so "Rock,
        // Roll" comes back as one genre and not two.
        builder.canonicalGenres = ImmutableList.of("Rock, Roll", "Drama", "Say \"hi\"");
        builder.posterArtUri = "http://example.com/p.png";
        builder.startTimeUtcMillis = 1_000_000L;
        builder.endTimeUtcMillis = 4_600_000L;
        builder.trackFormat.videoWidth = 1920;
        builder.trackFormat.videoHeight = 1080;
        builder.trackFormat.audioLanguage = ImmutableSet.of("en", "de");
        builder.recordingState.setRecordingProhibited(true);
        Bookmark program = builder.build();

        ContentValues values = program.toContentValues();

        // The values carry no id, so an insert leaves the id to the provider.
        assertFalse(values.containsKey(Programs._ID));
        assertEquals(7L, (long) values.getAsLong(Programs.COLUMN_CHANNEL_ID));
        assertEquals("Evening news", values.getAsString(Programs.COLUMN_TITLE));
        assertEquals(1_000_000L, (long) values.getAsLong(Programs.COLUMN_START_TIME_UTC_MILLIS));
        assertEquals(4_600_000L, (long) values.getAsLong(Programs.COLUMN_END_TIME_UTC_MILLIS));
        assertEquals(1920, (int) values.getAsInteger(Programs.COLUMN_VIDEO_WIDTH));
        assertEquals(1080, (int) values.getAsInteger(Programs.COLUMN_VIDEO_HEIGHT));
        // Audio languages are stored as one comma-joined string in set order.
        assertEquals("en,de", values.getAsString(Programs.COLUMN_AUDIO_LANGUAGE));
        // The boolean flag is stored as the integer 1.
        assertEquals(1, (int) values.getAsInteger(Programs.COLUMN_RECORDING_PROHIBITED));

        // Read back the way the programme table mapper reads a row of Bookmark.COLUMNS.
        MatrixCursor cursor = new MatrixCursor(Bookmark.COLUMNS);
        // Column 0 receives id 42 because the values have none; every other column takes its value
        // from ContentValues by name, or null when absent.
        Object[] row = new Object[Bookmark.COLUMNS.length];
        for (int i = 0; i < row.length; i++) {
            row[i] = i == 0 ? 42L : values.get(Bookmark.COLUMNS[i]);
        }
        cursor.addRow(row);
        cursor.moveToFirst();
        Bookmark.BookmarkBuilder reader = new Bookmark.BookmarkBuilder();
        // Built from the same COLUMNS as the cursor and passed with it to each of the three
        // readers.
        ByteBufferList input = new ByteBufferList(Bookmark.COLUMNS);
        // Three readers fill separate parts of one builder: the base fields, the track format and
        // the recording state. All three must run before build.
        Program.populateFromCursor(reader, cursor, input);
        MiscUtils.readVideoInfo(reader.trackFormat, cursor, input);
        MiscUtils.readRecordingState(reader.recordingState, cursor, input);
        Bookmark read = reader.build();

        // isSameContent ignores ids: program has none while read has 42.
        assertTrue(read.isSameContent(program));
        assertEquals(42L, read.getId());
        assertEquals(7L, read.getChannelId());
        assertEquals(ImmutableList.of("Rock, Roll", "Drama", "Say \"hi\""), read.getCanonicalGenres());
        assertEquals(ImmutableList.of(PG, Y7), read.getContentRatings());
        assertEquals(1920, read.getWidth());
        assertEquals(1080, read.getHeight());
        assertEquals(ImmutableSet.of("en", "de"), read.getAudioLanguages());
        assertTrue(read.isRecordingProhibited());
    }

    @Test
    public void aProgramNeedsAChannelATitleAndTimesInOrder() {
        Bookmark.BookmarkBuilder builder = new Bookmark.BookmarkBuilder();
        // An empty builder names both missing required fields in a single message.
        IllegalStateException missing = assertThrows(IllegalStateException.class, builder::build);
        assertEquals("Missing required properties: channelId title", missing.getMessage());

        builder.channelId = 1;
        builder.title = "Film";
        builder.startTimeUtcMillis = 2000;
        builder.endTimeUtcMillis = 1000;
        // An end time before the start time is rejected.
        assertThrows(IllegalStateException.class, builder::build);

        // An end equal to the start is accepted, so a zero-length programme builds.
        builder.endTimeUtcMillis = 2000;
        assertEquals(2000, builder.build().getEndTimeUtcMillis());
    }
}
