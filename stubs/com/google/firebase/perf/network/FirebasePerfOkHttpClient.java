// Stand-in for FirebasePerfOkHttpClient of com.google.firebase:firebase-perf, which the registry
// does not serve. It runs the OkHttp call unchanged and logs the request; nothing is measured.
package com.google.firebase.perf.network;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class FirebasePerfOkHttpClient {

    private static final String TAG = "FirebasePerformance";

    private FirebasePerfOkHttpClient() {
    }

    public static Response execute(Call call) throws IOException {
        Log.d(TAG, "execute " + call.request().method() + " " + call.request().url());
        return call.execute();
    }

    public static void enqueue(Call call, Callback callback) {
        Log.d(TAG, "enqueue " + call.request().method() + " " + call.request().url());
        call.enqueue(callback);
    }
}
