/*
 * Parses JSON objects with EpgSection2.parseSection and checks the EpgSection it returns: the
 * guide uri, the action code and the settings. Settings that lack some keys report themselves as
 * incomplete until withDefaults fills in the missing keys and keeps the given ones.
 */
package app.epg2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import epg.EpgSettingsBase;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import by.rennelor.soltedor.host.HostTestRunner;

/**
 * The EPG section of a catalogue entry: its guide URL, what to do with it and the settings it
 * brings; what it leaves out is filled with the EPG defaults.
 */
@RunWith(HostTestRunner.class)
public class EpgSectionTest {

    @Test
    public void sectionWithPartialSettingsGetsTheDefaultsForTheRest() throws JSONException {
        // The unknown keys "other" and "extra" are ignored rather than rejected.
        EpgSection section = EpgSection2.parseSection(new JSONObject("{\"url\": \"http://epg.example/guide.zip\","
                + " \"action\": \"add\", \"settings\": {\"timeZoneCorrectionMin\": -60, \"jtvEncoding\": \"koi8-r\","
                + " \"loadLogo\": false, \"other\": 1}, \"extra\": true}"));

        assertEquals(Uri.parse("http://epg.example/guide.zip"), section.getUri());
        // The action "add" is stored as code 1.
        assertEquals(1, section.getAction());
        EpgSettingsBase settings = section.getSettings();
        assertTrue(settings.isIncomplete());
        // No archive encoding is given, so none is present until withDefaults supplies cp866.
        assertFalse(settings.hasArchiveEncodingValue());

        // Given values survive the defaults: -60, koi8-r and loadLogo false stay, while
        // loadCategoriesAsGenres comes out true.
        EpgSettingsBase complete = settings.withDefaults();
        assertFalse(complete.isIncomplete());
        assertEquals(-60, complete.requireTimeZoneCorrectionMinValue());
        assertEquals("koi8-r", complete.requireJtvEncodingValue());
        assertEquals("cp866", complete.requireArchiveEncodingValue());
        assertFalse(complete.isLoadLogo());
        assertTrue(complete.isLoadCategoriesAsGenres());
    }

    @Test
    public void actionsAndMissingParts() throws JSONException {
        // The action "remove" is stored as code 2.
        assertEquals(2, EpgSection2.parseSection(new JSONObject("{\"action\": \"remove\"}")).getAction());
        // No action, or an unknown one, means update.
        EpgSection bare = EpgSection2.parseSection(new JSONObject("{\"action\": \"merge\"}"));
        assertEquals(0, bare.getAction());
        assertNull(bare.getUri());
        assertNull(bare.getSettings());
        // Sections compare by content, so an unknown action and an empty object give equal
        // sections.
        assertEquals(bare, EpgSection2.parseSection(new JSONObject("{}")));

        // A value of the wrong type for a boolean setting throws JSONException instead of falling
        // back to the default.
        assertThrows(JSONException.class,
                () -> EpgSection2.parseSection(new JSONObject("{\"settings\": {\"loadLogo\": \"sometimes\"}}")));
    }
}
