/*
 * Turns a list of channel ids into one ContentProviderOperation per id, each an update on that
 * channel's TvContract URI that sets its logo column to null.
 */
package tvinput.logo;

import android.content.ContentProviderOperation;
import android.media.tv.TvContract;

import app.tvcontent.ChannelMainView;

import device.BuildFlags;

import java.util.NoSuchElementException;

import it.unimi.dsi.fastutil.longs.LongList;

import com.google.common.collect.UnmodifiableIterator;

public final class ChannelLogoClearIterator extends UnmodifiableIterator {

    public final LongList cursor;
    public final int count;
    public int index;

    public ChannelLogoClearIterator(LongList cursor) {
        this.cursor = cursor;
        // The size is taken once here, so items added to the list later are not visited.
        this.count = cursor.size();
    }

    @Override
    public boolean hasNext() {
        return index < count;
    }

    @Override
    public ContentProviderOperation next() {
        if (index < count) {
            final long channelId = cursor.getLong(index++);

            ContentProviderOperation.Builder update = ContentProviderOperation.newUpdate(TvContract.buildChannelUri(channelId))
                    .withValue("logo", null);

            // When the build flag is on, the internal provider flag column is cleared in the same
            // update.
            if (BuildFlags.HAS_INTERNAL_PROVIDER_FLAGS) {
                update.withValue(ChannelMainView.internalProviderFlag, null);
            }

            return update.build();
        } else {
            throw new NoSuchElementException();
        }
    }
}
