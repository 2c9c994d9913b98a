/*
 * Checks that every trim level maps to its platform integer and back, that fromLevel refuses
 * integers belonging to no level, and that two platform constants map to the expected levels.
 */
package app.memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ComponentCallbacks2;

import org.junit.Test;
import org.junit.runner.RunWith;
import by.rennelor.soltedor.host.HostTestRunner;

@RunWith(HostTestRunner.class)
public class TrimLevelTest {

    @Test
    public void platformLevelsMapBothWays() {
        for (TrimLevel level : TrimLevel.values()) {
            // Value to fromLevel must return the same constant, so two levels sharing one integer
            // would fail here.
            assertEquals(level, TrimLevel.fromLevel(level.value));
        }
        assertEquals(TrimLevel.RUNNING_CRITICAL,
                TrimLevel.fromLevel(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL));
        assertEquals(TrimLevel.COMPLETE, TrimLevel.fromLevel(ComponentCallbacks2.TRIM_MEMORY_COMPLETE));
    }

    @Test
    public void unknownLevelIsRejected() {
        // 0 is the "unknown" that MemoryStats shows without asking fromLevel.
        for (int value : new int[]{0, 7, 100}) {
            try {
                TrimLevel.fromLevel(value);
                fail("expected IllegalArgumentException for " + value);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
