package v1;

/**
 * Checks the channel ids programs refer to.
 */
public final class ChannelValidator {

    private ChannelValidator() {
    }

    /**
     * Returns the id when it can name a channel row, that is when it is not negative.
     */
    public static Long validate(long channelId) {
        if (channelId < 0) {
            throw new IllegalArgumentException("Invalid channel id: " + channelId);
        }
        return channelId;
    }
}
