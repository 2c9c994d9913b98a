/*
 * Two Robolectric tests follow setup from one activity to the next. Each activity is built and
 * run, and the shadow records the intent it would start. That intent is then used to build the
 * next activity. Work that the activities post to the main looper is run by settle. settle polls a
 * condition until it holds or fifteen seconds pass.
 */
package by.rennelor.iptv4atv.ui.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidedAction;

import by.rennelor.iptv4atv.ui.main.MainMenuActivity;
import by.rennelor.iptv4atv.ui.main.MainMenuFragment;

import by.rennelor.iptv4atv.ui.setup.configs.AbstractSetupConfig;
import by.rennelor.iptv4atv.ui.setup.configs.SetupConfig;
import by.rennelor.soltedor.host.HostTestRunner;

import com.google.common.collect.ImmutableSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * Channels in the main menu, once setup is known to be available, opens the
 * setup gateway, which decides how setup starts. With no TV input known to the system it starts
 * the app's own setup activity, which opens on its first step; when the config
 * forces Live Channels and no TV app is installed, it asks for Live Channels, whose action opens the
 * store page.
 */
@RunWith(HostTestRunner.class)
public class SetupStartTest {

    @Test
    public void channelsFromTheMenuStartTheOwnSetupActivityWithoutAKnownTvInput() {
        // setup() runs the menu activity through create, start and resume, so its guided step
        // fragment is already attached when it is looked up.
        MainMenuActivity menuActivity = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        GuidedStepSupportFragment menu = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(
                menuActivity.getSupportFragmentManager());
        GuidedAction channels = menu.findActionById(MainMenuFragment.ACTION_CHANNELS);
        // The action is only clicked once it reports enabled, which needs the main looper to run
        // the menu's posted work; settle idles it until then.
        settle(channels::isEnabled);
        menu.onGuidedActionClicked(channels);
        // Robolectric does not launch the gateway; the shadow only records the intent, and the
        // test builds the gateway from that same intent so any extras the menu set reach it.
        Intent gatewayIntent = shadowOf(menuActivity).getNextStartedActivity();
        assertEquals(SetupGatewayActivity.class.getName(), gatewayIntent.getComponent().getClassName());

        SetupGatewayActivity gateway = Robolectric.buildActivity(SetupGatewayActivity.class, gatewayIntent).setup().get();
        // The gateway's choice shows up as the next intent it tried to start, recorded the same
        // way as the menu's.
        Intent started = shadowOf(gateway).getNextStartedActivity();
        assertEquals(SetupActivity.class.getName(), started.getComponent().getClassName());

        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class, started).setup().get();
        // The first step follows the Android TV check and the config fetch.
        settle(() -> GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(setup.getSupportFragmentManager()) != null);
        // A current step with no actions would mean the setup screen came up empty, so the step
        // must offer at least one.
        assertFalse(GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(setup.getSupportFragmentManager())
                .getActions().isEmpty());
    }

    @Test
    public void forcedLiveChannelsWithoutATvAppAsksForIt() {
        // The config is set field by field through the builder, so this test does not depend on
        // any fetched value.
        AbstractSetupConfig.Builder config = new AbstractSetupConfig.Builder();
        config.requireInputsSelector = SetupConfig.Requirements.ALWAYS;
        config.forceLiveChannelsTvApp = SetupConfig.LiveChannelsForceReason.NOT_PREINSTALLED;
        config.tvAppsIgnore = ImmutableSet.of();
        config.initBits = 1;
        // The availability and config go in as an extra under the key the gateway reads, with the
        // availability flag set to true.
        Intent intent = new Intent().putExtra("by.rennelor.soltedor.setup_availability",
                new ParcelableSetupAvailability(true, config.build()));

        SetupGatewayActivity gateway = Robolectric.buildActivity(SetupGatewayActivity.class, intent).setup().get();
        // Idling once runs the gateway's posted work, so the required step is attached before it
        // is looked up.
        ShadowLooper.idleMainLooper();

        // The cast fails with ClassCastException if the gateway shows any other step.
        TvAppRequiredFragment required = (TvAppRequiredFragment) GuidedStepSupportFragment
                .getCurrentGuidedStepSupportFragment(gateway.getSupportFragmentManager());
        assertEquals(SetupConfig.LiveChannelsForceReason.NOT_PREINSTALLED, required.reason);
        assertEquals(2, required.getActions().size());
        required.onGuidedActionClicked(required.findActionById(TvAppRequiredFragment.ACTION_LIVE_CHANNELS));

        Intent store = shadowOf(gateway).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Clicking the Live Channels action starts a view intent on this store page rather than
        // another activity of the app.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.tv"), store.getData());
    }

    /**
     * Checks the condition before each wait, so a condition that already holds returns at once.
     * Otherwise each pass runs all tasks posted to the main looper and yields so background
     * threads can move. The test fails with "timed out" once fifteen seconds of wall-clock time
     * pass without the condition holding.
     */
    private static void settle(java.util.function.BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
    }
}
