/*
 * Drives IptvTvInputService under Robolectric the way the TV app would. setUp starts a
 * MockWebServer and creates the service. insertChannel writes channel rows for this input to the
 * TV provider, and openSession and bind create a session and attach a proxy callback that records
 * every call in told and lastArgs. await and awaitRequest pump the main looper until a condition
 * holds or a request arrives. Most tests give every request one canned answer, tune a channel,
 * then check the request's path, headers or query and what the session told. TvSessionPlaybackTest
 * creates an instance and calls setUp, tearDown and these package-private helpers directly.
 */
package by.rennelor.iptv4atv.tvinput.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.tv.ITvInputSessionCallback;
import android.media.tv.TvContract;
import android.media.tv.TvInputManager;
import android.media.tv.TvInputService;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;

import analytics.Analytics;

import app.tvcontent.Catchup;
import app.tvcontent.DimensionsValue;
import app.tvcontent.PosterValue;
import app.tvcontent.StreamScheme;

import player.settings.PlayerSettings;
import prefs.store.CachedPreference;

import by.rennelor.iptv4atv.ui.context.ContextMenuActivity;
import by.rennelor.iptv4atv.ui.context.ContextMenuFragmentContainer;
import by.rennelor.soltedor.R;
import by.rennelor.soltedor.host.HostTestRunner;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The TV app tunes channels of the TV provider through the service's sessions; the
 * session requests the stream from a local server (with the channel's headers, through udpxy,
 * as catch-up for time-shift and recordings) and tells the TV app what it can show.
 */
@RunWith(HostTestRunner.class)
public class TvSessionTest {

    /**
     * Channel streams point at this server's URLs. Tests set its dispatcher, and
     * TvSessionPlaybackTest installs its own.
     */
    final MockWebServer server = new MockWebServer();
    /** What the session told the TV app: method names of ITvInputSessionCallback, with the reason. */
    final List<String> told = new CopyOnWriteArrayList<>();
    /** The arguments of the latest call of each method. */
    final Map<String, Object[]> lastArgs = new ConcurrentHashMap<>();
    /**
     * Built from the service's component name. Every inserted channel row and every session uses
     * it, so the service treats those channels as its own.
     */
    private String inputId;
    /**
     * Kept so tearDown can destroy the service, which also ends the sessions still open.
     */
    private ServiceController<IptvTvInputService> controller;
    /**
     * The created service instance; sessions and recording sessions are created on it directly.
     */
    private IptvTvInputService service;

    @Before
    public void setUp() throws Exception {
        // The server starts before any test builds a channel URL from it.
        server.start();
        inputId = TvContract.buildInputId(new ComponentName(
                RuntimeEnvironment.getApplication(), IptvTvInputService.class));
        // create() runs onCreate only; sessions are then taken straight from onCreateSession, with
        // no binding through the system.
        controller = Robolectric.buildService(IptvTvInputService.class).create();
        service = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        // The system stops the sessions still open when it destroys the service.
        controller.destroy();
        // The server goes down only after the service has been destroyed.
        server.shutdown();
    }

    /** A channel row as the installation writes it: the stream in the internal provider data. */
    Uri insertChannel(String url) {
        // A channel with no catch-up.
        return insertChannel(url, null);
    }

    private Uri insertChannel(String url, Catchup catchup) {
        // Only the stream URL and the catch-up are set; the other PosterValue fields stay null.
        return insertChannel(new PosterValue(url, null, null, catchup, null));
    }

    private Uri insertChannel(PosterValue stream) {
        ContentValues values = new ContentValues();
        values.put(TvContract.Channels.COLUMN_INPUT_ID, inputId);
        values.put(TvContract.Channels.COLUMN_TYPE, TvContract.Channels.TYPE_OTHER);
        // Every inserted channel gets display number "1" and name "One"; tests tell channels apart
        // by their row id.
        values.put(TvContract.Channels.COLUMN_DISPLAY_NUMBER, "1");
        values.put(TvContract.Channels.COLUMN_DISPLAY_NAME, "One");
        values.put(TvContract.Channels.COLUMN_VERSION_NUMBER, 1);
        // PosterValue writes its own columns, so the stream lands where the service reads it.
        stream.writeToValues(values);
        Uri row = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(TvContract.Channels.CONTENT_URI, values);
        // Returns a channel URI built from the new row's id, which is the form onTune and the
        // other checks take.
        return TvContract.buildChannelUri(ContentUris.parseId(row));
    }

    /** A session as the TV app has it: created by the service, bound to the app's callback. */
    TvInputService.Session openSession() {
        // The new session is bound as a TvInputService.Session, so initialize is looked up on that
        // class.
        return bind(service.onCreateSession(inputId), TvInputService.Session.class);
    }

    private <T> T bind(T session, Class<? super T> type) {
        // A dynamic proxy takes the place of the TV app's callback: every method call is recorded
        // and returns null.
        ITvInputSessionCallback callback = (ITvInputSessionCallback) Proxy.newProxyInstance(
                ITvInputSessionCallback.class.getClassLoader(), new Class<?>[] {ITvInputSessionCallback.class},
                (proxy, method, args) -> {
                    // Calls with no arguments store an empty array instead of null, so lastArgs
                    // never holds null for a method that was called.
                    lastArgs.put(method.getName(), args != null ? args : new Object[0]);
                    // Only calls with a single Integer, Uri or List argument get it appended. For
                    // example, onVideoUnavailable with reason r is recorded as "onVideoUnavailable
                    // r", while calls with other arguments record just the method name. Tests
                    // match these exact strings.
                    told.add(method.getName() + (args != null && args.length == 1
                            && (args[0] instanceof Integer || args[0] instanceof Uri || args[0] instanceof List) ? " " + args[0] : ""));
                    return null;
                });
        // initialize is called by reflection on the given class, in place of the framework binding
        // the session. This is how the same helper binds both Session and RecordingSession.
        ReflectionHelpers.callInstanceMethod(type, session, "initialize",
                ReflectionHelpers.ClassParameter.from(ITvInputSessionCallback.class, callback));
        return session;
    }

    private RecordedRequest awaitRequest() throws InterruptedException {
        // Waits up to 20 seconds of wall-clock time, then returns null; callers assert non-null
        // with their own message.
        long deadline = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < deadline) {
            // Each round idles the main looper for 10 ms of device time, so session work posted to
            // it runs while the test waits. takeRequest then waits at most 20 ms for the server.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            RecordedRequest request = server.takeRequest(20, TimeUnit.MILLISECONDS);
            if (request != null) {
                return request;
            }
        }
        // Returns only the first request; later ones stay queued for the next call.
        return null;
    }

    /**
     * Gives up silently after 20 seconds of wall-clock time; callers assert the condition again
     * afterward, so a timeout shows up as that assertion failing.
     */
    void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            // The sleep gives background threads, such as the player's loader and the server, real
            // time to progress, while each round moves the device clock on by only 10 ms.
            Thread.sleep(10);
        }
    }

    /** Every request gets the same answer. */
    private void answer(MockResponse response) {
        // Replaces any earlier dispatcher. Each request gets a clone, so the body is served afresh
        // every time.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return response.clone();
            }
        });
    }

    /** A live stream that answers and then sends a byte a second, so the player keeps loading. */
    private static MockResponse liveStream() {
        // The headers and the first part of the body go out at once, then one byte follows per
        // second, so the request stays open.
        return new MockResponse().setHeader("Content-Type", "video/mp2t").setBody("G".repeat(60))
                .throttleBody(1, 1, TimeUnit.SECONDS);
    }

    @Test
    public void tuneRequestsTheStreamAndTellsTheTvAppItIsTuning() throws Exception {
        answer(liveStream());
        Uri channel = insertChannel(server.url("/live/one.ts").toString());
        TvInputService.Session session = openSession();

        // onTune returns true once the tune is accepted; the stream request follows
        // asynchronously.
        assertTrue(session.onTune(channel));

        RecordedRequest request = awaitRequest();
        assertNotNull("the stream was not requested", request);
        assertEquals("/live/one.ts", request.getPath());
        // While loading, the session reports video unavailable with the tuning reason.
        assertTrue(told.toString(), told.contains("onVideoUnavailable " + TvInputManager.VIDEO_UNAVAILABLE_REASON_TUNING));
        assertTrue(told.toString(), told.contains("onContentAllowed"));
        session.onRelease();
    }

    @Test
    public void missingStreamTellsTheTvAppVideoIsUnavailableAndShowsTheError() throws Exception {
        // Every request, including the player's retries, gets a 404.
        answer(new MockResponse().setResponseCode(404));
        TvInputService.Session session = openSession();

        session.onTune(insertChannel(server.url("/live/gone.ts").toString()));

        assertNotNull("the stream was not requested", awaitRequest());
        // After the player's retries the session gives up on the stream.
        await(() -> told.contains("onVideoUnavailable " + TvInputManager.VIDEO_UNAVAILABLE_REASON_UNKNOWN));
        assertTrue(told.toString(), told.contains("onVideoUnavailable " + TvInputManager.VIDEO_UNAVAILABLE_REASON_UNKNOWN));
        // The error toast includes the HTTP status code.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("404"));
        session.onRelease();
    }

    /** Its video no decoder takes, so that group has no TV track; the TV app gets the others. */
    @Test
    public void aTrackGroupWithNoTvTrackLeavesTheOtherTracksToTheTvApp() throws Exception {
        // The same manifest answers every request. It has a video set whose codec the host has no
        // decoder for, and an English WebVTT text set.
        answer(new MockResponse().setBody("<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\""
                + " mediaPresentationDuration=\"PT10S\" minBufferTime=\"PT1S\"><Period>"
                + "<AdaptationSet mimeType=\"video/mp4\" codecs=\"dvhe.05.06\"><Representation id=\"v\""
                + " bandwidth=\"500000\" width=\"1280\" height=\"720\"><BaseURL>v.mp4</BaseURL>"
                + "<SegmentBase indexRange=\"0-99\"/></Representation></AdaptationSet>"
                + "<AdaptationSet mimeType=\"text/vtt\" lang=\"en\"><Representation id=\"t\" bandwidth=\"100\">"
                + "<BaseURL>t.vtt</BaseURL></Representation></AdaptationSet></Period></MPD>"));
        TvInputService.Session session = openSession();

        session.onTune(insertChannel(server.url("/live/v.mpd").toString()));

        // A recorded onTracksChanged with an empty list would read "onTracksChanged []", so this
        // matches only when at least one TvTrackInfo reached the TV app.
        await(() -> told.stream().anyMatch(call -> call.startsWith("onTracksChanged [android.media.tv.TvTrackInfo")));
        assertTrue(told.toString(), told.stream().anyMatch(call -> call.startsWith("onTracksChanged [android.media.tv.TvTrackInfo")));
        session.onRelease();
    }

    /** A ClearKey license that is neither a kid:key pair nor JSON fails the prepare. */
    @Test
    public void aClearKeyLicenseOfNoKnownFormShowsTheErrorOnce() throws Exception {
        TvInputService.Session session = openSession();

        // The license string "not-a-key" is neither a kid:key pair nor JSON.
        session.onTune(insertChannel(new PosterValue(server.url("/live/ck.mpd").toString(), null, null, null,
                new StreamScheme(2, "not-a-key"))));

        // Ten seconds of the device's time, a task at a time, so that a session that prepares
        // again at once is caught.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // The limit is in device time, which only moves forward as this loop advances it.
        long end = SystemClock.uptimeMillis() + 10_000;
        // The loop stops as soon as a second toast appears, so a session that keeps preparing
        // fails the count below without running the full ten seconds.
        while (SystemClock.uptimeMillis() < end && ShadowToast.shownToastCount() < 2) {
            // When the looper has nothing due, the device clock moves forward 100 ms so delayed
            // tasks, such as a later prepare, come due; otherwise one task runs at a time.
            if (main.isIdle()) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(100));
                Thread.sleep(10);
            } else {
                main.runOneTask();
            }
        }
        // Exactly one toast: the prepare fails once and is not repeated within the ten seconds.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(service.getString(R.string.err_internal_other_title), ShadowToast.getTextOfLatestToast());
        assertTrue(told.toString(), told.contains("onVideoUnavailable " + TvInputManager.VIDEO_UNAVAILABLE_REASON_UNKNOWN));
        session.onRelease();
    }

    @Test
    public void headersGivenAfterTheUrlAreSentWithTheRequest() throws Exception {
        answer(liveStream());
        TvInputService.Session session = openSession();

        // Headers follow the URL after "|", as name=value pairs joined by "&"; they are sent as
        // request headers and left out of the requested path.
        session.onTune(insertChannel(server.url("/live/h.ts") + "|User-Agent=Box/1.0&Referer=http://portal.test/"));

        RecordedRequest request = awaitRequest();
        assertNotNull("the stream was not requested", request);
        assertEquals("/live/h.ts", request.getPath());
        assertEquals("Box/1.0", request.getHeader("User-Agent"));
        assertEquals("http://portal.test/", request.getHeader("Referer"));
        session.onRelease();
    }

    @Test
    public void multicastGoesThroughTheUdpxyProxyOfTheSettings() throws Exception {
        answer(liveStream());
        // As the udpxy settings screen saves them.
        CachedPreference<PlayerSettings> settings = Analytics.instance.component.getPlayerSettingsStore().preference;
        // The udpxy proxy URI is the mock server itself, so the proxied request lands here.
        settings.set(settings.get().toBuilder().isUdpxyEnabled(true)
                .udproxyUri(Uri.parse("http://" + server.getHostName() + ":" + server.getPort())).build());
        TvInputService.Session session = openSession();

        session.onTune(insertChannel("udp://@239.1.2.3:1234"));

        RecordedRequest request = awaitRequest();
        assertNotNull("the proxy was not asked", request);
        assertEquals("/udp/239.1.2.3:1234", request.getPath());
        session.onRelease();
    }

    @Test
    public void tuningAChannelNoLongerInstalledShowsTheTuneError() throws Exception {
        TvInputService.Session session = openSession();

        // No channel row with id 999 was inserted.
        session.onTune(TvContract.buildChannelUri(999));

        await(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(1, ShadowToast.shownToastCount());
        // The tune error names the missing channel as "channel:999".
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(
                service.getString(R.string.err_tune_failed_desc, "channel:999")));
        // A channel that cannot be found makes no request to the server.
        assertEquals(0, server.getRequestCount());
        session.onRelease();
    }

    /** The TV app pauses live TV and seeks back; a catch-up channel plays from there. */
    @Test
    public void seekingBackInTimeShiftPlaysTheCatchupStreamFromThere() throws Exception {
        answer(liveStream());
        TvInputService.Session session = openSession();
        // Catch-up of type "shift" for 3 days: the stream itself with utc/lutc.
        session.onTune(insertChannel(server.url("/live/ts.ts").toString(), new DimensionsValue(2, 3, null)));
        // The first request is the live stream.
        assertEquals("/live/ts.ts", awaitRequest().getPath());
        await(() -> told.contains("onTimeShiftStatusChanged " + TvInputManager.TIME_SHIFT_STATUS_AVAILABLE));

        // The seek target is one hour before now, in milliseconds since the epoch.
        long from = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(1);
        session.onTimeShiftPause();
        // The seek comes after the pause, as the TV app does it.
        session.onTimeShiftSeekTo(from);

        RecordedRequest request = awaitRequest();
        assertNotNull("the catch-up stream was not requested", request);
        // encodedPath leaves out the query, so the catch-up request keeps the live stream's path
        // unchanged.
        assertEquals("/live/ts.ts", request.getRequestUrl().encodedPath());
        // "utc" carries the seek position in whole seconds: for example, from = 5_000_123 ms gives
        // "5000".
        assertEquals(String.valueOf(from / 1000), request.getRequestUrl().queryParameter("utc"));
        session.onRelease();
    }

    /**
     * The TV app's DVR records a catch-up channel in a recording session; the recording is
     * stored and plays in a session as the catch-up stream from the recording's start.
     */
    @Test
    public void aRecordingOfACatchupChannelPlaysThroughCatchupFromItsStart() throws Exception {
        answer(liveStream());
        Uri channel = insertChannel(server.url("/live/rec.ts").toString(), new DimensionsValue(2, 3, null));
        // The recording session is bound the same way as a playback session, through its own
        // class's initialize.
        TvInputService.RecordingSession recording =
                bind(service.onCreateRecordingSession(inputId), TvInputService.RecordingSession.class);
        recording.onTune(channel);
        // The recording session reports onTuned with the channel URI once it is tuned.
        await(() -> told.contains("onTuned " + channel));
        // The start is taken just before recording starts; the catch-up "utc" is compared against
        // it later.
        long start = System.currentTimeMillis();
        recording.onStartRecording(null);
        // Recording stops at once, so its length is close to zero.
        recording.onStopRecording();
        await(() -> told.stream().anyMatch(call -> call.startsWith("onRecordingStopped ")));
        // onRecordingStopped's argument is a Uri, so told holds it after the name; that URI is the
        // stored recorded programme.
        String stopped = told.stream().filter(call -> call.startsWith("onRecordingStopped ")).findFirst().orElse(null);
        assertNotNull("the recording was not stored: " + told, stopped);
        recording.onRelease();

        TvInputService.Session session = openSession();
        // The stored recording is played by passing its URI to onTimeShiftPlay.
        session.onTimeShiftPlay(Uri.parse(stopped.substring("onRecordingStopped ".length())));

        RecordedRequest request = awaitRequest();
        assertNotNull("the catch-up stream was not requested", request);
        assertEquals("/live/rec.ts", request.getRequestUrl().encodedPath());
        long utc = Long.parseLong(request.getRequestUrl().queryParameter("utc"));
        // "utc" may differ from the start, in seconds, by at most 1 to allow for rounding and
        // delay.
        assertTrue(utc + " for " + start, Math.abs(utc - start / 1000) <= 1);
        session.onRelease();
    }

    /** With auto-recordings on, watching a catch-up channel records its past programmes. */
    @Test
    public void watchingACatchupChannelPublishesItsAutoRecordingsForThisInput() throws Exception {
        answer(liveStream());
        // As the catch-up settings screen saves "the last channel".
        Analytics.instance.component.getAutoRecordingPrefs().autoRecording.set(1);
        Uri channel = insertChannel(server.url("/live/auto.ts").toString(), new DimensionsValue(2, 3, null));
        ContentValues program = new ContentValues();
        program.put(TvContract.Programs.COLUMN_CHANNEL_ID, ContentUris.parseId(channel));
        program.put(TvContract.Programs.COLUMN_TITLE, "News");
        long now = System.currentTimeMillis();
        // The programme started two hours ago and ended one hour ago, so it lasted 7_200_000 −
        // 3_600_000 = 3_600_000 ms and lies in the catch-up past.
        program.put(TvContract.Programs.COLUMN_START_TIME_UTC_MILLIS, now - 7_200_000);
        program.put(TvContract.Programs.COLUMN_END_TIME_UTC_MILLIS, now - 3_600_000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(TvContract.Programs.CONTENT_URI, program);
        TvInputService.Session session = openSession();

        session.onTune(channel);

        List<String> inputIds = new ArrayList<>();
        List<Long> durations = new ArrayList<>();
        // Rows are collected inside the condition. Passes that find no rows add nothing, so the
        // lists end up holding only the first pass that finds any.
        await(() -> {
            try (Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(
                    TvContract.RecordedPrograms.CONTENT_URI, new String[] {TvContract.RecordedPrograms.COLUMN_INPUT_ID,
                            TvContract.RecordedPrograms.COLUMN_RECORDING_DURATION_MILLIS}, null, null, null)) {
                while (rows.moveToNext()) {
                    inputIds.add(rows.getString(0));
                    durations.add(rows.getLong(1));
                }
            }
            return !inputIds.isEmpty();
        });
        // Exactly one recorded programme was published, and it belongs to this input.
        assertEquals(List.of(inputId), inputIds);
        // The recording lasts as long as its programme.
        assertEquals(List.of(3_600_000L), durations);
        session.onRelease();
    }

    /**
     * The in-player context menu pings the service and asks the session for the channel
     * it plays; its "open in other player" entry hands that stream, with its headers, to another
     * player.
     */
    @Test
    public void contextMenuSeesTheServiceRunningAndTheSessionsChannel() throws Exception {
        answer(liveStream());
        // The Referer is given after "|" in the URL, while the User-Agent "Box/1.0" is its own
        // PosterValue field.
        Uri channel = insertChannel(new PosterValue(server.url("/live/menu.ts") + "|Referer=http://portal.test/",
                "Box/1.0", null, null, null));
        TvInputService.Session session = openSession();
        session.onTune(channel);
        // The test waits for the stream request so the session is playing before the menu opens.
        assertNotNull(awaitRequest());

        // setup() runs the activity through its lifecycle, so its fragments exist.
        ContextMenuActivity activity = Robolectric.buildActivity(ContextMenuActivity.class).setup().get();
        // The menu fragment may sit inside another fragment, so find searches child fragment
        // managers too.
        ContextMenuFragmentContainer.ContextMenuFragment menu = find(activity.getSupportFragmentManager());
        assertNotNull("no context menu", menu);
        Preference status = menu.findPreference(activity.getString(R.string.prefs_context_menu_tis_status_key));
        // The channel id and the status summary are both filled asynchronously, after the menu
        // asks the service and the session.
        await(() -> menu.cachedChannelId != null && status.getSummary() != null);

        assertEquals(Long.valueOf(ContentUris.parseId(channel)), menu.cachedChannelId);
        assertEquals(activity.getString(R.string.iptv_context_troubleshoot_tis_alive_title), String.valueOf(status.getSummary()));

        menu.findPreference(activity.getString(R.string.prefs_context_menu_open_in_other_key)).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent other = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no other player started", other);
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        // The handed-over URL puts both headers after "|", URL-encoded, with Referer before
        // User-Agent.
        assertEquals(server.url("/live/menu.ts") + "|Referer=http%3A%2F%2Fportal.test%2F&User-Agent=Box%2F1.0",
                other.getDataString());
    }

    /**
     * Searches depth-first, through each fragment and then its children, returning the first menu
     * fragment found or null if there is none.
     */
    private static ContextMenuFragmentContainer.ContextMenuFragment find(FragmentManager fragments) {
        for (Fragment fragment : fragments.getFragments()) {
            if (fragment instanceof ContextMenuFragmentContainer.ContextMenuFragment) {
                return (ContextMenuFragmentContainer.ContextMenuFragment) fragment;
            }
            ContextMenuFragmentContainer.ContextMenuFragment inner = find(fragment.getChildFragmentManager());
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }
}
