/*
 * Rebuilds the wrapper chains the recording session puts around its filter and listener lists, and
 * records every call into calls in order. Both lists are CopyOnWriteArrayLists held by reference,
 * so entries added after a chain is built are still reached. setUp initialises FirebaseApp before
 * any chain is built.
 */
package app.tvplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import by.rennelor.soltedor.R;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import by.rennelor.soltedor.host.HostTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The recording session hands each tune and each start or stop of a recording to every
 * filter and listener registered with it, also to those registered after the session was built.
 * Tune is accepted when any filter accepts it; the others are still asked.
 */
@RunWith(HostTestRunner.class)
public class RecordingSessionCallbacksTest {

    private static final Uri CHANNEL = Uri.parse("content://android.media.tv/channel/5");

    private final Logger logger = LoggerFactory.getLogger("RecordingSessionCallbacksTest");
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
    }

    @Test
    public void tuneGoesToEveryFilterAndIsAcceptedIfAnyAccepts() {
        // The chain the recording session builds around its filter list.
        CopyOnWriteArrayList<UriFilter> filters = new CopyOnWriteArrayList<>();
        UriFilter tune = new TracedUriFilter(R.string.fb_perf_session_rec_on_tune,
                new LoggingUriFilter(logger, new CompositeUriFilter(filters)));

        // An empty composite accepts nothing.
        assertFalse(tune.accept(CHANNEL));

        filters.add(filter("catchup", true));
        filters.add(filter("timeshift", false));
        // catchup already accepts, yet timeshift is still called: the composite does not stop at
        // the first acceptance.
        assertTrue(tune.accept(CHANNEL));
        assertEquals(Arrays.asList("catchup " + CHANNEL, "timeshift " + CHANNEL), calls);
    }

    @Test
    public void recordingStartAndStopReachEveryListenerInOrder() {
        CopyOnWriteArrayList<RecordingListener> listeners = new CopyOnWriteArrayList<>();
        // The outer dispatcher wraps the logging listener, which wraps an inner dispatcher over
        // the list; the listeners added next are reached through that list.
        RecordingListener recording = new RecordingListenerDispatcher(
                new LoggingRecordingListener(logger, new RecordingListenerDispatcher(listeners, 0)), 1);
        listeners.add(listener("recorder"));
        listeners.add(listener("publisher"));

        Uri program = Uri.parse("content://android.media.tv/program/9");
        recording.onStartRecording2(program);
        recording.onStopRecording2();

        // Each event reaches all listeners in list order before the next event starts.
        assertEquals(Arrays.asList("recorder start " + program, "publisher start " + program,
                "recorder stop", "publisher stop"), calls);
    }

    private UriFilter filter(String name, boolean accepts) {
        // Records its name and the URI, then returns the fixed answer, so calls shows which
        // filters were asked and in what order.
        return uri -> {
            calls.add(name + " " + uri);
            return accepts;
        };
    }

    private RecordingListener listener(String name) {
        return new RecordingListener() {
            @Override
            public void onStartRecording2(Uri uri) {
                calls.add(name + " start " + uri);
            }

            @Override
            public void onStopRecording2() {
                calls.add(name + " stop");
            }
        };
    }
}
