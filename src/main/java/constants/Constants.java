package constants;

/**
 * Names of the channel-number orderings, indexed by the ordering key that
 * app.channel.ChannelOrdering.forKind takes (0 to 9). They go into analytics events.
 */
public final class Constants {

    public static final String[] CHNO_ORDERING_NAMES = {
            "auto_1",
            "auto_x1",
            "auto_xx1",
            "auto_xxx1",
            "auto_0",
            "auto_x0",
            "auto_xx0",
            "auto_xxx0",
            "tvg_chno",
            "duration",
    };

    private Constants() {
    }
}
