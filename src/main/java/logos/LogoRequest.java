package logos;

/**
 * Request to load one channel's logo from its data (for example the logo Uri). The stored hash is
 * meaningful only when hashKnown is true; without a stored hash the request carries false and 0.
 */
public final class LogoRequest<T> {

    public final long channelId;
    public final T data;
    public final boolean hashKnown;
    public final int existedHash;

    public LogoRequest(long channelId, T data, boolean hashKnown, int existedHash) {
        this.channelId = channelId;
        this.data = data;
        this.hashKnown = hashKnown;
        this.existedHash = existedHash;
    }

    public long getChannelId() {
        return channelId;
    }

    /** The stored hash; meaningful only when hashKnown is true. */
    public int getExistedHash() {
        return existedHash;
    }
}
