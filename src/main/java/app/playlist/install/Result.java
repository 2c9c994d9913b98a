/*
 * Pairs a payload with an error; AutoValueResult lets either be null.
 */
package app.playlist.install;

public abstract class Result<T> {
    public abstract T payload();

    public abstract Throwable error();
}
