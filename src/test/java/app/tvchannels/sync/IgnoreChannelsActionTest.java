/*
 * Feeds batches of TaskChannelIgnore tasks to IgnoreChannelsAction. It then reads what the action
 * published on a PublishSubject and what it recorded on a perf trace. setUp gives each test a
 * fresh subject, observer and trace, so all counts start at zero. The first task argument selects
 * the outcome: in these tests 4 is counted as invalid, 5 as unsupported, and 0 is refused with an
 * exception.
 */
package app.tvchannels.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.iptv.playlist.Channel;
import app.iptv.playlist.Headers;
import app.progress.ChannelEvent;
import app.progress.ProgressEvent;
import app.progress.ProgressOnlyEvent;
import app.progress.ProgressSingleEvent;

import by.rennelor.soltedor.R;

import com.google.common.collect.ImmutableList;
import com.google.firebase.perf.metrics.Trace;

import io.reactivex.rxjava3.observers.TestObserver;
import io.reactivex.rxjava3.subjects.PublishSubject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import by.rennelor.soltedor.host.HostTestRunner;
import org.robolectric.RuntimeEnvironment;

import perf.PerfTracer;

import tvinput.task.TaskChannelIgnore;

/**
 * Playlist channels that cannot be installed (no known stream scheme, or a scheme the app
 * does not play) are not written; each batch only shows progress with the last channel's title and
 * is counted as invalid or unsupported.
 */
@RunWith(HostTestRunner.class)
public class IgnoreChannelsActionTest {

    private Context context;
    private PerfTracer.PerfTrace counter;
    private PublishSubject<ChannelEvent> progress;
    private TestObserver<ChannelEvent> events;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Metrics and counters on this trace are read back by their string resource ids.
        counter = new PerfTracer.PerfTrace(context, new Trace("playlist_install"));
        progress = PublishSubject.create();
        // The observer subscribes before any accept because a PublishSubject does not replay
        // earlier events.
        events = progress.test();
    }

    @Test
    public void invalidChannelsShowProgressAndAreCountedAsInvalid() {
        new IgnoreChannelsAction(progress, counter).accept(ImmutableList.of(
                new TaskChannelIgnore(4, channel("First", "no-scheme")),
                new TaskChannelIgnore(4, channel("Second", "noscheme://x"))));

        // Two tasks yield a single event: what holds the batch size 2 and name holds the last
        // channel, "Second".
        ProgressEvent event = (ProgressEvent) events.values().get(0);
        assertTrue(event instanceof ProgressOnlyEvent);
        assertEquals(2, event.what);
        assertEquals("Second", event.name);
        // Both channels add to the invalid metric, the one with no scheme and the one with an
        // unknown scheme; the whole batch raises the batch counter just once.
        assertEquals(2, counter.getMetric(R.string.fb_perf_playlist_install_channels_invalid));
        assertEquals(0, counter.getMetric(R.string.fb_perf_playlist_install_channels_unsupported));
        assertEquals(1, counter.getCounter(R.string.fb_perf_playlist_install_channels_ignore_batches));
    }

    @Test
    public void unsupportedChannelsAreCountedAsUnsupported() {
        new IgnoreChannelsAction(progress, counter).accept(ImmutableList.of(
                new TaskChannelIgnore(5, channel("Radio", "mms://radio.example/live"))));

        ProgressEvent event = (ProgressEvent) events.values().get(0);
        // A one-channel batch yields a ProgressSingleEvent rather than a ProgressOnlyEvent, with
        // what set to 1.
        assertTrue(event instanceof ProgressSingleEvent);
        assertEquals(1, event.what);
        assertEquals("Radio", event.name);
        assertEquals(1, counter.getMetric(R.string.fb_perf_playlist_install_channels_unsupported));
        assertEquals(0, counter.getMetric(R.string.fb_perf_playlist_install_channels_invalid));
    }

    @Test
    public void onlyInvalidAndUnsupportedChannelsCanBeIgnored() {
        IgnoreChannelsAction action = new IgnoreChannelsAction(progress, counter);

        // The refused batch throws before anything is published, which assertNoValues confirms.
        assertThrows(IllegalArgumentException.class,
                () -> action.accept(ImmutableList.of(new TaskChannelIgnore(0, channel("New", "http://x/1.ts")))));
        events.assertNoValues();
    }

    private static Channel channel(String title, String uri) {
        // Only title and URI vary between tests; every other field gets a fixed value and empty
        // headers.
        return new Channel(-1F, null, title, uri, null, ImmutableList.of(), null, null, Headers.EMPTY, Headers.EMPTY);
    }
}
