/*
 * Handles two kinds of write to the channel rows of the TV provider. deleteChannels removes the
 * rows selected by the URI built from the input id and reports how many were removed, returning
 * zero on any failure. updateLogoHashes writes a logo hash into each listed channel row through
 * batched update operations.
 */
package by.rennelor.iptv4atv.tvinput.tvcontract;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import by.rennelor.iptv4atv.tvinput.tvcontract.model.ChannelColumns;
import by.rennelor.utils.Checks;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TvContractChannelsUtils {

    private static final Logger logger = LoggerFactory.getLogger("TvContractChannelsUtils");

    public static int deleteChannels(Context context, String tvInputId) {
        Checks.checkNotNull(context);
        Checks.checkArgument(!TextUtils.isEmpty(tvInputId));
        Uri remoteChannelsUri = c.q.a.a.a_2.a(tvInputId);

        ContentResolver resolver = context.getContentResolver();
        int deleted = 0;
        try {
            // Null selection and arguments delete every row under that URI; on any exception the
            // count stays 0, so callers can't tell a failure from an empty table.
            deleted = resolver.delete(remoteChannelsUri, null, null);
            logger.debug("Removed all ({}) channels from DB", deleted);
        } catch (Exception ex) {
            logger.error("Failed to delete channels\n", ex);
        }
        return deleted;
    }

    public static void updateLogoHashes(Context context, List<ChannelLogoHash> newlyFetched) throws
        LogoHashUpdateException {

        // Both checks guard the column used below; if either fails, nothing is written.
        Checks.checkState(ChannelColumns.LOGO_HASH_SUPPORTED);
        Checks.checkNotNull((Object) ChannelColumns.COLUMN_LOGO_HASH);

        ContentResolver resolver = context.getContentResolver();

        final int batchSize = 200; // max number of operations in batch update.
        ArrayList<ContentProviderOperation> batch = new ArrayList<>(batchSize);

        for (int i = 0, total = newlyFetched.size(); i < total; i++) {
            ChannelLogoHash logoHash = newlyFetched.get(i);

            batch.add(ContentProviderOperation
                .newUpdate(c.q.a.a.a_2.b(logoHash.channelId))
                .withValue(ChannelColumns.COLUMN_LOGO_HASH, logoHash.logoHash)
                .build()
            );

            // A batch is sent when it reaches 200 operations or after the last entry, so 450
            // entries go out as 200, 200 and 50; an empty list never enters the loop and sends
            // nothing.
            if (!batch.isEmpty() && (batch.size() >= batchSize || i + 1 >= total)) {
                try {
                    ContentProviderResult[] results = resolver.applyBatch("android.media.tv", batch);
                    logger.trace("Updated hashes for {} entries", results.length);

                } catch (RemoteException | OperationApplicationException ex) {
                    // A failure stops the loop, but batches already applied stay applied, so part
                    // of the list may be updated.
                    throw new LogoHashUpdateException(ex);
                }
                batch.clear();
            }
        }
    }

    public static final class ChannelLogoHash {
        public final long channelId;
        public final int logoHash;

        public ChannelLogoHash(long channelId, int logoHash) {
            this.channelId = channelId;
            this.logoHash = logoHash;
        }
    }

    /** Exception when failed to update channels table */
    public static class LogoHashUpdateException extends Exception {
        /**
         * The message is fixed, so the underlying error is kept only through initCause.
         */
        LogoHashUpdateException(Exception ex) {
            super("Failed to update hash for channel's logo");
            initCause(ex);
        }
    }
}
