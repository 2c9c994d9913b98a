// Stand-in for StorIO 3 (com.pushtorefresh.storio3:content-resolver), which Maven Central does not
// serve: the real package and class names with only the members the app calls, working over
// ContentResolver with RxJava 3. Stands in for com.pushtorefresh.storio3.internal.Environment.
package com.pushtorefresh.storio3.internal;

public final class Environment {

    public static final boolean RX_JAVA_2_IS_IN_THE_CLASS_PATH = isRxJavaInClassPath();

    private Environment() {
    }

    private static boolean isRxJavaInClassPath() {
        try {
            Class.forName("io.reactivex.rxjava3.core.Single");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
