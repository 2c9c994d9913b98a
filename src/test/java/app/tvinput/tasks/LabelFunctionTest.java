/*
 * Calls LabelFunction on PlayerTrackInfo built from formats with less detail each time, every
 * track marked as handled.
 */
package app.tvinput.tasks;

import static org.junit.Assert.assertEquals;

import app.playback.PlayerTrackInfo;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;

import org.junit.Test;
import org.junit.runner.RunWith;
import by.rennelor.soltedor.host.HostTestRunner;

/**
 * Track labels in the track lists: the label, else the language, else "und", with the sample MIME
 * type when known.
 */
@RunWith(HostTestRunner.class)
public class LabelFunctionTest {

    /**
     * The constructor argument 7 plays no visible part in these assertions.
     */
    private final LabelFunction labels = new LabelFunction(7);

    private String label(Format format) {
        return labels.apply(new PlayerTrackInfo(format, C.FORMAT_HANDLED));
    }

    @Test
    public void labelThenLanguageThenUnknown() {
        // When both are set the label beats the language; a known MIME type follows in
        // parentheses.
        assertEquals("Director (audio/mp4a-latm)", label(new Format.Builder()
                .setLabel("Director").setLanguage("en").setSampleMimeType("audio/mp4a-latm").build()));
        assertEquals("en (audio/ac3)", label(new Format.Builder()
                .setLanguage("en").setSampleMimeType("audio/ac3").build()));
        // With no label, language or MIME type the result is plain "und", with no parentheses.
        assertEquals("und", label(new Format.Builder().build()));
    }
}
