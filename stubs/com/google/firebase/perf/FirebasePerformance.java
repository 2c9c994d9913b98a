// Stand-in for FirebasePerformance of com.google.firebase:firebase-perf, which the registry does
// not serve. Its traces log what they are given and send nothing.
package com.google.firebase.perf;

import com.google.firebase.FirebaseApp;
import com.google.firebase.perf.metrics.Trace;

public class FirebasePerformance {

    FirebasePerformance(FirebaseApp app) {
    }

    public static FirebasePerformance getInstance() {
        return FirebaseApp.getInstance().get(FirebasePerformance.class);
    }

    public Trace newTrace(String traceName) {
        return new Trace(traceName);
    }
}
