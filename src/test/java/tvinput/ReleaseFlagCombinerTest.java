package tvinput;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.settings.DebugPrefs;

import org.junit.Test;

/**
 * The debug "can record" override: forced modes win over the remote flag, AUTO keeps it.
 */
public class ReleaseFlagCombinerTest {

    private final ReleaseFlagCombiner combiner = new ReleaseFlagCombiner(0);

    @Test
    public void forcedModesOverrideTheConfigAndAutoKeepsIt() {
        assertTrue(combiner.apply(false, DebugPrefs.CanRecordMode.FORCE_ENABLE));
        assertFalse(combiner.apply(true, DebugPrefs.CanRecordMode.FORCE_DISABLE));
        assertTrue(combiner.apply(true, DebugPrefs.CanRecordMode.AUTO));
        assertFalse(combiner.apply(false, DebugPrefs.CanRecordMode.AUTO));
    }
}
