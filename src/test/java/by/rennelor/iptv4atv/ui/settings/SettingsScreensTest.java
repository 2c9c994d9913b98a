/*
 * Walks the settings pages through the main menu's guided steps and checks that each one opens
 * with actions. It then chooses the last buffer size on the network page and checks that a freshly
 * built PlayerSettingsStore and the app component's store both hold it, and finally restores the
 * defaults from the landing page. click() acts on the current step, idles the looper and returns
 * the new current step, and back() pops one step off the back stack immediately.
 */
package by.rennelor.iptv4atv.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidedAction;

import analytics.Analytics;

import app.settings.PlayerSettingsStore;

import by.rennelor.iptv4atv.ui.main.MainMenuActivity;
import by.rennelor.iptv4atv.ui.main.MainMenuFragment;
import by.rennelor.soltedor.R;
import by.rennelor.soltedor.host.HostTestRunner;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import player.settings.PlayerSettings;

/**
 * The settings pages open from the main menu with their actions; a buffer size chosen
 * on the network page is stored where the player reads its settings, and "Restore defaults" brings
 * the player's settings back to the defaults.
 */
@RunWith(HostTestRunner.class)
public class SettingsScreensTest {

    /**
     * JUnit makes a new instance for each test, so each test starts from its own freshly built
     * main menu.
     */
    private final MainMenuActivity activity = Robolectric.buildActivity(MainMenuActivity.class).setup().get();

    @Test
    public void everySettingsPageOpensWithItsActions() {
        assertTrue(click(MainMenuFragment.ACTION_SETTINGS) instanceof SettingsLandingFragment);
        assertTrue(click(SettingsLandingFragment.playbackId) instanceof SettingsPlaybackFragment);
        assertTrue(click(SettingsPlaybackFragment.NETWORK_ACTION_ID) instanceof SettingsNetworkFragment);
        assertTrue(click(SettingsNetworkFragment.UDPXY_ACTION_ID) instanceof SettingsUdpxyFragment);
        // Each back() pops one page, so this returns from the udpxy page to the network page.
        back();
        assertTrue(click(SettingsNetworkFragment.USER_AGENT_ACTION_ID) instanceof SettingsUserAgentFragment);
        back();
        // Two pops here leave the user agent page and then the network page, so the expert action
        // is looked up on the playback page.
        back();
        assertTrue(click(SettingsPlaybackFragment.EXPERT_ACTION_ID) instanceof SettingsExpertFragment);
        back();
        // Two more pops return to the settings landing for its remaining pages.
        back();
        assertTrue(click(SettingsLandingFragment.uiId) instanceof SettingsUiFragment);
        back();
        assertTrue(click(SettingsLandingFragment.catchupId) instanceof SettingsCatchupFragment);
    }

    @Test
    public void chosenBufferSizeReachesThePlayerAndRestoreDefaultsUndoesIt() {
        // A builder with nothing set gives the defaults that the end of the test compares with.
        PlayerSettings defaults = PlayerSettings.builder().build();
        click(MainMenuFragment.ACTION_SETTINGS);
        click(SettingsLandingFragment.playbackId);
        GuidedStepSupportFragment network = click(SettingsPlaybackFragment.NETWORK_ACTION_ID);
        List<GuidedAction> sizes = network.findActionById(SettingsNetworkFragment.BUFFER_SIZE_ACTION_ID).getSubActions();
        // The buffer sub-actions line up index by index with this resource array, so choosing the
        // last sub-action should store bufferMs[last].
        int[] bufferMs = activity.getResources().getIntArray(R.array.playback_buffer_ms);
        int last = sizes.size() - 1;

        assertTrue(network.onSubGuidedActionClicked(sizes.get(last)));

        // A new store reads what was persisted, and comparing it with the component's store shows
        // the player's copy sees the same value.
        PlayerSettings stored = new PlayerSettingsStore(activity).preference.get();
        assertEquals(bufferMs[last], stored.getBufferMs());
        // Guards that the last size is not already the default, so the restore later has something
        // to undo.
        assertNotEquals(defaults, stored);
        assertEquals(stored, Analytics.instance.component.getPlayerSettingsStore().preference.get());

        back();
        back();
        GuidedStepSupportFragment landing = current();
        // Restore defaults is the first sub-action of the landing's last action.
        GuidedAction restore = landing.getActions().get(landing.getActions().size() - 1).getSubActions().get(0);
        assertTrue(landing.onSubGuidedActionClicked(restore));
        // Restoring ends with the activity finishing, and the loop waits for that before the
        // stored settings are read.
        settle(activity::isFinishing);

        assertEquals(defaults, new PlayerSettingsStore(activity).preference.get());
        assertEquals(defaults, Analytics.instance.component.getPlayerSettingsStore().preference.get());
    }

    /**
     * Fails if the next step has no actions; this is how each page is checked to open with its
     * actions.
     */
    private GuidedStepSupportFragment click(long id) {
        GuidedStepSupportFragment step = current();
        step.onGuidedActionClicked(step.findActionById(id));
        ShadowLooper.idleMainLooper();
        GuidedStepSupportFragment next = current();
        assertFalse(next.getActions().isEmpty());
        return next;
    }

    private GuidedStepSupportFragment current() {
        return GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(activity.getSupportFragmentManager());
    }

    private void back() {
        // An immediate pop lets the next current() see the previous page without idling the
        // looper.
        activity.getSupportFragmentManager().popBackStackImmediate();
    }

    private static void settle(java.util.function.BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
    }
}
