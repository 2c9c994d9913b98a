/*
 * Routes Rx callbacks to a RecordingSession by kind: kind 0 and every kind above 2 pass the value
 * to onRecordingError as a Throwable, kind 1 asserts that no recording runs when tuning starts,
 * and kind 2 reports the tuned channel.
 */
package app.tvinput;

import android.media.tv.TvContract;
import android.net.Uri;

import checks.Assertions;
import io.reactivex.rxjava3.functions.Consumer;

public final class RecordingSessionConsumer implements Consumer {

    public final int kind;
    public final RecordingSession session;

    public RecordingSessionConsumer(RecordingSession session, int kind) {
        this.kind = kind;
        this.session = session;
    }

    @Override
    public final void accept(Object o) {
        switch (kind) {

            case 0:
                session.onRecordingError((Throwable) o);
                break;

            case 1:
                Assertions.assertState("Cannot tune while recording",
                        session.recordingStartTime == -9223372036854775807L);
                break;

            case 2: {
                // Casts the event to ChannelTuneRequest and builds the TvContract channel URI from
                // its channel id before notifying the mixin.
                Uri uri = TvContract.buildChannelUri(((ChannelTuneRequest) o).channel.getChannelId());
                session.mixin.notifyTuned(uri);
                break;
            }

            default:
                Throwable error = (Throwable) o;
                session.onRecordingError(error);
                break;
        }
    }
}
