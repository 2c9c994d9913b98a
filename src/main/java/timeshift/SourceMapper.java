/*
 * Two-mode RxJava Function that TimeShiftCatchup chains as map with mode 0, then flatMap with mode
 * 1, to resolve a base source for a recording. Mode 0 turns player settings into a built source
 * config for the original source. Any other mode builds an OkHttp request to the original URI with
 * its headers. It returns a Single that performs that request through DispatchAdapter.
 */
package timeshift;

import app.playback.MediaSourceInfo;

import app.playback3.MediaSourceFactory;
import app.source.MediaSourceConfig;
import app.source.MediaSourceConfigs;

import app.appcheck.DispatchAdapter;

import by.rennelor.iptv4atv.player.source.OkHttpClientFactory;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Function;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.slf4j.Logger;

import player.settings.PlayerSettings;


public final class SourceMapper implements Function {

    /** 0: player settings to source builder, otherwise: source builder to the resolved base src. */
    public final int mode;
    public final TimeShiftCatchup target;

    public SourceMapper(TimeShiftCatchup target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final Object apply(Object o) {
        switch (mode) {
            case 0: {
                PlayerSettings playerSettings = (PlayerSettings) o;
                return MediaSourceConfigs.create(target.originalSource, playerSettings).build();
            }
            default: {
                MediaSourceConfig plSrcBuilder = (MediaSourceConfig) o;
                Logger logger = MediaSourceFactory.LOG;
                // Client flags: value 1 marks the logging and value 2 marks insecurity. A logging insecure config
                // therefore asks for flags 3.
                int flags = plSrcBuilder.isHttpDebugLogging() ? 1 : 0;
                // The client is picked by these flags. For example, an insecure config without
                // logging asks for flags 2.
                OkHttpClient httpClient = OkHttpClientFactory.getClient(plSrcBuilder.isInsecureHttp() ? flags | 2 : flags);

                Request.Builder urlBuilder = new Request.Builder();
                MediaSourceInfo originalSource = target.originalSource;
                urlBuilder.url(originalSource.getUri().toString());
                urlBuilder.headers(originalSource.getHeaders());

                Request request = urlBuilder.build();
                DispatchAdapter dispatcher = new DispatchAdapter(6, httpClient, request);

                // The request is built now from the original source's URI and headers, but nothing
                // is sent until the returned Single is subscribed.
                return Single.create(dispatcher);
            }
        }
    }
}
