package app.setup;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import by.rennelor.soltedor.host.HostTestRunner;

/**
 * The setup activity keeps who started it (the TV input service or the app) and whether it
 * is the first setup; both travel in a parcel with the input id.
 */
@RunWith(HostTestRunner.class)
public class TvInputSetupParcelTest {

    @Test
    public void inputIdAndBothFlagsSurviveTheParcelInTheirPlaces() {
        for (boolean fromService : new boolean[]{true, false}) {
            TvInputSetupIdParcel setup = new TvInputSetupIdParcel("by.rennelor.soltedor/.Input", fromService, !fromService);

            Parcel parcel = Parcel.obtain();
            parcel.writeParcelable(setup, 0);
            parcel.setDataPosition(0);
            TvInputSetup read = parcel.readParcelable(TvInputSetup.class.getClassLoader());
            parcel.recycle();

            assertEquals(setup, read);
            assertEquals("by.rennelor.soltedor/.Input", read.getInputId());
            assertEquals(fromService, read.isFromTvInputService());
            assertEquals(!fromService, read.isInitialSetup());
        }
    }
}
