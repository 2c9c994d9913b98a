/*
 * Starts DeepLinkRequestPreviewsBrowsableActivity with a type extra and reads the app's channels
 * back from the TV provider. On the first request it must create one preview channel and start the
 * browsable request for it. After the channel is marked browsable, a second request, with the type
 * in upper case, must find that same row and ask nothing.
 */
package by.rennelor.iptv4atv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.tv.TvContract;
import com.google.common.collect.ImmutableList;
import java.util.ArrayList;
import java.util.List;
import by.rennelor.soltedor.host.HostTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * A home-screen preview row made browsable: the deep link's activity finds or creates the app's
 * preview channel of the asked category and, while it is not browsable, asks the system TV app to
 * make it so.
 */
@RunWith(HostTestRunner.class)
public class PreviewsBrowsableTest {

    /**
     * The helper builds the deep-link intent with "type" and drives the activity until it
     * finishes.
     */
    private static DeepLinkRequestPreviewsBrowsableActivity request(String type) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeepLinkRequestPreviewsBrowsableActivity.class)
                .putExtra("is_deep_link_flag", true).putExtra("type", type);
        ActivityController<DeepLinkRequestPreviewsBrowsableActivity> controller =
                Robolectric.buildActivity(DeepLinkRequestPreviewsBrowsableActivity.class, intent).setup();
        DeepLinkRequestPreviewsBrowsableActivity activity = controller.get();
        // The loop idles the main looper every 10 ms until the activity is finishing or 10 seconds
        // pass; it returns either way, so a timeout shows up as a failed isFinishing check.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return activity;
    }

    /** The app's channels: "id type browsable name". */
    private static List<String> channels() {
        List<String> rows = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(TvContract.Channels.CONTENT_URI,
                new String[] {TvContract.Channels._ID, TvContract.Channels.COLUMN_TYPE, TvContract.Channels.COLUMN_BROWSABLE,
                        TvContract.Channels.COLUMN_DISPLAY_NAME}, null, null, null)) {
            while (c.moveToNext()) {
                // Columns are read by index in projection order: id, type, browsable as an int,
                // then display name.
                rows.add(c.getLong(0) + " " + c.getString(1) + " " + c.getInt(2) + " " + c.getString(3));
            }
        }
        return rows;
    }

    @Test
    public void previewChannelIsCreatedAndRequestedBrowsableUntilItIs() throws Exception {
        DeepLinkRequestPreviewsBrowsableActivity first = request("recent");
        assertTrue(first.isFinishing());
        // The request is started for a result, so it is read with getNextStartedActivityForResult.
        ShadowActivity.IntentForResult asked = shadowOf(first).getNextStartedActivityForResult();
        assertEquals(TvContract.ACTION_REQUEST_CHANNEL_BROWSABLE, asked.intent.getAction());
        // The request code must be exactly 10123.
        assertEquals(10123, asked.requestCode);
        // Exactly one row exists: id 1, TYPE_PREVIEW, not browsable, named "Recent channels".
        assertEquals(ImmutableList.of("1 TYPE_PREVIEW 0 Recent channels"), channels());
        // The request must name the row just created, id 1.
        assertEquals(1L, asked.intent.getLongExtra(TvContract.EXTRA_CHANNEL_ID, -1L));

        // The user agreed: the TV app made the channel browsable. The same channel is found and
        // nothing more is asked.
        ContentValues browsable = new ContentValues();
        browsable.put(TvContract.Channels.COLUMN_BROWSABLE, 1);
        // Setting browsable to 1 directly stands for the TV app's answer to the request.
        RuntimeEnvironment.getApplication().getContentResolver().update(TvContract.buildChannelUri(1L), browsable, null, null);
        // "RECENT" differs only in case from the first request, yet it must find the same channel.
        DeepLinkRequestPreviewsBrowsableActivity second = request("RECENT");
        assertTrue(second.isFinishing());
        // With the channel already browsable, no new request is started.
        assertNull(shadowOf(second).getNextStartedActivityForResult());
        // Still only row 1, now browsable, so no second channel was created.
        assertEquals(ImmutableList.of("1 TYPE_PREVIEW 1 Recent channels"), channels());
    }
}
