// Stand-in for Trace of com.google.firebase:firebase-perf, which the registry does not serve. It
// logs each call with the trace's name, and on stop the time since start; it keeps no metrics.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

public class Trace {

    private static final String TAG = "FirebasePerformance";

    private final String name;

    private long startMillis = -1L;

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
    }

    public void incrementMetric(String metricName, long incrementBy) {
        Log.d(TAG, "Trace " + name + " metric " + metricName + " += " + incrementBy);
    }
}
