// Stand-in for Transformer of com.google.android.datatransport:transport-api, which the registry
// does not serve: turns an event into the bytes sent.
package com.google.android.datatransport;

public interface Transformer<T, U> {

    U apply(T input);
}
