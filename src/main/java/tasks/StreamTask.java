package tasks;

/**
 * One stream to open: the StreamOpener and the Uri it is opened for (FileCallable's default
 * kind).
 */
public final class StreamTask {
    public final Object opener;
    public final Object uri;

    public StreamTask(Object opener, Object uri) {
        this.opener = opener;
        this.uri = uri;
    }
}
