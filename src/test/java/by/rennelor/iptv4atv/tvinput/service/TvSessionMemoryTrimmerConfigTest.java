/*
 * Checks that the Moshi adapter maps remote JSON onto TvSessionMemoryTrimmerConfig. "trimMemory"
 * becomes a set of level names, and each entry of "restartPlayback" becomes a RestartCondition
 * whose "availableMemCoeff" and "targetMemCapCoeff" come out as triggerRatio and targetRatio. Keys
 * left out keep their defaults, unknown keys are skipped, and an explicit null is refused. All
 * tests share one adapter built from the same factories the app registers.
 */
package by.rennelor.iptv4atv.tvinput.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.json.ClassAdapterFactory;
import app.json.PrimitiveAdapterFactory;
import app.json.StandardAdapters;

import by.rennelor.mem.ComponentCallbacksConfig;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.Moshi;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import by.rennelor.soltedor.host.HostTestRunner;

/**
 * cfg_memory_trim_tv_session: which trim levels a TV session trims on, and at which memory ratios
 * it restarts playback (JSON key "restartPlayback").
 */
@RunWith(HostTestRunner.class)
public class TvSessionMemoryTrimmerConfigTest {

    // The adapters the app's converter registers.
    private final JsonAdapter<TvSessionMemoryTrimmerConfig> adapter = new Moshi.Builder()
            .add(new ClassAdapterFactory(ImmutableList.class,
                    list -> ImmutableList.copyOf((List<?>) list), list -> list))
            .add(StandardAdapters.INSTANCE)
            .add(new ClassAdapterFactory(ImmutableSet.class,
                    list -> ImmutableSet.copyOf((List<?>) list), set -> ((ImmutableSet<?>) set).asList()))
            .add(new PrimitiveAdapterFactory(0))
            .add(new PrimitiveAdapterFactory(2))
            .build()
            .adapter(TvSessionMemoryTrimmerConfig.class);

    @Test
    public void remoteValuesLandInTheirFieldsAndRoundTrip() throws Exception {
        // The JSON names differ from the accessors: "availableMemCoeff" is read into triggerRatio
        // and "targetMemCapCoeff" into targetRatio, keyed by the trim-level name.
        TvSessionMemoryTrimmerConfig config = adapter.fromJson("{\"trimMemory\": [\"complete\"],"
                + " \"restartPlayback\": {\"running_low\": {\"availableMemCoeff\": 0.25, \"targetMemCapCoeff\": 0.75}}}");

        // The JSON array comes back as an ImmutableSet through the ClassAdapterFactory that copies
        // the decoded list.
        assertEquals(ImmutableSet.of("complete"), config.trimMemory());
        TvSessionMemoryTrimmerConfig.RestartCondition condition = config.restartConditions().get("running_low");
        assertEquals(0.25f, condition.triggerRatio(), 0f);
        assertEquals(0.75f, condition.targetRatio(), 0f);
        // Writing the config and reading it back gives an equal config, so toJson writes the same
        // key names that fromJson reads.
        assertEquals(config, adapter.fromJson(adapter.toJson(config)));
    }

    @Test
    public void absentKeysKeepDefaults() throws Exception {
        // The "unknown" key is skipped instead of failing the read, and the condition for
        // "complete" leaves out its trigger coefficient.
        TvSessionMemoryTrimmerConfig config = adapter.fromJson("{\"unknown\": 1,"
                + " \"restartPlayback\": {\"complete\": {\"targetMemCapCoeff\": 0.5}}}");

        // "processing" is absent from the JSON, so it keeps ComponentCallbacksConfig.DEFAULT.
        assertEquals(ComponentCallbacksConfig.DEFAULT, config.processing());
        assertTrue(config.trimMemory().isEmpty());
        TvSessionMemoryTrimmerConfig.RestartCondition condition = config.restartConditions().get("complete");
        // A condition without "availableMemCoeff" gets a trigger ratio of 1.0, while the target
        // ratio it does give (0.5) is kept.
        assertEquals(1.0f, condition.triggerRatio(), 0f);
        assertEquals(0.5f, condition.targetRatio(), 0f);
    }

    @Test
    public void nullForAKeyIsRejected() {
        // An explicit null for "restartPlayback" throws JsonDataException instead of falling back
        // to the default.
        assertThrows(JsonDataException.class, () -> adapter.fromJson("{\"restartPlayback\": null}"));
    }
}
