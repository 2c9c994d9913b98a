package by.rennelor.iptv4atv.tvinput.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.SurfaceTexture;
import android.media.tv.TvContract;
import android.media.tv.TvInputManager;
import android.media.tv.TvInputService;
import android.media.tv.TvTrackInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.Surface;

import analytics.Analytics;

import app.sharedconfig.SharedConfig2;

import by.rennelor.iptv4atv.tvinput.service.configs.EpgInfoPublisherConfig;
import by.rennelor.iptv4atv.tvinput.service.configs.PreviewsConfig;
import by.rennelor.iptv4atv.ui.setup.AddPlaylistTest;
import by.rennelor.soltedor.host.HostTestRunner;

import com.google.android.exoplayer2.util.Util;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * Played tracks: the TV app tunes a live HLS channel of H.264 video and AAC
 * audio in TS segments, served locally, which the host's decoders play while the host's clock
 * runs.
 */
@RunWith(HostTestRunner.class)
public class TvSessionPlaybackTest {

    /** A segment's length: 8 frames of video and 16 of audio (1024 samples at 8 kHz each). */
    private static final long SEGMENT_MS = 2048;

    private final TvSessionTest tv = new TvSessionTest();

    @Rule
    public final TestName test = new TestName();

    @Before
    public void setUp() throws Exception {
        if (test.getMethodName().startsWith("inMemoryTimeShift")) {
            // Fetched before the TV input service starts, as on every start after the first fetch.
            AddPlaylistTest.setConfig("cfg_tis_timeshift", "{\"inMemory\": {\"enabled\": true}, \"recording\": {\"enabled\": false}}");
            Analytics.remoteConfig().fetch();
            tv.await(() -> Analytics.remoteConfig().getState().getValue() == SharedConfig2.State.STATE_UPDATED);
        }
        tv.setUp();
        // A live playlist: a window of eight segments that moves on with the host's clock.
        tv.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                long live = SystemClock.elapsedRealtime() / SEGMENT_MS;
                if (path.endsWith(".m3u8")) {
                    StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:3\n#EXT-X-MEDIA-SEQUENCE:" + live + "\n");
                    for (long n = live; n < live + 8; n++) {
                        playlist.append("#EXTINF:2.048,\n").append(n).append(".ts\n");
                    }
                    return new MockResponse().setHeader("Content-Type", "application/vnd.apple.mpegurl").setBody(playlist.toString());
                }
                long n = Long.parseLong(path.substring(path.lastIndexOf('/') + 1, path.length() - 3));
                return new MockResponse().setHeader("Content-Type", "video/mp2t").setBody(new Buffer().write(segment(n)));
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        tv.tearDown();
    }

    /**
     * Tuning selects the video and audio tracks, and once the tune has settled the played
     * video size and audio languages are written to the programme on now.
     */
    @Test
    public void tuningSelectsTheTracksAndPublishesThemForTheProgrammeOnNow() throws Exception {
        Uri channel = tv.insertChannel(tv.server.url("/live/one/index.m3u8").toString());
        ContentValues values = new ContentValues();
        values.put(TvContract.Programs.COLUMN_CHANNEL_ID, ContentUris.parseId(channel));
        values.put(TvContract.Programs.COLUMN_TITLE, "News");
        values.put(TvContract.Programs.COLUMN_START_TIME_UTC_MILLIS, System.currentTimeMillis() - 600_000);
        values.put(TvContract.Programs.COLUMN_END_TIME_UTC_MILLIS, System.currentTimeMillis() + 3_000_000);
        Uri programme = RuntimeEnvironment.getApplication().getContentResolver().insert(TvContract.Programs.CONTENT_URI, values);

        TvInputService.Session session = tune(channel);

        tv.await(() -> tv.told.contains("onVideoAvailable"));
        assertTrue(tv.told.toString(), tv.told.contains("onVideoAvailable"));
        Set<Integer> types = new HashSet<>();
        for (Object track : (List<?>) tv.lastArgs.get("onTracksChanged")[0]) {
            types.add(((TvTrackInfo) track).getType());
        }
        assertTrue(types.toString(), types.containsAll(Arrays.asList(TvTrackInfo.TYPE_VIDEO, TvTrackInfo.TYPE_AUDIO)));
        play(EpgInfoPublisherConfig.DEFAULT_IDLE_AFTER_TUNE_DELAY.getMillis());
        tv.await(() -> !read(programme, TvContract.Programs.COLUMN_VIDEO_HEIGHT).isEmpty());
        assertEquals(Arrays.asList("1280"), read(programme, TvContract.Programs.COLUMN_VIDEO_WIDTH));
        assertEquals(Arrays.asList("720"), read(programme, TvContract.Programs.COLUMN_VIDEO_HEIGHT));
        assertEquals(Arrays.asList("und"), read(programme, TvContract.Programs.COLUMN_AUDIO_LANGUAGE));
        session.onRelease();
    }

    /**
     * With the in-memory time-shift switched on (and recording off) by the config held when
     * the service starts, the TV app pauses live TV and seeks back within the buffer; positions are
     * times since the epoch.
     */
    @Test
    public void inMemoryTimeShiftPausesAndSeeksBackWithinTheBuffer() throws Exception {
        TvInputService.Session session = tune(tv.insertChannel(tv.server.url("/live/one/index.m3u8").toString()));
        tv.await(() -> tv.told.contains("onTimeShiftStatusChanged " + TvInputManager.TIME_SHIFT_STATUS_AVAILABLE));
        play(6_000);

        long live = session.onTimeShiftGetCurrentPosition();
        assertTrue(live + " at " + System.currentTimeMillis(), Math.abs(System.currentTimeMillis() - live) < 20_000);
        session.onTimeShiftPause();
        play(3_000);
        long paused = session.onTimeShiftGetCurrentPosition();
        session.onTimeShiftSeekTo(paused - 3_000);
        play(1_000);

        assertEquals(paused - 3_000, session.onTimeShiftGetCurrentPosition());
        session.onRelease();
    }

    /**
     * Each channel watched past the recent previews' watch threshold joins the Recent
     * channels row of the home screen.
     */
    @Test
    public void channelsWatchedPastTheThresholdJoinTheRecentChannelsRow() throws Exception {
        Uri one = tv.insertChannel(tv.server.url("/live/one/index.m3u8").toString());
        Uri two = tv.insertChannel(tv.server.url("/live/two/index.m3u8").toString());
        String recent = "soltedor://navigate/tv/channel/";

        long threshold = PreviewsConfig.Recent.defaultWatchThreshold.getMillis();

        TvInputService.Session session = tune(one);
        play(threshold);
        tv.await(() -> read(TvContract.PreviewPrograms.CONTENT_URI, TvContract.PreviewPrograms.COLUMN_INTENT_URI)
                .contains(recent + ContentUris.parseId(one)));
        session.onTune(two);
        play(threshold);
        tv.await(() -> read(TvContract.PreviewPrograms.CONTENT_URI, TvContract.PreviewPrograms.COLUMN_INTENT_URI)
                .contains(recent + ContentUris.parseId(two)));

        assertEquals(Arrays.asList(recent + ContentUris.parseId(one), recent + ContentUris.parseId(two)),
                read(TvContract.PreviewPrograms.CONTENT_URI, TvContract.PreviewPrograms.COLUMN_INTENT_URI));
        List<String> rows = read(TvContract.PreviewPrograms.CONTENT_URI, TvContract.PreviewPrograms.COLUMN_CHANNEL_ID);
        assertEquals(rows.get(0), rows.get(1));
        assertEquals(Arrays.asList("Recent channels"),
                read(TvContract.buildChannelUri(Long.parseLong(rows.get(0))), TvContract.Channels.COLUMN_DISPLAY_NAME));
        session.onRelease();
    }

    /** A session of the TV app that shows its video on a surface and tunes the channel. */
    private TvInputService.Session tune(Uri channel) {
        TvInputService.Session session = tv.openSession();
        session.onSetSurface(new Surface(new SurfaceTexture(0)));
        session.onTune(channel);
        return session;
    }

    /** Plays on for the given time of the host's clock. */
    private void play(long millis) throws InterruptedException {
        long until = SystemClock.elapsedRealtime() + millis;
        tv.await(() -> SystemClock.elapsedRealtime() >= until);
    }

    private static List<String> read(Uri uri, String column) {
        List<String> values = new ArrayList<>();
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, new String[] {column}, null, null, null)) {
            while (cursor.moveToNext()) {
                if (!cursor.isNull(0)) {
                    values.add(cursor.getString(0));
                }
            }
        }
        return values;
    }

    /**
     * Segment n of the stream: 1280x720 H.264 pictures (each an IDR picture) and mono 8 kHz AAC
     * frames of 2048 bytes, which the host's pass-through decoder gives as 1024 16-bit samples.
     */
    private static byte[] segment(long n) {
        ByteArrayOutputStream ts = new ByteArrayOutputStream();
        int[] counters = new int[0x1001];
        packets(ts, 0, section(0x00, 0x00, 0x01, 0xC1, 0x00, 0x00, 0x00, 0x01, 0xF0, 0x00), counters);
        packets(ts, 0x1000, section(0x02, 0x00, 0x01, 0xC1, 0x00, 0x00, 0xE1, 0x00, 0xF0, 0x00,
                0x1B, 0xE1, 0x00, 0xF0, 0x00, 0x0F, 0xE1, 0x01, 0xF0, 0x00), counters);
        // Access unit delimiter, SPS (Baseline 3.1, 80x45 macroblocks), PPS, IDR slice header.
        byte[] video = bytes(0, 0, 0, 1, 0x09, 0xF0, 0, 0, 0, 1, 0x67, 0x42, 0xC0, 0x1F, 0xDA, 0x01, 0x40, 0x16, 0xE4,
                0, 0, 0, 1, 0x68, 0xCE, 0x3C, 0x80, 0, 0, 0, 1, 0x65, 0x88, 0x84, 0xA8, 0x11, 0x22);
        int frame = 7 + 2048;
        byte[] audio = new byte[2 * frame];
        for (int i = 0; i < 2; i++) {
            // ADTS header: AAC LC, 8 kHz, mono, no CRC.
            System.arraycopy(bytes(0xFF, 0xF1, 0x6C, 0x40 | frame >> 11, frame >> 3, (frame & 7) << 5 | 0x1F, 0xFC),
                    0, audio, i * frame, 7);
        }
        for (int i = 0; i < 8; i++) {
            long pts = 900_000 + (n * 8 + i) * 23_040;
            packets(ts, 0x100, pes(0xE0, pts, video), counters);
            packets(ts, 0x101, pes(0xC0, pts, audio), counters);
        }
        return ts.toByteArray();
    }

    /** A PSI section after its pointer field: table id, the fields, CRC. */
    private static byte[] section(int... fields) {
        byte[] section = new byte[fields.length + 7];
        section[1] = (byte) fields[0];
        section[2] = (byte) 0xB0;
        section[3] = (byte) (fields.length + 3);
        for (int i = 1; i < fields.length; i++) {
            section[i + 3] = (byte) fields[i];
        }
        int crc = Util.crc32(section, 1, fields.length + 3, 0xFFFFFFFF);
        for (int i = 0; i < 4; i++) {
            section[fields.length + 3 + i] = (byte) (crc >> (24 - 8 * i));
        }
        return section;
    }

    private static byte[] pes(int stream, long pts, byte[] payload) {
        byte[] pes = new byte[14 + payload.length];
        System.arraycopy(bytes(0, 0, 1, stream, 0, 0, 0x80, 0x80, 5, 0x21 | (int) (pts >> 29) & 0x0E, (int) (pts >> 22),
                (int) (pts >> 14) | 1, (int) (pts >> 7), (int) (pts << 1) | 1), 0, pes, 0, 14);
        System.arraycopy(payload, 0, pes, 14, payload.length);
        return pes;
    }

    /** The payload in 188-byte packets of the PID, the last one filled up by its adaptation field. */
    private static void packets(ByteArrayOutputStream ts, int pid, byte[] payload, int[] counters) {
        for (int offset = 0; offset < payload.length; offset += 184) {
            int size = Math.min(184, payload.length - offset);
            byte[] packet = new byte[188];
            Arrays.fill(packet, (byte) 0xFF);
            packet[0] = 0x47;
            packet[1] = (byte) ((offset == 0 ? 0x40 : 0) | pid >> 8);
            packet[2] = (byte) pid;
            packet[3] = (byte) ((size < 184 ? 0x30 : 0x10) | counters[pid]++ & 0x0F);
            if (size < 184) {
                packet[4] = (byte) (183 - size);
                if (size < 183) {
                    packet[5] = 0;
                }
            }
            System.arraycopy(payload, offset, packet, 188 - size, size);
            ts.write(packet, 0, 188);
        }
    }

    private static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }
}
