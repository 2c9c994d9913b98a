package app.progress;

import android.net.Uri;

public final class ErrorState extends TimedState {
    public final Throwable error;
    /**
     * For a logo that could not be set: the channel id and the logo's uri. Otherwise -1 and null.
     */
    public final long channel;
    public final Uri logoUri;

    /**
     * Takes the time before the count, the reverse of the other TimedState subclasses.
     */
    public ErrorState(long updatedAt, int count, Throwable error) {
        super(count, updatedAt);
        this.error = error;
        this.channel = -1L;
        this.logoUri = null;
    }

    public ErrorState(long updatedAt, int count, Throwable error, long channel, Uri logoUri) {
        super(count, updatedAt);
        this.error = error;
        this.channel = channel;
        this.logoUri = logoUri;
    }
}
