/*
 * Runs the setup flow against a MockWebServer that serves playlists and a catalogue, waiting on
 * the main looper at each step. A playlist enters through an edited address, a file chosen in the
 * file picker, a VIEW intent routed through the setup gateway, or a catalogue entry. Each path
 * ends on the configure step, whose arguments carry the parsed overview and the playlist's
 * address. Further tests exclude groups, change the numbering, cover a missing address and an
 * empty playlist, and install a multicast playlist; addressStep, configureFromUrl and
 * configuredActions build the steps in order, and await and until do the waiting.
 */
package by.rennelor.iptv4atv.ui.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidedAction;

import analytics.Analytics;

import app.playlist.PlaylistOverviewBase;
import app.provider.GeneralProvider;
import app.sharedconfig.LocalSharedConfig;
import app.sharedconfig.SharedConfigManager;

import by.rennelor.filepicker.ui.FilePickerActivity;
import by.rennelor.soltedor.host.HostTestRunner;

import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.ImmutableSet;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import epg.EpgResource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * A playlist is chosen in setup (by address, from a file, from another app, from
 * the catalogue) and reaches the configure step, where groups and numbering are set and the
 * install button installs it.
 */
@RunWith(HostTestRunner.class)
public class AddPlaylistTest {

    /**
     * Three channels in two groups, and only the first has tvg-chno; the tests rely on three
     * channels, the group multiset News, News, Sport, and a first numbering shown as "5".
     */
    static final String M3U = "#EXTM3U\n"
            + "#EXTINF:-1 tvg-chno=\"5\" group-title=\"News\",One\nhttp://stream.example/1.m3u8\n"
            + "#EXTINF:-1 group-title=\"News\",Two\nhttp://stream.example/2.m3u8\n"
            + "#EXTINF:-1 group-title=\"Sport\",Three\nhttp://stream.example/3.m3u8\n";
    /**
     * Argument keys under which the configure step receives the parsed overview and the playlist's
     * address.
     */
    static final String OVERVIEW = "arg.playlist.configure.pl.overview";
    static final String PLAYLIST_URI = "arg.playlist.configure.pl.uri";
    /**
     * Kept as literals, so they must follow the configure step if its ids change.
     */
    static final long GROUPS_ACTION = 104; // PlaylistConfigureFragment.ACTION_GROUPS
    static final long NUMBERING_XXX1 = 1103; // CHNO_ACTION_BASE + ordering 3 (0001, 0002, ...)

    /**
     * A new server for each test, started in setUp and shut down in tearDown; it answers requests
     * with the enqueued responses in order.
     */
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void playlistFromUrlReachesConfigureWithChannelsAndGroups() throws Exception {
        PlaylistConfigureFragment configure = configureFromUrl(M3U);

        PlaylistOverviewBase overview = configure.requireArguments().getParcelable(OVERVIEW);
        assertEquals(3, overview.getChannelsCount());
        assertEquals(ImmutableMultiset.of("News", "News", "Sport"), overview.getGroups());
        // takeRequest returns the first recorded request, which shows the playlist was fetched
        // from the path that configureFromUrl entered.
        assertEquals("/list.m3u", server.takeRequest().getPath());
    }

    @Test
    public void playlistFromALocalFilePickedInTheEmbeddedPickerReachesConfigure() throws Exception {
        // The file sits in the app's external files dir and read permission is granted, so the
        // picker's answer can be opened as a local file.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "local.m3u");
        Files.write(file.toPath(), M3U.getBytes(StandardCharsets.UTF_8));
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        EditPlaylistUrlFragment edit = addressStep();
        FragmentActivity activity = edit.requireActivity();

        edit.onGuidedActionClicked(edit.findActionById(edit.resourceSelector.pickActionId));
        ShadowActivity.IntentForResult picker = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FilePickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The picker answers with a Uri of its file provider, whose root-path is named "root".
        Uri picked = Uri.parse("content://" + activity.getPackageName() + ".provider/root" + file.getAbsolutePath());
        Shadows.shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The canonical path is compared, and until polls because the address is set only after
        // the result has been handled.
        String fileUri = Uri.fromFile(file.getCanonicalFile()).toString();
        until(() -> fileUri.equals(edit.resourceSelector.url));
        edit.onGuidedActionClicked(edit.findButtonActionById(GuidedAction.ACTION_ID_CONTINUE));

        PlaylistConfigureFragment configure = await(activity, PlaylistConfigureFragment.class, null);
        assertEquals(3, ((PlaylistOverviewBase) configure.requireArguments().getParcelable(OVERVIEW)).getChannelsCount());
        assertEquals(fileUri, configure.requireArguments().getString(PLAYLIST_URI));
    }

    @Test
    public void playlistHandedInByAnotherAppOpensTheAddressStepWithIt() throws Exception {
        // The VIEW intent is limited to this app's package and resolved, to check that the
        // manifest routes such playlists to the gateway.
        Uri uri = Uri.parse(server.url("/shared.m3u").toString());
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "audio/x-mpegurl")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(SetupGatewayActivity.class.getName(), target.activityInfo.name);
        // The gateway waits for a fetched config, which the app has fetched before (the main menu
        // does on start); on this fresh install nothing has yet.
        Analytics.remoteConfig().fetch();
        SetupGatewayActivity gateway = Robolectric.buildActivity(SetupGatewayActivity.class, view).setup().get();

        // A one-element array lets the lambda store the intent it found.
        Intent[] setup = new Intent[1];
        until(() -> (setup[0] = Shadows.shadowOf(gateway).getNextStartedActivity()) != null);
        assertEquals(SetupActivity.class.getName(), setup[0].getComponent().getClassName());
        // Robolectric only records the gateway's started intent, so the setup activity is built
        // from it by hand.
        FragmentActivity activity = Robolectric.buildActivity(SetupActivity.class, setup[0]).setup().get();

        EditPlaylistUrlFragment edit = await(activity, EditPlaylistUrlFragment.class, null);
        // The address step opens already holding the handed-in address, both in its selector and
        // in the shown action.
        assertEquals(uri.toString(), edit.resourceSelector.url);
        assertEquals(uri.toString(), edit.findActionById(edit.resourceSelector.urlActionId).getDescription().toString());
    }

    @Test
    public void catalogueEntryFromTheConfiguredCatalogueReachesConfigureWithItsGuides() throws Exception {
        // First response: a catalogue with one group holding one list. The list's guide entries
        // update the playlist's own guide with a 60-minute time zone correction and add a second
        // guide.
        server.enqueue(new MockResponse().setBody("{\"name\": \"Local\", \"next\": [{\"name\": \"Group\", \"next\": [{"
                + "\"name\": \"Test list\", \"playlist\": \"" + server.url("/cat.m3u") + "\", \"epg\": ["
                + "{\"action\": \"update\", \"settings\": {\"timeZoneCorrectionMin\": 60}},"
                + "{\"action\": \"add\", \"url\": \"" + server.url("/added.xml") + "\"}]}]}]}"));
        // Second response: the playlist, whose header gains url-tvg pointing at its own guide.
        server.enqueue(new MockResponse().setBody(M3U.replace("#EXTM3U", "#EXTM3U url-tvg=\"" + server.url("/own.xml") + "\"")));
        // Set before the setup activity is built, so the catalogue address comes from the server.
        setConfig("cfg_catalogue_url", server.url("/catalogue.json").toString());
        FragmentActivity activity = Robolectric.buildActivity(SetupActivity.class, new Intent()).setup().get();

        SetupLandingFragment landing = await(activity, SetupLandingFragment.class, null);
        GuidedAction catalogueAction = landing.findActionById(SetupLandingFragment.CATALOGUE_ID);
        // The catalogue action can start disabled, so it is awaited until enabled before it is
        // clicked.
        until(catalogueAction::isEnabled);
        landing.onGuidedActionClicked(catalogueAction);
        CatalogueFragment root = await(activity, CatalogueFragment.class, null);
        assertEquals("Group", root.getActions().get(0).getTitle().toString());
        root.onGuidedActionClicked(root.getActions().get(0));
        // Passing root as previous makes await wait for the next catalogue level instead of
        // returning the root again.
        CatalogueFragment group = await(activity, CatalogueFragment.class, root);
        assertEquals("Test list", group.getActions().get(0).getTitle().toString());
        group.onGuidedActionClicked(group.getActions().get(0));

        PlaylistConfigureFragment configure = await(activity, PlaylistConfigureFragment.class, null);
        assertEquals(server.url("/cat.m3u").toString(), configure.requireArguments().getString(PLAYLIST_URI));
        // The playlist's own guide gets the update's settings; the added guide follows it.
        List<EpgResource<Uri>> epgs = configure.epgResources;
        assertEquals(2, epgs.size());
        assertEquals(server.url("/own.xml").toString(), epgs.get(0).getResource().toString());
        assertEquals(60, epgs.get(0).getSettings().getTimeZoneCorrectionMinValue());
        assertEquals(server.url("/added.xml").toString(), epgs.get(1).getResource().toString());
        // Requests are taken in the order they arrived: the catalogue first, then the playlist.
        assertEquals("/catalogue.json", server.takeRequest().getPath());
        assertEquals("/cat.m3u", server.takeRequest().getPath());
    }

    @Test
    public void groupsExcludedAndNumberingChosenOnTheConfigureStep() throws Exception {
        PlaylistConfigureFragment configure = configuredActions(configureFromUrl(M3U));
        FragmentActivity activity = configure.requireActivity();

        configure.onGuidedActionClicked(configure.findActionById(GROUPS_ACTION));
        PlaylistGroupsFragment groups = await(activity, PlaylistGroupsFragment.class, null);
        // Excluding both groups and then including News again should leave only Sport excluded, so
        // toggling in each direction is covered.
        toggleExclusion(groups, "Sport", true);
        toggleExclusion(groups, "News", true);
        toggleExclusion(groups, "News", false);
        groups.onGuidedActionClicked(groups.findButtonActionById(GuidedAction.ACTION_ID_OK));
        // OK closes the groups step and returns to the same configure instance, whose settings now
        // carry the exclusion.
        assertEquals(configure, await(activity, PlaylistConfigureFragment.class, null));
        assertEquals(ImmutableSet.of("Sport"), configure.playlistSettings.getExcludeGroups());

        // A playlist with tvg-chno starts with its own numbers; then four-digit numbers from 1.
        assertEquals(8, configure.playlistSettings.getChannelsNumbersOrdering());
        assertEquals("5", numberingAction(configure).getDescription().toString());
        configure.onSubGuidedActionClicked(numberingAction(configure).getSubActions().stream()
                .filter(a -> a.getId() == NUMBERING_XXX1).findFirst().get());
        assertEquals(3, configure.playlistSettings.getChannelsNumbersOrdering());
        // The three channels are numbered with four digits starting from 1.
        assertEquals("0001, 0002, 0003", numberingAction(configure).getDescription().toString());
        // Changing the numbering must leave the group exclusion untouched.
        assertEquals(ImmutableSet.of("Sport"), configure.playlistSettings.getExcludeGroups());
    }

    @Test
    public void continueWithoutAnAddressAsksForOneAndStays() throws Exception {
        EditPlaylistUrlFragment edit = addressStep();

        // No address was entered, so continue shows a toast and fetches nothing.
        edit.onGuidedActionClicked(edit.findButtonActionById(GuidedAction.ACTION_ID_CONTINUE));
        ShadowLooper.idleMainLooper();

        assertEquals("Enter an address first.", ShadowToast.getTextOfLatestToast());
        assertEquals(edit, await(edit.requireActivity(), EditPlaylistUrlFragment.class, null));
        // The server saw no request at all.
        assertEquals(0, server.getRequestCount());
    }

    /** The code checks for no channels at install (InstallErrorMapper); up to there it shows the count. */
    @Test
    public void playlistWithoutChannelsReachesConfigureShowingNone() throws Exception {
        // A header alone gives zero channels; the configure step still opens and shows that count.
        PlaylistConfigureFragment configure = configuredActions(configureFromUrl("#EXTM3U\n"));

        assertEquals("Channels in the playlist: 0", configure.getGuidanceStylist().getDescriptionView().getText().toString());
        // With no groups there is no groups action.
        assertNull(configure.findActionById(GROUPS_ACTION));
    }

    /** A multicast playlist, installed from the configure step, gets the udpxy note on its summary. */
    @Test
    public void installedMulticastPlaylistShowsTheUdpxyNoteOnItsSummary() throws Exception {
        String multicast = "#EXTM3U\n#EXTINF:-1,One\nudp://@239.0.0.1:1234\n";
        PlaylistConfigureFragment configure = configuredActions(configureFromUrl(multicast));
        // The install fetches the playlist again, so a second response is queued.
        server.enqueue(new MockResponse().setBody(multicast));

        // The summary's actions as it is created, before the billing state (which rebuilds them) is known.
        List<Long> created = new ArrayList<>();
        // Registered recursively and before the click, so the callback sees the summary fragment's
        // actions as soon as it is created.
        configure.requireActivity().getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                new FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
                        if (f instanceof PlaylistInstallationSummaryFragment) {
                            ((GuidedStepSupportFragment) f).getActions().forEach(a -> created.add(a.getId()));
                        }
                    }
                }, true);
        configure.onGuidedActionClicked(configure.findButtonActionById(PlaylistConfigureFragment.ACTION_INSTALL));
        await(configure.requireActivity(), PlaylistInstallationSummaryFragment.class, null);

        // The list of created ids goes into the failure message.
        assertTrue(created.toString(), created.contains(PlaylistInstallationSummaryFragment.ACTION_ID_UDPXY_NOTE));
    }

    private static void toggleExclusion(PlaylistGroupsFragment groups, String group, boolean exclude) {
        // A group's row id is GROUP_ITEM_ID_BASE plus the group's index in groupNames, so the
        // group at index 1 has the base plus 1; the row's first sub-action is its exclude switch.
        GuidedAction toggle = groups.findActionById(PlaylistGroupsFragment.GROUP_ITEM_ID_BASE
                + groups.groupNames.indexOf(group)).getSubActions().get(0);
        // The checked state is set before the handler runs, as a user's toggle would set it.
        toggle.setChecked(exclude);
        groups.onSubGuidedActionClicked(toggle);
    }

    private static GuidedAction numberingAction(PlaylistConfigureFragment configure) {
        // Rows without sub-actions give null and are skipped; the numbering row is the one holding
        // the NUMBERING_XXX1 sub-action.
        return configure.getActions().stream().filter(a -> a.getSubActions() != null
                && a.getSubActions().stream().anyMatch(s -> s.getId() == NUMBERING_XXX1)).findFirst().get();
    }

    /** Setup's landing, then "Enter a playlist address". */
    private static EditPlaylistUrlFragment addressStep() throws Exception {
        // An empty intent opens setup at its landing step.
        FragmentActivity activity = Robolectric.buildActivity(SetupActivity.class, new Intent()).setup().get();
        SetupLandingFragment landing = await(activity, SetupLandingFragment.class, null);
        landing.onGuidedActionClicked(landing.findActionById(SetupLandingFragment.CUSTOM_URL_ID));
        return await(activity, EditPlaylistUrlFragment.class, null);
    }

    /** The address step with the served playlist's address, then its configure step. */
    private PlaylistConfigureFragment configureFromUrl(String playlist) throws Exception {
        server.enqueue(new MockResponse().setBody(playlist));
        EditPlaylistUrlFragment edit = addressStep();
        GuidedAction urlAction = edit.findActionById(edit.resourceSelector.urlActionId);
        // The address is set as the description and passed through the edit callback, as typing it
        // would do.
        urlAction.setDescription(server.url("/list.m3u").toString());
        edit.onGuidedActionEditedAndProceed(urlAction);
        edit.onGuidedActionClicked(edit.findButtonActionById(GuidedAction.ACTION_ID_CONTINUE));
        return await(edit.requireActivity(), PlaylistConfigureFragment.class, null);
    }

    /** The configure step builds its entries once the installed channels' types are known. */
    private static PlaylistConfigureFragment configuredActions(PlaylistConfigureFragment configure) throws Exception {
        // The install button stays disabled until the entries are built, so it is awaited; the
        // fragment is returned unchanged for chaining.
        until(configure.findButtonActionById(PlaylistConfigureFragment.ACTION_INSTALL)::isEnabled);
        return configure;
    }

    /** Sets one remote config value over the app's defaults (the stand-in serves defaults only). */
    public static void setConfig(String key, Object value) {
        // Called first so the app's config has set its defaults; setDefaultsAsync below replaces
        // them with this full copy plus one key.
        Analytics.remoteConfig(); // the app's config sets its defaults first
        // A separately built config manager supplies the local default values, which are copied
        // into a mutable map so one key can be overridden.
        SharedConfigManager fresh = (SharedConfigManager) new GeneralProvider(RuntimeEnvironment::getApplication, 4).get();
        Map<String, Object> defaults = new HashMap<>(((LocalSharedConfig) fresh.current).values);
        defaults.put(key, value);
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(defaults);
    }

    /**
     * Polls every 20 ms for up to 20 seconds and returns silently on timeout, so callers rely on
     * later assertions or on await's check to fail.
     */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** Waits for a step of the type other than previous to be the current one. */
    private static <T extends GuidedStepSupportFragment> T await(FragmentActivity activity, Class<T> type, Object previous)
            throws InterruptedException {
        // Both conditions are checked again after until, because until also returns on timeout;
        // previous lets a caller wait for a new instance of the same type.
        until(() -> current(activity) != previous && type.isInstance(current(activity)));
        if (!type.isInstance(current(activity)) || current(activity) == previous) {
            throw new AssertionError("No " + type.getSimpleName() + " shown; current: " + current(activity));
        }
        return type.cast(current(activity));
    }

    private static GuidedStepSupportFragment current(FragmentActivity activity) {
        return GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(activity.getSupportFragmentManager());
    }
}
