/*
 * Converts a channel's tvg shift, given in hours, to milliseconds (for example 3 gives 10800000),
 * and returns 0 when the channel carries no tvg info.
 */
package epg.program;

import java.util.concurrent.TimeUnit;

import app.channel.InstalledChannel;

import app.iptv.playlist.ChannelModel;

public final class DurationUtils {

    /**
     * @return duration in milliseconds
     */
    public static long getDurationMillis(InstalledChannel channel) {
        final ChannelModel.TvgInfo tvg = channel.getTvg();

        if (tvg == null) {
            return 0;
        }

        return TimeUnit.HOURS.toMillis(tvg.shift());
    }

}
