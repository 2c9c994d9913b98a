/*
 * Maps a storage PutResult to a Boolean that is TRUE only when at least one row was updated, and
 * logs the outcome at debug level with the snapshot's id. Kind 0 words the log as a channel
 * video-format update and any other kind as a program media-info update; the returned Boolean
 * follows the same rule either way.
 */
package app.tvinput;

import com.pushtorefresh.storio3.contentresolver.operations.put.PutResult;
import io.reactivex.rxjava3.functions.Function;

public final class MediaInfoUpdateLogger implements Function {

    public final int kind;
    public final EpgInfoPublisher.Snapshot channelOrProgram;

    public MediaInfoUpdateLogger(EpgInfoPublisher.Snapshot channelOrProg, int i) {
        this.kind = i;
        this.channelOrProgram = channelOrProg;
    }

    @Override
    public final Object apply(Object result) {
        switch (this.kind) {
            case 0: {
                PutResult opResult = (PutResult) result;

                // A null updated-row count and a count of 0 both give false. For example, 2 rows
                // updated gives true and the "was updated" message.
                boolean wasAdded = (opResult.numberOfRowsUpdated() != null) && (opResult.numberOfRowsUpdated() > 0);

                if (wasAdded) {
                    EpgInfoPublisher.LOG.debug("Video format was updated for the channel {} with result: {}",
                            channelOrProgram.getId(), opResult);
                } else {
                    EpgInfoPublisher.LOG.debug("No changes in a video format for the channel {}. Put result: {}",
                            channelOrProgram.getId(), opResult);
                }

                return wasAdded;
            }

            default: {
                PutResult opResult = (PutResult) result;

                // Same rule as case 0: a null or zero count gives false.
                boolean wasAdded = (opResult.numberOfRowsUpdated() != null) && (opResult.numberOfRowsUpdated() > 0);

                if (wasAdded) {
                    EpgInfoPublisher.LOG.debug("Program media info was updated for the program {} with result: {}",
                            this.channelOrProgram.getId(), opResult);
                } else {
                    EpgInfoPublisher.LOG.debug("No changes in media info for the program {}. Put result: {}",
                            this.channelOrProgram.getId(), opResult);
                }

                return wasAdded;
            }
        }
    }
}
