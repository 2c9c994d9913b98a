/*
 * Checks that MemoryTrimWatcherConfig decodes from JSON with the app's adapter set: analytics as a
 * set of level names and processing as per-level throttles plus one throttle for configuration
 * changes. A missing key keeps a default that holds no entries. An explicit null throws. A decoded
 * config is written back with toJson and must read back equal.
 */
package by.rennelor.mem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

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
 * Cfg_memory_trim_watcher says which trim levels (and configuration changes) are handled
 * with what throttling, and which are reported to analytics.
 */
@RunWith(HostTestRunner.class)
public class MemoryTrimWatcherConfigTest {

    // The adapters the app's converter registers.
    private final JsonAdapter<MemoryTrimWatcherConfig> adapter = new Moshi.Builder()
            .add(new ClassAdapterFactory(ImmutableList.class,
                    list -> ImmutableList.copyOf((List<?>) list), list -> list))
            .add(StandardAdapters.INSTANCE)
            .add(new ClassAdapterFactory(ImmutableSet.class,
                    list -> ImmutableSet.copyOf((List<?>) list), set -> ((ImmutableSet<?>) set).asList()))
            .add(new PrimitiveAdapterFactory(0))
            .add(new PrimitiveAdapterFactory(2))
            .build()
            .adapter(MemoryTrimWatcherConfig.class);

    @Test
    public void remoteValuesLandInTheirFields() throws Exception {
        // Level names are plain map keys. An empty object for a level is valid and means that
        // level's throttle fields all keep their defaults.
        MemoryTrimWatcherConfig config = adapter.fromJson("{\"analytics\": [\"complete\", \"moderate\"],"
                + " \"processing\": {\"memoryTrimLevels\": {\"running_low\": {\"throttleMs\": 5000},"
                + " \"complete\": {}}, \"configurationChanges\": {\"throttleMs\": 250}}}");

        assertEquals(ImmutableSet.of("complete", "moderate"), config.getAnalytics());
        // The "complete": {} entry decodes to ThrottleProps(0), so a missing throttleMs defaults
        // to zero. The map is compared by equality, so ThrottleProps values are compared by value.
        assertEquals(ImmutableMap.of("running_low", new ThrottleProps(5000), "complete", new ThrottleProps(0)),
                config.getProcessing().getMemoryTrimLevels());
        assertEquals(new ThrottleProps(250), config.getProcessing().getConfigurationChanges());
        // Encoding then decoding must give back an equal config, so toJson writes every field that
        // fromJson reads.
        assertEquals(config, adapter.fromJson(adapter.toJson(config)));
    }

    @Test
    public void absentKeysKeepTheDefaultsThatHandleNothing() throws Exception {
        MemoryTrimWatcherConfig config = adapter.fromJson("{}");

        // An empty object gives processing equal to ComponentCallbacksConfig.DEFAULT, whose level
        // map and analytics set are both empty.
        assertEquals(ComponentCallbacksConfig.DEFAULT, config.getProcessing());
        assertTrue(config.getProcessing().getMemoryTrimLevels().isEmpty());
        assertTrue(config.getAnalytics().isEmpty());
    }

    @Test
    public void nullForAKeyIsRejected() {
        // Both keys throw on null rather than falling back to their defaults.
        assertThrows(NullPointerException.class, () -> adapter.fromJson("{\"processing\": null}"));
        assertThrows(NullPointerException.class, () -> adapter.fromJson("{\"analytics\": null}"));
    }
}
