/*
 * Parses InstallationConfig through a Moshi chain that adds ClassAdapterFactory converters for
 * ImmutableList and ImmutableSet. ImmutableSet is read from a JSON list and written back as one.
 * One test checks that a partial config keeps the defaults of every section and key it omits.
 * Another fills every section, reads each value, and requires the written JSON to parse back to an
 * equal object and to re-serialize to the same text. The last test expects a null section to
 * throw.
 */
package by.rennelor.iptv4atv.tvinput.tvcontract.configs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.util.Size;

import app.json.ClassAdapterFactory;
import app.json.PrimitiveAdapterFactory;
import app.json.StandardAdapters;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import by.rennelor.soltedor.host.HostTestRunner;

/**
 * The installation config: read from the shared config (cfg_playlist_install, cfg_playlist_update)
 * and handed to the playlist update worker as JSON ("install.config").
 */
@RunWith(HostTestRunner.class)
public class InstallationConfigJsonTest {

    // The adapters the app's converter registers.
    private final Moshi moshi = new Moshi.Builder()
            .add(new ClassAdapterFactory(ImmutableList.class,
                    list -> ImmutableList.copyOf((List<?>) list), list -> list))
            .add(StandardAdapters.INSTANCE)
            .add(new ClassAdapterFactory(ImmutableSet.class,
                    list -> ImmutableSet.copyOf((List<?>) list), set -> ((ImmutableSet<?>) set).asList()))
            .add(new PrimitiveAdapterFactory(0))
            .add(new PrimitiveAdapterFactory(2))
            .build();

    /**
     * JUnit creates a new instance for each test, so each test gets its own adapter from the field
     * moshi.
     */
    private final JsonAdapter<InstallationConfig> adapter = moshi.adapter(InstallationConfig.class);

    @Test
    public void updateConfigKeepsTheDefaultsOfWhatItLeavesOut() throws Exception {
        // -10800000 ms is 3 × 60 × 60 × 1000, three hours back. The "unknown" array must be
        // ignored.
        InstallationConfig config = adapter.fromJson(
                "{\"programs\": {\"startOffsetMs\": -10800000}, \"logo\": {\"skipInstalled\": true},"
                        + " \"unknown\": [1, 2]}");

        assertEquals(-10800000L, config.getPrograms().getStartOffsetMs());
        // An unset finishOffsetMs defaults to Long.MAX_VALUE.
        assertEquals(Long.MAX_VALUE, config.getPrograms().getFinishOffsetMs());
        assertTrue(config.getPrograms().getPruneWithChannels());
        assertEquals(4, config.getPrograms().getMaxProgramAgeHours());
        assertTrue(config.getLogo().getSkipInstalled());
        assertTrue(config.getLogo().getHashOptimizations());
        // 2 * 1024 * 1024 is 2097152, the default sizeLimit when logo gives only skipInstalled.
        assertEquals(2 * 1024 * 1024L, config.getLogo().getSizeLimit());
        assertEquals(HttpConfig.DEFAULT, config.getLogo().getHttp());
        assertEquals(ChannelsConfig.DEFAULT, config.getChannels());
        assertEquals(RecordingsConfig.DEFAULT, config.getRecordings());
        assertEquals(PreviewsConfig.DEFAULT, config.getPreviews());

        // An empty object must equal the default builder's result.
        assertEquals(InstallationConfig.defaultBuilder().build(), adapter.fromJson("{}"));
    }

    @Test
    public void configHandedToTheWorkerReadsBackTheSame() throws Exception {
        // Every section is set, mostly to non-default values, so each field can be traced to its
        // own key.
        InstallationConfig config = adapter.fromJson("{"
                + "\"channels\": {\"batch\": {\"add\": 1, \"update\": 2, \"delete\": 3, \"ignore\": 4}},"
                + "\"programs\": {\"startOffsetMs\": -1, \"finishOffsetMs\": 2, \"pruneWithChannels\": false,"
                + " \"maxProgramAgeHours\": 5},"
                + "\"recordings\": {\"pruneWithChannels\": false, \"purgeExpired\": true},"
                + "\"previews\": {\"purgeObsolete\": false},"
                + "\"logo\": {\"skipInstalled\": true, \"hashOptimizations\": false, \"sizeLimit\": 1000,"
                + " \"imageProcess\": {\"encodeToPng\": false, \"downscaleTo\": \"128x64\", \"scaleWithFilter\": true},"
                + " \"http\": {\"connectTimeoutMs\": 10, \"readTimeoutMs\": 20, \"httpsFallback\": false,"
                + " \"requestHeaders\": {\"Accept\": \"image/png\"}, \"rejectContentType\": [\"text/*\"],"
                + " \"whitelistContentType\": [\"text/plain\"]}}}");

        ChannelsConfig.Batch batch = config.getChannels().getBatch();
        // The four counts are joined into one string so a single check catches a swap; add and
        // update crossed would read "2 1 3 4".
        assertEquals("1 2 3 4", batch.getAdd() + " " + batch.getUpdate() + " " + batch.getDelete() + " "
                + batch.getIgnore());
        assertFalse(config.getPrograms().getPruneWithChannels());
        assertEquals(2L, config.getPrograms().getFinishOffsetMs());
        assertFalse(config.getRecordings().pruneWithChannels());
        assertTrue(config.getRecordings().purgeExpired());
        assertFalse(config.getPreviews().purgeObsolete());
        LogoConfig logo = config.getLogo();
        assertFalse(logo.getHashOptimizations());
        assertEquals(1000L, logo.getSizeLimit());
        assertFalse(logo.getImageProcess().encodeToPng());
        // The "128x64" string is read as width 128 and height 64.
        assertEquals(new Size(128, 64), logo.getImageProcess().downscaleTo());
        // The timeouts are boxed Long values, so the expected values are boxed too.
        assertEquals(Long.valueOf(10), logo.getHttp().getConnectTimeoutMs());
        assertEquals(Long.valueOf(20), logo.getHttp().getReadTimeoutMs());
        assertFalse(logo.getHttp().isHttpsFallback());
        assertEquals(ImmutableMap.of("Accept", "image/png"), logo.getHttp().getRequestHeaders());
        // The JSON array comes back as an ImmutableSet through the ImmutableSet
        // ClassAdapterFactory.
        assertEquals(ImmutableSet.of("text/*"), logo.getHttp().getRejectContentType());

        String json = adapter.toJson(config);
        // Reading the written JSON must give an equal config.
        assertEquals(config, adapter.fromJson(json));
        // Writing that result again must give identical text, so the field order and the
        // set-to-list output are stable.
        assertEquals(json, adapter.toJson(adapter.fromJson(json)));
    }

    @Test
    public void nullForASectionIsRejected() {
        // Null is rejected both for a top-level section and for a nested one; any exception type
        // passes.
        assertThrows(Exception.class, () -> adapter.fromJson("{\"programs\": null}"));
        assertThrows(Exception.class, () -> adapter.fromJson("{\"logo\": {\"http\": null}}"));
    }
}
