package app.tvinput;

/**
 * An event that carries the error that stopped a tune.
 */
public interface PlaybackError {

    Throwable getError();
}
