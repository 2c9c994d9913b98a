package tasks;

/**
 * One stream to open: the StreamOpener and the Uri it is opened for (FileCallable's default
 * kind).
 */
public final class StreamTask {
    public final Object opener;
    public final Object uri;

    /**
     * The form SwitchFunction kind 10 builds, the uri before its opener; 3 is the only kind.
     */
    public StreamTask(int kind, Object uri, Object opener) {
        this(opener, uri);
    }

    public StreamTask(Object opener, Object uri) {
        this.opener = opener;
        this.uri = uri;
    }
}
