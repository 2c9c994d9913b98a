package app.tvinput;

import android.net.Uri;

import tuning.TuningInfo;
import tvinput.TunedEvent;

/**
 * The tuner has loaded the channel of uri; channel is what the session prepares playback for.
 */
public final class ChannelTuneRequest extends TunedEvent {

    public final TuningInfo channel;

    public ChannelTuneRequest(Uri uri, TuningInfo channel) {
        super(uri);
        this.channel = channel;
    }

    @Override
    public final String toString() {
        return "ChannelTuneRequest{uri=" + uri + ", channel=" + channel + "}";
    }
}
