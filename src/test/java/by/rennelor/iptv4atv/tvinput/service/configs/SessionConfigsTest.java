/*
 * Parses each session config class from JSON with one shared Moshi instance and checks each
 * accessor. Keys the JSON sets must take their values, and keys it leaves out must equal the
 * class's default constant or default builder. The two tests that touch PreviewsConfig first
 * initialize FirebaseApp on the Robolectric application. The last test expects a JsonDataException
 * when a switch is given null. No other state passes between tests.
 */
package by.rennelor.iptv4atv.tvinput.service.configs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.json.PrimitiveAdapterFactory;
import app.json.StandardAdapters;

import by.rennelor.mem.ThrottleProps;

import com.google.common.collect.ImmutableMap;
import com.google.firebase.FirebaseApp;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.Moshi;

import org.junit.Test;
import org.junit.runner.RunWith;
import by.rennelor.soltedor.host.HostTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The TV session's remote configs (cfg_tis_epg_info_publisher, cfg_notifications,
 * cfg_previews, cfg_tis_programs_table and the catch-up part of cfg_tis_timeshift): each key a
 * remote value sets lands in its own field, and every key it leaves out keeps the local default.
 */
@RunWith(HostTestRunner.class)
public class SessionConfigsTest {

    /**
     * Moshi asks factories in the order they were added, so StandardAdapters is consulted before
     * either PrimitiveAdapterFactory; TimeShiftConfigTest builds the same chain.
     */
    private final Moshi moshi = new Moshi.Builder()
            .add(StandardAdapters.INSTANCE)
            .add(new PrimitiveAdapterFactory(0))
            .add(new PrimitiveAdapterFactory(2))
            .build();

    @Test
    public void catchupValuesLandInTheirOwnFields() throws Exception {
        // Six keys are set here, and roundStartPos and keepWatchedRecordingsAutoThreshold are left
        // out, so the last two checks confirm that absent keys fall back to their constants.
        CatchupConfig config = moshi.adapter(CatchupConfig.class).fromJson("{\"enabled\": false, \"daysIfMissing\": 3,"
                + " \"recording\": false, \"recordingAuto\": true, \"debounceRecordingAutoMs\": 250,"
                + " \"recordingAutoPrefDefault\": 2}");

        assertFalse(config.enabled());
        assertEquals(3, config.daysIfMissing());
        assertFalse(config.recording());
        assertTrue(config.recordingAuto());
        // The expected value is written as 250L so it is compared as a long.
        assertEquals(250L, config.debounceRecordingAutoMs());
        assertEquals(2, config.recordingAutoPrefDefault());
        assertEquals(CatchupConfig.DEFAULT_ROUND_START_POS, config.roundStartPos());
        assertEquals(CatchupConfig.DEFAULT_KEEP_WATCHED_THRESHOLD, config.keepWatchedRecordingsAutoThreshold());
    }

    @Test
    public void epgPublisherDefaultsToProgramsOnlyAndTakesEitherSwitch() throws Exception {
        // An empty object gives the defaults: channels off and programs on.
        EpgInfoPublisherConfig defaults = moshi.adapter(EpgInfoPublisherConfig.class).fromJson("{}");
        assertFalse(defaults.enabledForChannels());
        assertTrue(defaults.enabledForPrograms());
        assertEquals(EpgInfoPublisherConfig.DEFAULT_IDLE_AFTER_TUNE_DELAY, defaults.idleAfterTuneDelay());

        // Both switches are flipped from their defaults, so a field read from the other key would
        // fail one of the two checks.
        EpgInfoPublisherConfig config = moshi.adapter(EpgInfoPublisherConfig.class)
                .fromJson("{\"enabledForChannels\": true, \"enabledForPrograms\": false}");
        assertTrue(config.enabledForChannels());
        assertFalse(config.enabledForPrograms());
    }

    @Test
    public void notificationModeIsReadByName() throws Exception {
        // The mode is matched by the enum constant's name; with the key absent,
        // defaultPresentationMode is kept.
        assertEquals(NotificationsConfig.defaultPresentationMode,
                moshi.adapter(NotificationsConfig.class).fromJson("{}").getPresentationMode());
        assertEquals(NotificationsConfig.PresentationMode.FORCE_PLAIN_TOASTS, moshi.adapter(NotificationsConfig.class)
                .fromJson("{\"presentationMode\": \"FORCE_PLAIN_TOASTS\"}").getPresentationMode());
    }

    @Test
    public void recentPreviewsValuesLandInTheirOwnFields() throws Exception {
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        // The default builder supplies the expected values for the keys the JSON below leaves out.
        AutoValueRecent defaults = PreviewsConfig.Recent.createDefaultBuilder().build();

        // The cast reaches the getters of the concrete type. Only three keys inside "recent" are
        // given, so isEnabled being true comes from its default.
        AutoValueRecent recent = (AutoValueRecent) moshi.adapter(PreviewsConfig.class)
                .fromJson("{\"recent\": {\"useProgramInfo\": true, \"maxPreviews\": 3, \"addLocked\": true}}")
                .getRecent();

        assertTrue(recent.isEnabled());
        assertTrue(recent.getUseProgramInfo());
        assertEquals(3, recent.getMaxPreviews());
        assertTrue(recent.isAddLocked());
        // The watch threshold and sticky flag are absent from the JSON and must match the default
        // builder.
        assertEquals(defaults.getWatchThreshold(), recent.getWatchThreshold());
        assertEquals(defaults.getSticky(), recent.getSticky());
    }

    @Test
    public void programsTableValuesLandInTheirOwnFields() throws Exception {
        // Only memoryTrimLevels.complete is given inside trimMemory.
        ProgramsTableConfig config = moshi.adapter(ProgramsTableConfig.class).fromJson("{\"maxChannels\": 16,"
                + " \"keepChannelsOnTrim\": 4,"
                + " \"trimMemory\": {\"memoryTrimLevels\": {\"complete\": {\"throttleMs\": 1000}}}}");

        assertEquals(16, config.getMaxChannels());
        assertEquals(4, config.getKeepChannelsOnTrim());
        assertEquals(ImmutableMap.of("complete", new ThrottleProps(1000)), config.getTrimMemory().getMemoryTrimLevels());
        // Once trimMemory is present, its absent configurationChanges stays null rather than
        // taking a default; the next test shows that an absent trimMemory keeps the whole default
        // object.
        assertNull(config.getTrimMemory().getConfigurationChanges());
        assertEquals(ProgramsTableConfig.defaultLookupOffsetFrom, config.getLookupOffsetFrom());
        assertEquals(ProgramsTableConfig.defaultLookupOffsetTo, config.getLookupOffsetTo());
    }

    @Test
    public void programsTableKeepsTheDefaultTrimThrottling() throws Exception {
        // With trimMemory left out, the parsed object must equal trimMemoryConfig as a whole.
        assertEquals(ProgramsTableConfig.trimMemoryConfig,
                moshi.adapter(ProgramsTableConfig.class).fromJson("{\"maxChannels\": 16}").getTrimMemory());
    }

    @Test(expected = JsonDataException.class)
    public void nullForAPreviewsSwitchIsRejected() throws Exception {
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        // A null boolean switch must raise an error rather than fall back to its default.
        moshi.adapter(PreviewsConfig.class).fromJson("{\"recent\": {\"enabled\": null}}");
    }
}
