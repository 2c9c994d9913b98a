/*
 * Callback for a retry: next value, previous failure, and wait in seconds.
 */
package app.rx;

public interface RetryListener<T> {
    void onRetry(T nextValue, Throwable prevFailure, long nextInSeconds);
}
