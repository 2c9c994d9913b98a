/*
 * Builds a heap summary from a Debug.MemoryInfo with distinct figures and checks where each one
 * lands: dalvik private dirty becomes the Java heap, native private dirty becomes the native heap,
 * and the three PSS figures are summed. The system figure is passed through, and every result is
 * returned as a decimal string.
 */
package app.memory;

import static org.junit.Assert.assertEquals;

import android.os.Debug;

import org.junit.Test;
import org.junit.runner.RunWith;
import by.rennelor.soltedor.host.HostTestRunner;

/**
 * The memory report sent on a trim carries the process's heap breakdown, each figure in
 * its own field.
 */
@RunWith(HostTestRunner.class)
public class HeapSummaryTest {

    @Test
    public void eachFigureOfTheBreakdownLandsInItsOwnField() {
        Debug.MemoryInfo info = new Debug.MemoryInfo();
        info.dalvikPrivateDirty = 1000;
        info.nativePrivateDirty = 2000;
        info.dalvikPss = 3000;
        info.nativePss = 4000;
        info.otherPss = 500;

        MemoryStats.HeapSummary summary = MemoryStats.HeapSummary.fromMemoryInfo(info);

        assertEquals("1000", summary.getJavaHeap());
        assertEquals("2000", summary.getNativeHeap());
        // Total PSS is 3000 + 4000 + 500 = 7500. The private-dirty figures are not part of it.
        assertEquals("7500", summary.getTotalPss());
        assertEquals(info.getMemoryStat("summary.system"), summary.getSystem());
    }
}
