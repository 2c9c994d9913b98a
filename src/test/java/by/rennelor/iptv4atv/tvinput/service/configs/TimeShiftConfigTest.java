/*
 * Parses TimeShiftConfig and TuneConfig through the same Moshi chain as the session config tests.
 * It compares the results with TimeShiftConfig.DEFAULT and with TuneConfig's default builder. The
 * cases are empty input, partial input with an unknown key, a write-then-read round trip, and null
 * given for a tune value.
 */
package by.rennelor.iptv4atv.tvinput.service.configs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.json.PrimitiveAdapterFactory;
import app.json.StandardAdapters;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.Moshi;

import org.junit.Test;
import org.junit.runner.RunWith;
import by.rennelor.soltedor.host.HostTestRunner;

/**
 * cfg_tis_timeshift and cfg_tis_tune default to "{}" in the shared config: each must read back as
 * its class's defaults, and a partial value keeps the defaults of every key it leaves out.
 */
@RunWith(HostTestRunner.class)
public class TimeShiftConfigTest {

    private final Moshi moshi = new Moshi.Builder()
            .add(StandardAdapters.INSTANCE)
            .add(new PrimitiveAdapterFactory(0))
            .add(new PrimitiveAdapterFactory(2))
            .build();

    @Test
    public void emptyTimeShiftConfigReadsAsTheDefault() throws Exception {
        TimeShiftConfig config = moshi.adapter(TimeShiftConfig.class).fromJson("{}");

        // The whole object must equal DEFAULT; the two spot checks then pin in-memory off and
        // catch-up on.
        assertEquals(TimeShiftConfig.DEFAULT, config);
        assertFalse(config.getInMemory().enabled());
        assertTrue(config.getCatchup().enabled());
    }

    @Test
    public void partialTimeShiftConfigKeepsTheOtherDefaults() throws Exception {
        // "x" is unknown and must be skipped without error; only inMemory.enabled and
        // recording.enabled are set.
        TimeShiftConfig config = moshi.adapter(TimeShiftConfig.class)
                .fromJson("{\"inMemory\": {\"enabled\": true}, \"recording\": {\"enabled\": false}, \"x\": 1}");

        assertTrue(config.getInMemory().enabled());
        // maxBufferMs sits in the same inMemory object that was given, yet it keeps its default,
        // so nested objects are merged key by key.
        assertEquals(TimeShiftConfig.DEFAULT.getInMemory().maxBufferMs(), config.getInMemory().maxBufferMs());
        assertFalse(config.getRecording().isEnabled());
        assertEquals(TimeShiftConfig.DEFAULT.getCatchup(), config.getCatchup());
        // A delta of 0f makes the float comparison exact.
        assertEquals(TimeShiftConfig.DEFAULT.getMuteFromSpeed(), config.getMuteFromSpeed(), 0f);
    }

    @Test
    public void timeShiftConfigSurvivesARoundTrip() throws Exception {
        JsonAdapter<TimeShiftConfig> adapter = moshi.adapter(TimeShiftConfig.class);

        // DEFAULT is written and read back, so every field toJson writes must be readable by
        // fromJson.
        assertEquals(TimeShiftConfig.DEFAULT, adapter.fromJson(adapter.toJson(TimeShiftConfig.DEFAULT)));
    }

    @Test
    public void tuneConfigReadsDefaultsAndOverrides() throws Exception {
        JsonAdapter<TuneConfig> adapter = moshi.adapter(TuneConfig.class);

        // An empty object must equal a freshly built default builder.
        assertEquals(TuneConfig.createDefaultBuilder().build(), adapter.fromJson("{}"));
        TuneConfig config = adapter.fromJson("{\"timeoutSec\": 5}");
        assertEquals(5, config.getTimeoutSec());
        // Only timeoutSec is overridden, so warningSec keeps its default.
        assertEquals(TuneConfig.createDefaultBuilder().build().getWarningSec(), config.getWarningSec());
    }

    @Test(expected = JsonDataException.class)
    public void nullForARequiredTuneValueIsRejected() throws Exception {
        // A null for timeoutSec must be rejected rather than replaced by the default.
        moshi.adapter(TuneConfig.class).fromJson("{\"timeoutSec\": null}");
    }
}
