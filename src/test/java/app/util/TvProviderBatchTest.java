/*
 * Registers TvProvider under the TvContract authority. It then drives
 * ContentResolverUtils.applyAll and applyBatchSplitting with channel, programme and preview
 * operations and reads the results back with plain queries. Channel ids are parsed from insert
 * result URIs and fed into later operations. Each test therefore runs in steps: insert channels,
 * insert rows that refer to them, then delete and check what remains. Deleting a channel is
 * expected to remove its programmes and preview programmes too.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.media.tv.TvContract.Channels;
import android.media.tv.TvContract.PreviewPrograms;
import android.media.tv.TvContract.Programs;
import android.net.Uri;

import com.android.providers.tv.TvProvider;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import by.rennelor.soltedor.host.HostTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's batch helpers against the TV provider replacement, registered the way the host has it.
 */
@RunWith(HostTestRunner.class)
public class TvProviderBatchTest {

    /**
     * names() lists only channels carrying this input id.
     */
    private static final String INPUT_ID = "by.rennelor.soltedor/.Input";

    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Routes content URIs under the TvContract authority through the resolver to this
        // provider.
        Robolectric.setupContentProvider(TvProvider.class, TvContract.AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private static ContentProviderOperation channel(String number, String name) {
        // Each channel has the input id, a display number and a name; names() sorts by the number.
        return ContentProviderOperation.newInsert(Channels.CONTENT_URI)
                .withValue(Channels.COLUMN_INPUT_ID, INPUT_ID)
                .withValue(Channels.COLUMN_DISPLAY_NUMBER, number)
                .withValue(Channels.COLUMN_DISPLAY_NAME, name)
                .build();
    }

    private static ContentProviderOperation program(long channelId, String title, long start) {
        // Each programme lasts one hour: end is start plus 3,600,000 ms.
        return ContentProviderOperation.newInsert(Programs.CONTENT_URI)
                .withValue(Programs.COLUMN_CHANNEL_ID, channelId)
                .withValue(Programs.COLUMN_TITLE, title)
                .withValue(Programs.COLUMN_START_TIME_UTC_MILLIS, start)
                .withValue(Programs.COLUMN_END_TIME_UTC_MILLIS, start + 3_600_000L)
                .build();
    }

    private int count(Uri uri) {
        // try-with-resources closes the cursor; a null cursor fails the assertion instead of
        // throwing later.
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertNotNull(cursor);
            return cursor.getCount();
        }
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        // Ordered by display number; the single-digit numbers sort the same as text or as numbers.
        try (Cursor cursor = resolver.query(TvContract.buildChannelsUriForInput(INPUT_ID),
                new String[] {Channels.COLUMN_DISPLAY_NUMBER, Channels.COLUMN_DISPLAY_NAME}, null, null,
                Channels.COLUMN_DISPLAY_NUMBER)) {
            while (cursor.moveToNext()) {
                // Each entry reads "number name", for example "2 Sport".
                names.add(cursor.getString(0) + " " + cursor.getString(1));
            }
        }
        return names;
    }

    @Test
    public void channelsAndProgramsGoInInBatchesAndLeaveWithTheirChannel() throws Exception {
        // A limit of 2 is below the three operations, yet the result list still holds all three
        // results in insertion order.
        ImmutableList inserted = ContentResolverUtils.applyAll(resolver, ImmutableList.of(
                channel("1", "News"), channel("2", "Sport"), channel("3", "Kids")).iterator(), 2);
        assertEquals(3, inserted.size());
        assertEquals(ImmutableList.of("1 News", "2 Sport", "3 Kids"), names());

        // Results 0 and 1 belong to News and Sport; their row ids come from the result URIs.
        long news = ContentUris.parseId(((ContentProviderResult) inserted.get(0)).uri);
        long sport = ContentUris.parseId(((ContentProviderResult) inserted.get(1)).uri);
        ContentResolverUtils.applyAll(resolver, ImmutableList.of(
                program(news, "Morning", 0L), program(news, "Noon", 3_600_000L),
                program(sport, "Match", 0L)).iterator(), 500);
        assertEquals(2, count(TvContract.buildProgramsUriForChannel(news)));
        // Match starts at 0, so it falls inside the 0 to 1 ms range of this channel query.
        assertEquals(1, count(TvContract.buildProgramsUriForChannel(sport, 0L, 1L)));

        // Removing the channel takes its programmes with it.
        ImmutableList deleted = ContentResolverUtils.applyAll(resolver, ImmutableList.of(
                ContentProviderOperation.newDelete(TvContract.buildChannelUri(news)).build()).iterator(), 500);
        // The delete result counts one row, the channel; its programmes go with it but are not
        // counted here.
        assertEquals(1, ContentResolverUtils.countAffectedRows(deleted));
        assertEquals(0, count(TvContract.buildProgramsUriForChannel(news)));
        // Only Sport's Match remains in the whole programme table.
        assertEquals(1, count(Programs.CONTENT_URI));
        assertEquals(ImmutableList.of("2 Sport", "3 Kids"), names());
    }

    @Test
    public void renamesAndRemovalsAreCountedPerBatch() throws Exception {
        ContentResolverUtils.applyAll(resolver, ImmutableList.of(
                channel("1", "News"), channel("2", "Sport"), channel("3", "Kids")).iterator(), 500);

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // The update and the delete select rows by display number, not by id.
        operations.add(ContentProviderOperation.newUpdate(Channels.CONTENT_URI)
                .withSelection(Channels.COLUMN_DISPLAY_NUMBER + " = ?", new String[] {"2"})
                .withValue(Channels.COLUMN_DISPLAY_NAME, "Sport HD").build());
        operations.add(ContentProviderOperation.newDelete(Channels.CONTENT_URI)
                .withSelection(Channels.COLUMN_DISPLAY_NUMBER + " = ?", new String[] {"3"}).build());
        ContentResolverUtils.ApplyStats stats = new ContentResolverUtils.ApplyStats();
        // Both operations pass in one batch, as stats.batches shows; the affected rows add up as 1
        // renamed plus 1 deleted.
        ContentProviderResult[] results = ContentResolverUtils.applyBatchSplitting(resolver, operations, 0, stats);

        assertEquals(1, stats.batches);
        assertEquals(2, ContentResolverUtils.countAffectedRows(ImmutableList.copyOf(results)));
        assertEquals(ImmutableList.of("1 News", "2 Sport HD"), names());
    }

    @Test
    public void previewChannelMadeBrowsableThenRemoved() throws Exception {
        // A preview channel inserted without an input id, so names() never lists it.
        ImmutableList inserted = ContentResolverUtils.applyAll(resolver, ImmutableList.of(
                ContentProviderOperation.newInsert(Channels.CONTENT_URI)
                        .withValue(Channels.COLUMN_TYPE, Channels.TYPE_PREVIEW)
                        .withValue(Channels.COLUMN_DISPLAY_NAME, "Recent").build()).iterator(), 500);
        long preview = ContentUris.parseId(((ContentProviderResult) inserted.get(0)).uri);
        // The preview programme insert and the browsable update go through one applyAll call.
        ContentResolverUtils.applyAll(resolver, ImmutableList.of(
                ContentProviderOperation.newInsert(PreviewPrograms.CONTENT_URI)
                        .withValue(PreviewPrograms.COLUMN_CHANNEL_ID, preview)
                        .withValue(PreviewPrograms.COLUMN_TYPE, PreviewPrograms.TYPE_CHANNEL)
                        .withValue(PreviewPrograms.COLUMN_TITLE, "News").build(),
                ContentProviderOperation.newUpdate(TvContract.buildChannelUri(preview))
                        .withValue(Channels.COLUMN_BROWSABLE, 1).build()).iterator(), 500);

        // PARAM_BROWSABLE_ONLY limits the query to browsable channels, so a count of 1 shows that
        // the update took effect.
        Uri browsable = Channels.CONTENT_URI.buildUpon()
                .appendQueryParameter(TvContract.PARAM_BROWSABLE_ONLY, "true").build();
        assertEquals(1, count(browsable));
        assertEquals(1, count(TvContract.buildPreviewProgramsUriForChannel(preview)));

        // The user removes the row: the channel and its preview programmes are gone.
        assertEquals(1, resolver.delete(TvContract.buildChannelUri(preview), null, null));
        assertEquals(0, count(browsable));
        assertEquals(0, count(PreviewPrograms.CONTENT_URI));
        // No channel with INPUT_ID exists in this test, so names() stays empty.
        assertTrue(names().isEmpty());
    }
}
