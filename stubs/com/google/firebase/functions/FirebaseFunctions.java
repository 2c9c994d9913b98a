// Stand-in for FirebaseFunctions of com.google.firebase:firebase-functions, which the registry
// does not serve. There is no backend: a callable completes and returns no data.
package com.google.firebase.functions;

import com.google.firebase.FirebaseApp;

public class FirebaseFunctions {

    FirebaseFunctions(FirebaseApp app) {
    }

    public static FirebaseFunctions getInstance() {
        return FirebaseApp.getInstance().get(FirebaseFunctions.class);
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference(name);
    }
}
