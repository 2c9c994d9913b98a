package app.tvinput;

import app.dispatch.CallbackDispatcher;
import app.playback.MediaSourceInfo;
import by.rennelor.iptv4atv.player.source.OkHttpClientFactory;
import by.rennelor.iptv4atv.tvinput.service.DispatchingConsumer;
import by.rennelor.iptv4atv.tvinput.service.SessionPlayerMixin;

import analytics.Analytics;
import enums.FlatBufferEnums;
import player.settings.PlayerSettings;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Function;

import java.util.concurrent.TimeUnit;

/**
 * Functions of a session player, chosen by kind. Kind 12 holds a new stream back, in the single
 * connection mode of the network settings, until the HTTP calls of the player's media client have
 * ended, so that a server which allows one connection does not refuse it. After
 * TIMEOUT_MS the stream starts anyway; the timeout is reported as an error.
 */
public final class SingleConnectionWait implements Function {

    public static final long TIMEOUT_MS = 5000L;

    public final SessionPlayerMixin mixin;
    public final int kind;

    public SingleConnectionWait(SessionPlayerMixin mixin, int kind) {
        this.mixin = mixin;
        this.kind = kind;
    }

    @Override
    public final Object apply(Object o) {
        switch (kind) {
            case 12: {
                MediaSourceInfo info = (MediaSourceInfo) o;
                PlayerSettings settings = (PlayerSettings) mixin.httpClientHolder.get();
                // Mode 1 turns it on, 2 off; otherwise the remote config decides.
                boolean singleConnection = FlatBufferEnums.matches(
                        settings.getExpert().getNetwork().getSingleConnectionMode(),
                        () -> Analytics.remoteConfig().getBoolean("def_player_settings_network_single_connection"));
                if (!singleConnection) {
                    return Single.just(info);
                }
                return Observable.create(new CallbackDispatcher(OkHttpClientFactory.getClient(0).dispatcher(), 7))
                        .ignoreElements()
                        .timeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                        .doOnSubscribe(new SessionPlayerHandler(mixin, 4))
                        .doOnError(new DispatchingConsumer(mixin, TIMEOUT_MS, 0))
                        .onErrorComplete()
                        .toSingleDefault(info);
            }
            default:
                throw new IllegalArgumentException("Unknown kind: " + kind);
        }
    }
}
