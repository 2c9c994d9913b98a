/*
 * Checks three things: how VolumeToastFactory picks a presentation from PRESENTATIONS for a volume
 * between 0 and 1, which volume changes VolumeDropFilter lets through, and what the toasts built
 * by CustomVolumeToast and InfoToast contain. The filter keeps the last volume it saw, so the
 * order of its calls is part of each expectation. The toasts are built with the Robolectric
 * application as context.
 */
package app.debugview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import android.widget.Toast;

import by.rennelor.soltedor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import by.rennelor.soltedor.host.HostTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The toasts: which presentation a volume gets, which volume changes show a toast, and what the
 * built toasts carry.
 */
@RunWith(HostTestRunner.class)
public class ToastFactoriesTest {

    /**
     * These constants take the first four entries by position, so reordering PRESENTATIONS changes
     * the level each assertion expects.
     */
    private static final VolumeToastFactory.VolumeLevel MUTED = VolumeToastFactory.PRESENTATIONS.get(0);
    private static final VolumeToastFactory.VolumeLevel LOW = VolumeToastFactory.PRESENTATIONS.get(1);
    private static final VolumeToastFactory.VolumeLevel CHANGED = VolumeToastFactory.PRESENTATIONS.get(2);
    private static final VolumeToastFactory.VolumeLevel NORMAL = VolumeToastFactory.PRESENTATIONS.get(3);

    @Test
    public void eachVolumeGetsTheFirstLevelItFitsUnder() {
        // The boundaries are traced by example: 0 gives muted, 0.01 and 0.3 give low, 0.5 gives
        // changed, and 0.71 and 1 give normal.
        assertSame(MUTED, VolumeToastFactory.selectPresentation(0f));
        assertSame(LOW, VolumeToastFactory.selectPresentation(0.01f));
        assertSame(LOW, VolumeToastFactory.selectPresentation(0.3f));
        assertSame(CHANGED, VolumeToastFactory.selectPresentation(0.5f));
        assertSame(NORMAL, VolumeToastFactory.selectPresentation(0.71f));
        assertSame(NORMAL, VolumeToastFactory.selectPresentation(1f));
    }

    @Test
    public void volumesOutsideZeroToOneAreRejected() {
        assertThrows(IllegalArgumentException.class, () -> VolumeToastFactory.selectPresentation(-0.1f));
        assertThrows(IllegalArgumentException.class, () -> VolumeToastFactory.selectPresentation(1.1f));
        // NaN is rejected like a value outside the range.
        assertThrows(IllegalArgumentException.class, () -> VolumeToastFactory.selectPresentation(Float.NaN));
    }

    @Test
    public void fullVolumePassesOnlyRightAfterALowerOne() {
        VolumeDropFilter filter = new VolumeDropFilter();

        // Full volume as the first value has no lower volume before it, so it is filtered out.
        assertFalse(filter.test(1f));
        assertTrue(filter.test(0.5f));
        assertTrue(filter.test(0.2f));
        // 1 passes because the value just before it was 0.2; the next 1 follows a 1 and is held
        // back.
        assertTrue(filter.test(1f));
        assertFalse(filter.test(1f));
    }

    @Test
    public void customToastShowsThePercentInTheLevelsColorForTheLevelsTime() {
        // 0.25 lies between 0.01 and 0.3 and so gets the LOW level, which supplies the text colour
        // and the toast duration; the title shows it as 25%.
        Toast toast = new VolumeToastFactory.CustomVolumeToast().createToast(RuntimeEnvironment.getApplication(), 0.25f);

        TextView title = toast.getView().findViewById(R.id.title);
        assertEquals("25%", title.getText().toString());
        assertEquals(RuntimeEnvironment.getApplication().getColor(LOW.colorRes), title.getCurrentTextColor());
        assertEquals(LOW.duration, toast.getDuration());
    }

    @Test
    public void infoToastCarriesTheText() {
        Toast toast = new ToastFactory.InfoToast().makeToast(RuntimeEnvironment.getApplication(), "Recorded");

        assertEquals("Recorded", ((TextView) toast.getView().findViewById(R.id.text)).getText().toString());
        // The info toast is shown for the long duration.
        assertEquals(Toast.LENGTH_LONG, toast.getDuration());
    }
}
