package app.tvplayer;

/**
 * Something a traced wrapper closes inside its trace session; close() throws no checked exception.
 */
public interface SessionCloseable extends AutoCloseable {

    @Override
    void close();
}
