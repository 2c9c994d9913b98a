/*
 * Dispatches recording start and stop to every listener in a list when type is 0. Any other type
 * sends them to one listener inside a trace session whose id is a per-callback string resource.
 */
package app.tvplayer;

import android.net.Uri;

import by.rennelor.soltedor.R;

import java.util.List;

import perf.TraceSession;

import app.tracing.TraceProvider;

public final class RecordingListenerDispatcher implements RecordingListener {

    public final int type;
    public final Object target;

    public RecordingListenerDispatcher(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void onStopRecording2() {
        switch (type) {
            case 0:
                // List mode needs target to be a List; listeners run in order, and an exception
                // stops the rest.
                for (RecordingListener listener : (List<RecordingListener>) target) {
                    listener.onStopRecording2();
                }
                break;
            default:
                // The trace session spans the whole delegated call and closes even if it throws.
                try (TraceSession p = TraceProvider.INSTANCE.traceFor(R.string.fb_perf_session_rec_on_stop_recording)) {
                    ((RecordingListener) target).onStopRecording2();
                }
        }
    }

    @Override
    public void onStartRecording2(Uri uri) {
        switch (type) {
            case 0:
                for (RecordingListener listener : (List<RecordingListener>) target) {
                    listener.onStartRecording2(uri);
                }
                break;
            default:
                try (TraceSession p = TraceProvider.INSTANCE.traceFor(R.string.fb_perf_session_rec_on_start_recording)) {
                    ((RecordingListener) target).onStartRecording2(uri);
                }
        }
    }
}
