// Stand-in for StorIO 3 (com.pushtorefresh.storio3:content-resolver), which Maven Central does not
// serve: the real package and class names with only the members the app calls, working over
// ContentResolver with RxJava 3. Stands in for com.pushtorefresh.storio3.Interceptor; the app passes an empty list of them.
package com.pushtorefresh.storio3;

public interface Interceptor {
}
