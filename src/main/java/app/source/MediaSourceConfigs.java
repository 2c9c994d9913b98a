package app.source;

import android.net.Uri;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import app.playback.MediaSourceInfo;
import player.settings.ExpertSettings;
import player.settings.PlayerSettings;
import player.settings.UserAgentSettings;

import com.google.android.exoplayer2.extractor.ts.DefaultTsPayloadReaderFactory;

import okhttp3.Headers;

/**
 * Builds the source config of a stream from its source info and the player settings.
 */
public final class MediaSourceConfigs {

    /**
     * A User-Agent header given with the url replaces the custom agent of the settings, unless the
     * settings force theirs. The udpxy proxy is taken only when it is on and has an address.
     */
    public static MediaSourceConfig.Builder create(MediaSourceInfo info, PlayerSettings settings) {
        MediaSourceConfig.Builder builder = new MediaSourceConfig.Builder();
        builder.streamType = info.getStreamType();

        String userAgent = null;
        boolean forceUserAgent = false;
        ExpertSettings expert = settings.getExpert();
        if (expert != null && expert.getNetwork() != null) {
            UserAgentSettings agent = expert.getNetwork().getUserAgent();
            if (agent != null && !TextUtils.isEmpty(agent.getCustom())) {
                userAgent = agent.getCustom();
                forceUserAgent = agent.isForce();
            }
        }

        Map<String, String> headers = new LinkedHashMap<>();
        Headers infoHeaders = info.getHeaders();
        if (infoHeaders != null) {
            for (int i = 0; i < infoHeaders.size(); i++) {
                String name = infoHeaders.name(i);
                if ("User-Agent".equalsIgnoreCase(name)) {
                    if (!forceUserAgent) {
                        userAgent = infoHeaders.value(i);
                    }
                } else {
                    headers.put(name, infoHeaders.value(i));
                }
            }
        }
        builder.headers = headers;
        builder.userAgent = userAgent;

        int tsFlags = 0;
        if (expert != null && expert.getH264() != null) {
            if (expert.getH264().getAllowNonIdrKeyframes()) {
                tsFlags |= DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES;
            }
            if (expert.getH264().getDetectAccessUnits()) {
                tsFlags |= DefaultTsPayloadReaderFactory.FLAG_DETECT_ACCESS_UNITS;
            }
        }
        builder.tsFlags = tsFlags;

        Uri udpxy = settings.getUdproxyUri();
        builder.udpxyUri = settings.isUdpxyEnabled() && udpxy != null ? udpxy : null;
        // Insecure connections are forced only until the time the network settings give.
        builder.insecureHttp = expert != null && expert.getNetwork() != null
                && expert.getNetwork().getForceInsecureConnectionTillTimestamp() > System.currentTimeMillis();
        return builder;
    }

    private MediaSourceConfigs() {
    }
}
