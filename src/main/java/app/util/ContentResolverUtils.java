/*
 * Applies content provider operations to the "android.media.tv" authority in bounded batches.
 * applyAll drains an iterator into batches, sends each through applyBatchSplitting and collects
 * the results in input order, and countAffectedRows sums their row counts. ApplyStats, when
 * passed, counts the applyBatch calls that succeed.
 */
package app.util;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;

import java.util.ArrayList;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.UnmodifiableListIterator;

import org.apache.commons.lang3.ArrayUtils;

public final class ContentResolverUtils {
	public static final Logger logger = LoggerFactory.getLogger("ContentResolverUtils");

    // When the transaction is too large, the batch is split in halves and applied recursively.
    public static ContentProviderResult[] applyBatchSplitting(ContentResolver contentResolver, ArrayList<ContentProviderOperation> arrayList, int i, ApplyStats applyStats) throws OperationApplicationException, RemoteException {
        try {
            ContentProviderResult[] applyBatch = contentResolver.applyBatch("android.media.tv", arrayList);
            if (applyStats != null) {
                applyStats.batches++;
            }
            return applyBatch;
        } catch (TransactionTooLargeException e) {
            // The first failure retries at level 1 and level 6 is refused, allowing five halvings:
            // 100 operations can shrink to 50, 25, 12, 6 and 3, and a lone operation that is still
            // too large is rethrown because its half size is 0.
            int size = arrayList.size() / 2;
            int level = i + 1;
            if (level >= 6 || size < 1) {
                Object[] args = {Integer.valueOf(level), Integer.valueOf(size), e};
                logger.error("Cannot split transactions batch anymore. recursionLevel={}, halfSize={}\n", args);
                throw e;
            }
            // The left half runs first and the results are joined in that order, matching the
            // input; if the right half fails, the left half is already applied.
            return ArrayUtils.addAll(applyBatchSplitting(contentResolver, new ArrayList<>(arrayList.subList(0, size)), level, applyStats), applyBatchSplitting(contentResolver, new ArrayList<>(arrayList.subList(size, arrayList.size())), level, applyStats));
        }
    }

    /**
     * i is the batch size: 5 operations with i = 2 give batches [1, 2], [3, 4] and [5], and an
     * empty iterator returns an empty list without calling the resolver.
     */
    public static ImmutableList applyAll(ContentResolver contentResolver, Iterator<ContentProviderOperation> it, int i) throws OperationApplicationException, RemoteException {
        ContentProviderResult[] applyBatchSplitting;
        if (!it.hasNext()) {
            return ImmutableList.of();
        }
        ArrayList arrayList = new ArrayList(i);
        ImmutableList.Builder builderWithExpectedSize = ImmutableList.builderWithExpectedSize(i);
        while (true) {
            if (it.hasNext()) {
                arrayList.add(it.next());
            }
            boolean hasPending = !arrayList.isEmpty();
            boolean batchFull = arrayList.size() >= i;
            // True once the iterator is exhausted, which flushes a final partial batch and ends
            // the loop.
            boolean hasNext = true ^ it.hasNext();
            if (hasPending && (batchFull || hasNext)) {
                applyBatchSplitting = applyBatchSplitting(contentResolver, arrayList, 0, null);
                if (applyBatchSplitting != null) {
                    // Each operation needs exactly one result, else IllegalStateException is
                    // thrown.
                    Preconditions.checkState(applyBatchSplitting.length == arrayList.size());
                    for (ContentProviderResult element : applyBatchSplitting) {
                        builderWithExpectedSize.add(element);
                    }
                }
                arrayList.clear();
            }
            if (hasNext) {
                return builderWithExpectedSize.build();
            }
        }
    }

    public static int countAffectedRows(ImmutableList results) {
        int i = 0;
        UnmodifiableListIterator it = results.listIterator(0);
        while (it.hasNext()) {
            // count is null for results built from a Uri, such as inserts, and unboxing it then
            // throws NullPointerException.
            i += ((ContentProviderResult) it.next()).count.intValue();
        }
        return i;
    }

    public static final class ApplyStats {
        public int batches = 0;

        @Override
        final public String toString() {
            return "Stats{batches=" + batches + "}";
        }
    }
}
