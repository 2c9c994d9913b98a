/*
 * Runs the table mappers against a TvProvider registered in Robolectric, reached through a StorIO
 * content resolver that setUp builds before each test. Writes go through put, which wraps a
 * PreparedPutObject in a Single and blocks for its PutResult. Reads go through expirations, which
 * queries recorded programs with the view's projection and get resolver. The tests cover an insert
 * followed by an update through the row's URI, a put resolver that either updates or inserts, and
 * a view that has no writer.
 */
package app.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentUris;
import android.content.ContentValues;
import android.media.tv.TvContract;
import android.media.tv.TvContract.Channels;
import android.media.tv.TvContract.RecordedPrograms;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import app.tvcontent.RecordingExpirationView;
import app.tvcontent.RecordingExpirationView2;
import app.tvcontent.TableDefinition;

import com.android.providers.tv.TvProvider;
import com.pushtorefresh.storio3.contentresolver.StorIOContentResolver;
import com.pushtorefresh.storio3.contentresolver.impl.DefaultStorIOContentResolver;
import com.pushtorefresh.storio3.contentresolver.operations.get.PreparedGetListOfObjects;
import com.pushtorefresh.storio3.contentresolver.operations.internal.RxJavaUtils;
import com.pushtorefresh.storio3.contentresolver.operations.put.PreparedPutObject;
import com.pushtorefresh.storio3.contentresolver.operations.put.PutResolver;
import com.pushtorefresh.storio3.contentresolver.operations.put.PutResult;
import com.pushtorefresh.storio3.contentresolver.queries.Query;
import com.pushtorefresh.storio3.internal.TypeMappingFinderImpl;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import by.rennelor.soltedor.host.HostTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The table mappers (read, write, put and the cursor mapper of a table definition) writing and
 * reading the TV provider replacement through the content-resolver layer.
 */
@RunWith(HostTestRunner.class)
public class TableMappersTest {

    /**
     * Input id stored in every channel and recording row the tests write.
     */
    private static final String INPUT_ID = "by.rennelor.soltedor/.Input";

    private StorIOContentResolver storIO;

    @Before
    public void setUp() {
        // Registers TvProvider under the TV contract authority, so content-resolver calls on its
        // URIs reach it; this must happen before any put or query.
        Robolectric.setupContentProvider(TvProvider.class, TvContract.AUTHORITY);
        // No type mappings are registered with the finder, so each operation here passes its
        // resolver explicitly.
        storIO = new DefaultStorIOContentResolver(
                RuntimeEnvironment.getApplication().getContentResolver(),
                new Handler(Looper.getMainLooper()),
                new TypeMappingFinderImpl(),
                null,
                Collections.emptyList());
    }

    /**
     * expireMillis may be null, which stores the recording without an expiry time.
     */
    private static ContentValues recording(Long expireMillis) {
        ContentValues values = new ContentValues();
        values.put(RecordedPrograms.COLUMN_INPUT_ID, INPUT_ID);
        values.put(RecordedPrograms.COLUMN_TITLE, "News");
        values.put(RecordedPrograms.COLUMN_RECORDING_EXPIRE_TIME_UTC_MILLIS, expireMillis);
        return values;
    }

    /**
     * Runs the put synchronously: createSingle turns the prepared put into a Single, and
     * blockingGet waits for the PutResult and rethrows any failure.
     */
    private <T> PutResult put(PutResolver<T> resolver, T value) {
        return RxJavaUtils.createSingle(storIO, new PreparedPutObject<>(storIO, resolver, value)).blockingGet();
    }

    private List<RecordingExpirationView> expirations() {
        TableDefinition<RecordingExpirationView> table = RecordingExpirationView.view;
        // Selection, its arguments and sort order are all null, so rows come back in provider
        // order; the first test relies on the row inserted first being at index 0.
        Query query = new Query(RecordedPrograms.CONTENT_URI, Arrays.asList(table.projection), null, null, null);
        return RxJavaUtils.createSingle(storIO,
                new PreparedGetListOfObjects<>(storIO, table.rowClass, query, table.getResolver)).blockingGet();
    }

    @Test
    public void insertsUpdatesAndReadsRowsThroughTheTableMappers() {
        ReadMapper<ContentValues> insert = ReadMapper.of(values -> values);
        // The mapper returns the ContentValues unchanged and writes them to the table URI, so both
        // puts insert a new row.
        PutResult inserted = put(insert.forUri(RecordedPrograms.CONTENT_URI), recording(5_000L));
        PutResult noExpiry = put(insert.forUri(RecordedPrograms.CONTENT_URI), recording(null));

        assertTrue(inserted.wasInserted());
        // parseId reads the row id from the last path segment of the URI the insert returned.
        long id = ContentUris.parseId(inserted.insertedUri());
        long otherId = ContentUris.parseId(noExpiry.insertedUri());
        // A null expiry is read back as -1.
        assertEquals(Arrays.asList(new RecordingExpirationView2(id, 5_000L), new RecordingExpirationView2(otherId, -1L)),
                expirations());
        assertEquals(id, expirations().get(0).getId());
        assertEquals(5_000L, expirations().get(0).getExpireTimeUtcMillis());

        WriteMapper<ContentValues> update = WriteMapper.of(values -> values);
        // Targeting the row's own URI makes the provider update that row rather than insert one,
        // so the expiry goes from 5000 to 9000.
        PutResult updated = put(update.forUri(inserted.insertedUri()), recording(9_000L));

        assertTrue(updated.wasUpdated());
        assertEquals(Integer.valueOf(1), updated.numberOfRowsUpdated());
        assertEquals(9_000L, expirations().get(0).getExpireTimeUtcMillis());
    }

    @Test
    public void putUpdatesTheRecordsOwnRowOrInsertsANewOne() {
        // The first function builds a channel URI from the record's _ID; the second drops _ID from
        // a copy, so the stored columns never set the id; Channels.CONTENT_URI is the insert
        // target.
        UriPutResolver<ContentValues> put = new UriPutResolver<>(
                values -> TvContract.buildChannelUri(((ContentValues) values).getAsLong(Channels._ID)),
                values -> {
                    ContentValues columns = new ContentValues((ContentValues) values);
                    columns.remove(Channels._ID);
                    return columns;
                },
                Channels.CONTENT_URI);
        ContentValues channel = new ContentValues();
        channel.put(Channels._ID, 41L);
        channel.put(Channels.COLUMN_INPUT_ID, INPUT_ID);
        channel.put(Channels.COLUMN_DISPLAY_NAME, "One");

        // The assertions expect this first put, with _ID 41, to insert rather than update.
        PutResult first = put(put, channel);
        assertTrue(first.wasInserted());
        assertFalse(first.wasUpdated());

        // Points the record at the row the provider actually created, so the second put updates
        // that row, and affectedUri equals the URI from the insert.
        channel.put(Channels._ID, ContentUris.parseId(first.insertedUri()));
        channel.put(Channels.COLUMN_DISPLAY_NAME, "Two");
        PutResult second = put(put, channel);
        assertTrue(second.wasUpdated());
        assertEquals(first.insertedUri(), second.affectedUri());
    }

    @Test
    public void aTableWithoutWriterRefusesToWrite() {
        Uri uri = RecordedPrograms.CONTENT_URI;
        try {
            // The view has no writer, so forUri must throw an exception naming the URI; fail()
            // catches the case where it returns normally.
            RecordingExpirationView.view.putResolver.forUri(uri);
            fail();
        } catch (UnsupportedOperationException expected) {
            assertTrue(expected.getMessage().contains(uri.toString()));
        }
    }
}
