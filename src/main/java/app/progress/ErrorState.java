package app.progress;

public final class ErrorState extends TimedState {
    public final Throwable error;

    /**
     * Takes the time before the count, the reverse of the other TimedState subclasses.
     */
    public ErrorState(long updatedAt, int count, Throwable error) {
        super(count, updatedAt);
        this.error = error;
    }
}
