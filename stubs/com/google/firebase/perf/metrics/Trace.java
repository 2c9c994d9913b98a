// Stand-in for Trace of com.google.firebase:firebase-perf, which the registry does not serve. It
// logs each call with the trace's name, and on stop the time since start; it keeps the metrics in
// memory so they can be read back.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Trace {

    private static final String TAG = "FirebasePerformance";

    private final String name;

    private long startMillis = -1L;

    private final Map<String, Long> metrics = new HashMap<>();

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        startMillis = SystemClock.elapsedRealtime();
        Log.d(TAG, "Trace " + name + " started");
    }

    public void stop() {
        if (startMillis < 0L) {
            Log.d(TAG, "Trace " + name + " stopped without start");
            return;
        }
        Log.d(TAG, "Trace " + name + " stopped after " + (SystemClock.elapsedRealtime() - startMillis) + " ms");
    }

    public void putAttribute(String attribute, String value) {
        Log.d(TAG, "Trace " + name + " attribute " + attribute + "=" + value);
    }

    public void putMetric(String metricName, long value) {
        Log.d(TAG, "Trace " + name + " metric " + metricName + "=" + value);
        synchronized (metrics) {
            metrics.put(metricName, value);
        }
    }

    public void incrementMetric(String metricName, long incrementBy) {
        Log.d(TAG, "Trace " + name + " metric " + metricName + " += " + incrementBy);
        synchronized (metrics) {
            metrics.put(metricName, getLongMetric(metricName) + incrementBy);
        }
    }

    /** 0 for a metric that was never put or incremented. */
    public long getLongMetric(String metricName) {
        synchronized (metrics) {
            Long value = metrics.get(metricName);
            return value == null ? 0L : value;
        }
    }
}
