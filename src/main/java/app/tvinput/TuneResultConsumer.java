/*
 * One Consumer class serves the three stages of a ChannelTuner tune, with kind choosing the stage:
 * 0 on subscription, 1 for a TuningInfo result, and any other value for a Throwable. Each stage
 * updates the tuner's currentChannel and pushes an event onto its events relay. As a result,
 * currentChannel reads absent while a tune runs and after one fails.
 */
package app.tvinput;

import android.net.Uri;

import com.google.common.base.Optional;

import io.reactivex.rxjava3.functions.Consumer;

import tuning.TuningInfo;
import tvinput.TuningEvent;

import java.util.Objects;

public final class TuneResultConsumer implements Consumer {
    public final int kind;
    public final ChannelTuner owner;
    public final Uri uri;

    public TuneResultConsumer(ChannelTuner owner, Uri uri, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.uri = uri;
    }

    @Override
    public final void accept(Object object) {
        switch (this.kind) {
            // Used with doOnSubscribe, where the argument is the Disposable and is ignored.
            case 0: {
                ChannelTuner owner = this.owner;
                Uri uri = this.uri;
                owner.logger.trace("Tuning to: {}", uri);
                owner.currentChannel.accept(Optional.absent());
                owner.events.accept(new TuningEvent(uri));
                return;
            }
            case 1: {
                TuningInfo tuningInfo = (TuningInfo) object;
                ChannelTuner tunerV2 = this.owner;
                Uri uri = this.uri;
                tunerV2.logger.trace("Tuned to: {}", tuningInfo);
                // A null result becomes a NullPointerException inside this callback.
                tunerV2.currentChannel.accept(Optional.of(Objects.requireNonNull(tuningInfo)));
                tunerV2.events.accept(new ChannelTuneRequest(uri, tuningInfo));
                return;
            }
            default: {
                Throwable th = (Throwable) object;
                ChannelTuner tunerV3 = this.owner;
                // SLF4J fills the single placeholder with the uri and logs the trailing throwable
                // with its stack trace.
                tunerV3.logger.error("Failed to tune to {}\n", this.uri, th);
                tunerV3.currentChannel.accept(Optional.absent());
                tunerV3.events.accept(new PlaybackErrorEvent(this.uri, th));
                return;
            }
        }
    }
}
