/*
 * A Consumer whose index selects one step of a session player's lifecycle: starting an
 * asynchronous prepare for a tune request, reporting that prepare's failure, releasing the
 * controller after a playback error, starting playback straight from media info, or logging. Index
 * 1 subscribes its prepare Completable with a new index-0 instance as the error handler, so
 * preparation failures return through case 0.
 */
package app.tvinput;

import by.rennelor.iptv4atv.player.source.UnsupportedStreamSourceException;
import app.error.ErrorMessage;
import app.errors.PlaybackErrorMapper;
import app.playback.MediaSourceInfo;
import app.session.SessionErrorValue;
import by.rennelor.iptv4atv.tvinput.service.SessionPlayerMixin;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.internal.functions.Functions;

import java.util.List;
import java.util.concurrent.CancellationException;

import org.slf4j.Logger;

public final class SessionPlayerHandler implements Consumer {

    public final int index;
    public final SessionPlayerMixin mixin;

    public SessionPlayerHandler(SessionPlayerMixin mixin, int index) {
        this.index = index;
        this.mixin = mixin;
    }

    @Override
    public final void accept(Object object) throws UnsupportedStreamSourceException {
        switch (index) {
            case 0: {
                Throwable error = (Throwable) object;
                Logger logger = mixin.logger;
                // A cancellation comes from the lifecycle, not a fault, so it is only logged and
                // never published as a session error.
                if (error instanceof CancellationException) {
                    logger.debug("Cancelled (lifecycle): player preparing");

                } else {
                    logger.error("Failed to prepare the player\n", error);

                    // Any other failure is mapped to user-facing error info and pushed to the
                    // mixin's error relay.
                    ErrorMessage.Builder errorInfo = PlaybackErrorMapper.toErrorInfo(mixin.getContext(), error);
                    SessionErrorValue sessionError = new SessionErrorValue(error, errorInfo, 3, 4);
                    mixin.errors.accept(sessionError);
                }
                return;
            }
            case 1: {
                TuneRequest tuneRequest = (TuneRequest) object;

                mixin.createPlayerController();

                // The request must be a ChannelTuneRequest; any other TuneRequest fails the cast.
                Completable asyncPrepareTask = mixin.preparePlayback(((ChannelTuneRequest) tuneRequest).channel);

                mixin.logger.trace("asyncPrepareWith");
                CompositeDisposable prepareDisposables = mixin.prepareDisposables;
                // Clearing disposes any earlier prepare still running, so only the newest tune's
                // prepare can complete or report an error.
                prepareDisposables.clear();
                Action emptyAction = Functions.EMPTY_ACTION;
                SessionPlayerHandler prepareCompletion = new SessionPlayerHandler(mixin, 0);
                Disposable observer =
                        asyncPrepareTask.subscribe(emptyAction, prepareCompletion);
                prepareDisposables.add(observer);
                return;
            }
            case 2: {
                PlaybackError playbackError = (PlaybackError) object;
                // The error value is not read; any playback error simply releases the controller.
                mixin.releasePlayerController(false);
                return;
            }
            case 3: {
                MediaSourceInfo mediaSourceInfo = (MediaSourceInfo) object;

                // Ensures a controller exists before playerController is used on the next lines.
                mixin.createPlayerController();

                mixin.playerController.startPlayer(mediaSourceInfo, true, -9223372036854775807L);
                mixin.playerController.resumePlayback();
                return;
            }
            case 4: {
                // The disposable is only received here; this branch just logs that channel
                // playback is delayed.
                Disposable previousRecording = (Disposable) object;

                mixin.logger.debug("Single connection mode. Delay channel playback.");
                return;
            }
            // Catches every index outside 0 to 4 and expects a List of connections.
            default: {
                List connections = (List) object;

                mixin.logger.debug("Opened connections: {}", connections);
                return;
            }
        }
    }
}
