// Stand-in for AppCheckToken of com.google.firebase:firebase-appcheck, which the registry does not
// serve. The stand-in FirebaseAppCheck never produces one.
package com.google.firebase.appcheck;

public abstract class AppCheckToken {

    public abstract String getToken();

    public abstract long getExpireTimeMillis();
}
