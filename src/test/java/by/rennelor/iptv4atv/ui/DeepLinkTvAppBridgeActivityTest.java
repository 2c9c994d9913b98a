/*
 * Starts DeepLinkTvAppBridgeActivity under Robolectric with the extras of a channel deep link. By
 * default it starts an ACTION_VIEW for the channel's TV provider URI and finishes. With activity
 * checking on, no activity can resolve that intent, so it stays open and shows
 * TvAppRequiredFragment in the content view.
 */
package by.rennelor.iptv4atv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import by.rennelor.iptv4atv.ui.setup.TvAppRequiredFragment;
import by.rennelor.soltedor.host.HostTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * A channel's deep link, as the dispatcher hands it on, opens the channel in the TV app
 * (content://android.media.tv/channel/{id}); without a TV app the screen asks for one.
 */
@RunWith(HostTestRunner.class)
public class DeepLinkTvAppBridgeActivityTest {

    /**
     * The same id goes into both the deep_link_uri path and the "id" extra.
     */
    private static Intent channelLink(String id) {
        return new Intent(RuntimeEnvironment.getApplication(), DeepLinkTvAppBridgeActivity.class)
                .putExtra("is_deep_link_flag", true)
                .putExtra("deep_link_uri", "soltedor://navigate/tv/channel/" + id)
                .putExtra("kind", "channel")
                .putExtra("id", id);
    }

    @Test
    public void channelLinkOpensTheChannelInTheTvApp() {
        DeepLinkTvAppBridgeActivity activity =
                Robolectric.buildActivity(DeepLinkTvAppBridgeActivity.class, channelLink("7")).create().get();

        // The next started activity is the intent the bridge launched during create().
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("content://android.media.tv/channel/7"), started.getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutATvAppTheScreenAsksForOne() {
        // With checkActivities on, Robolectric fails a start whose intent no installed activity
        // resolves.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        DeepLinkTvAppBridgeActivity activity =
                Robolectric.buildActivity(DeepLinkTvAppBridgeActivity.class, channelLink("7")).setup().get();
        // Idling the main looper runs posted work such as pending fragment transactions before the
        // checks.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertFalse(activity.isFinishing());
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The failure message is String.valueOf(shown), so a wrong or null fragment is named in
        // the report.
        assertTrue(String.valueOf(shown), shown instanceof TvAppRequiredFragment);
    }
}
