/*
 * Logo fetcher whose data items are Uris, each opened into an InputStream by the injected
 * StreamOpener. Unlike StreamLogoFetcher, the generation number comes from the caller and is
 * passed through to the base fetcher.
 */
package app.logo;

import android.content.Context;
import android.net.Uri;

import app.files.StreamOpener;

import by.rennelor.iptv4atv.tvinput.tvcontract.configs.LogoConfig;

import java.io.IOException;
import java.io.InputStream;

import io.reactivex.rxjava3.subjects.Subject;

import perf.PerfTracer;

public final class UriLogoFetcher extends LogoStreamFetcher {

    public final StreamOpener<Uri> uriOpener;

    public UriLogoFetcher(final Context context,
                          final LogoConfig logoConfig,
                          final StreamOpener<Uri> uriOpener,
                          final int generation,
                          final Subject channelSink,
                          final PerfTracer.PerfTrace clock) {
        super(context, logoConfig, generation, channelSink, clock);
        this.uriOpener = uriOpener;
    }

    @Override
    public final InputStream toStream(final Object data) throws IOException {
        // Data that is not a Uri throws ClassCastException, and I/O failures from the opener reach
        // the caller as IOException.
        final Uri uri = (Uri) data;
        return this.uriOpener.open(uri);
    }
}
