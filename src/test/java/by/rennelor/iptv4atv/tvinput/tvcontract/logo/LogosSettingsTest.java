/*
 * Checks LogosSettings three ways: reading JSON with absent and unknown keys, rejecting null for a
 * flag, and a Parcel round trip where each flag must come back in its own place.
 */
package by.rennelor.iptv4atv.tvinput.tvcontract.logo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.Moshi;

import org.junit.Test;
import org.junit.runner.RunWith;
import by.rennelor.soltedor.host.HostTestRunner;

/**
 * The logo choices made on the logos screen are stored as JSON with the installed
 * playlist and passed between screens in a parcel.
 */
@RunWith(HostTestRunner.class)
public class LogosSettingsTest {

    /**
     * No adapters or factories are added, unlike the config tests.
     */
    private final Moshi moshi = new Moshi.Builder().build();

    @Test
    public void storedChoicesLandInTheirFieldsAndAbsentOnesKeepTheDefaults() throws Exception {
        assertEquals(LogosSettings.DEFAULTS_FROM_BUILDER, moshi.adapter(LogosSettings.class).fromJson("{}"));

        // The JSON key channelsLogoPreferEpg is read through the accessor preferEpgLogo; "other"
        // must be skipped.
        LogosSettings settings = moshi.adapter(LogosSettings.class)
                .fromJson("{\"channelsLogoPreferEpg\": true, \"useChannelsLogoForPrograms\": false, \"other\": 1}");

        // installChannelsLogo is absent, so it keeps DEFAULT_INSTALL_CHANNELS_LOGO.
        assertEquals(LogosSettings.DEFAULT_INSTALL_CHANNELS_LOGO, settings.installChannelsLogo());
        assertTrue(settings.preferEpgLogo());
        assertFalse(settings.useChannelsLogoForPrograms());
        // The parsed settings must survive a write and read through the same adapter.
        assertEquals(settings, moshi.adapter(LogosSettings.class).fromJson(moshi.adapter(LogosSettings.class).toJson(settings)));
    }

    @Test
    public void nullForAChoiceIsRejected() {
        assertThrows(JsonDataException.class,
                () -> moshi.adapter(LogosSettings.class).fromJson("{\"installChannelsLogo\": null}"));
    }

    @Test
    public void eachChoiceSurvivesTheParcelInItsPlace() {
        // Each case sets exactly one flag, so flags written or read in a different order would
        // move the true value and fail.
        boolean[][] cases = {{true, false, false}, {false, true, false}, {false, false, true}};
        for (boolean[] flags : cases) {
            LogosSettingsValue.Builder builder = LogosSettings.builder();
            builder.installChannelsLogo = flags[0];
            builder.channelsLogoPreferEpg = flags[1];
            builder.useChannelsLogoForPrograms = flags[2];
            LogosSettings settings = builder.build();

            Parcel parcel = Parcel.obtain();
            parcel.writeParcelable(settings, 0);
            // Writing leaves the position at the end, so it is reset to 0 before reading.
            parcel.setDataPosition(0);
            LogosSettings read = parcel.readParcelable(LogosSettings.class.getClassLoader());
            // The values are already read into read, so the parcel can be returned to its pool
            // here.
            parcel.recycle();

            assertEquals(flags[0], read.installChannelsLogo());
            assertEquals(flags[1], read.preferEpgLogo());
            assertEquals(flags[2], read.useChannelsLogoForPrograms());
        }
    }
}
