/*
 * Logo fetcher whose data already is an InputStream. It passes that stream straight through and
 * fixes the third base argument, the slot UriLogoFetcher fills with its generation, at 1.
 */
package app.logo;

import android.content.Context;

import by.rennelor.iptv4atv.tvinput.tvcontract.configs.LogoConfig;

import java.io.InputStream;

import io.reactivex.rxjava3.subjects.PublishSubject;

import perf.PerfTracer;

public final class StreamLogoFetcher extends LogoStreamFetcher {

    public StreamLogoFetcher(final Context context,
                             final LogoConfig logoConfig,
                             final PublishSubject channelSink,
                             final PerfTracer.PerfTrace clock) {
        super(context, logoConfig, 1, channelSink, clock);
    }

    @Override
    public final InputStream toStream(final Object data) {
        // Any non-stream argument throws ClassCastException; the stream itself is returned
        // unchanged.
        return (InputStream) data;
    }
}
