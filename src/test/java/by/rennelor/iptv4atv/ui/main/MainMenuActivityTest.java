/*
 * Checks the main menu's guided step: its title and the ids of its clickable actions in order, and
 * where its help actions lead. FAQ and what's-new open the tagged web dialog with their addresses,
 * and the licences action starts a viewer for an HTML asset. The FAQ deep link shows the same
 * dialog from the web activity and finishes it, and the live channels action points to the store
 * when the TV app is absent. Each test builds a fresh activity through open(), which keeps it in
 * the activity field for later lookups.
 */
package by.rennelor.iptv4atv.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidedAction;

import by.rennelor.iptv4atv.ui.web.WebActivity;
import by.rennelor.soltedor.R;
import by.rennelor.soltedor.host.HostTestRunner;
import by.rennelor.ui.WebDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * The launcher's main menu with its actions; the help pages open in the web
 * dialog (also from the deep link); Live Channels, not installed here, opens its store page.
 */
@RunWith(HostTestRunner.class)
public class MainMenuActivityTest {

    /**
     * Set by open(); the tests use it for strings, for the fragment manager and for reading
     * started intents.
     */
    private MainMenuActivity activity;

    /**
     * setup() runs create, start and resume, so the first guided step is already attached when it
     * is looked up.
     */
    private MainMenuFragment open() {
        activity = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        return (MainMenuFragment) GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(
                activity.getSupportFragmentManager());
    }

    @Test
    public void menuShowsItsActions() {
        MainMenuFragment menu = open();

        assertEquals(activity.getString(R.string.iptv_main_landing_title),
                menu.getGuidanceStylist().getTitleView().getText().toString());
        List<Long> ids = new ArrayList<>();
        for (GuidedAction action : menu.getActions()) {
            // Info-only rows are text, not choices, so they are left out; the list then holds only
            // the clickable ids, in display order.
            if (!action.infoOnly()) {
                ids.add(action.getId());
            }
        }
        // Nine clickable actions are expected, with ids running from 101 to 109 without gaps.
        assertEquals(Arrays.asList(101L, 102L, 103L, 104L, 105L, 106L, 107L, 108L, 109L), ids);

    }

    @Test
    public void helpPagesOpenInTheWebDialog() {
        MainMenuFragment menu = open();

        menu.onGuidedActionClicked(menu.findActionById(MainMenuFragment.ACTION_FAQ));
        assertEquals("https://app.example/faq/", shownPage(activity.getSupportFragmentManager()));

        menu.onGuidedActionClicked(menu.findActionById(MainMenuFragment.ACTION_WHATS_NEW));
        assertEquals("https://app.example/changelog/en/0.5.4.0", shownPage(activity.getSupportFragmentManager()));

        menu.onGuidedActionClicked(menu.findActionById(MainMenuFragment.ACTION_OPEN_SOURCE));
        // The licences open as a started activity rather than in the dialog, so the intent is
        // taken from the shadow's queue of started activities.
        Intent licences = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("content://by.rennelor.soltedor.assetsprovider/licenses.html"), licences.getData());
        assertEquals("text/html", licences.getType());

        // The web activity is built on its own with the deep link action and flag, so its page is
        // read from its own fragment manager.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, new Intent(activity, WebActivity.class)
                .setAction("deep_link_faq").putExtra("is_deep_link_flag", true)).setup().get();
        assertEquals("https://app.example/faq/", shownPage(web.getSupportFragmentManager()));
        // Once the dialog is up, isFinishing being true shows the web activity has asked to
        // finish.
        assertTrue(web.isFinishing());
    }

    @Test
    public void liveChannelsWithoutTheTvAppOpensItsStorePage() {
        MainMenuFragment menu = open();
        GuidedAction liveChannels = menu.findActionById(MainMenuFragment.ACTION_LIVE_CHANNELS);
        assertEquals(activity.getString(R.string.iptv_main_live_channels_in_play_store_title,
                activity.getString(R.string.iptv_live_channels_name)), liveChannels.getTitle().toString());

        menu.onGuidedActionClicked(liveChannels);

        // The TV app is not installed on the Robolectric device, so the click starts a plain VIEW
        // intent for the store page.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.tv"), started.getData());
    }

    /**
     * Commits the pending dialog transaction and reads the address the dialog was given. It then
     * dismisses the dialog and idles again, so the next call finds only the next dialog under the
     * same tag.
     */
    private static String shownPage(FragmentManager fragments) {
        ShadowLooper.idleMainLooper();
        WebDialogFragment page = (WebDialogFragment) fragments.findFragmentByTag("web_page");
        assertNotNull(page);
        assertTrue(page.getDialog().isShowing());
        String url = page.requireArguments().getString("arg.webdialog.url");
        page.dismiss();
        ShadowLooper.idleMainLooper();
        return url;
    }
}
