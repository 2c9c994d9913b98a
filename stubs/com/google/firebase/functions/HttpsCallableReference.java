// Stand-in for HttpsCallableReference of com.google.firebase:firebase-functions, which the registry
// does not serve. A call is logged and completes with a result that holds no data.
package com.google.firebase.functions;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class HttpsCallableReference {

    private static final String TAG = "FirebaseFunctions";

    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    public Task<HttpsCallableResult> call() {
        return call(null);
    }

    public Task<HttpsCallableResult> call(Object data) {
        Log.d(TAG, "call " + name + " " + data);
        return Tasks.forResult(new HttpsCallableResult(null));
    }
}
