/*
 * Reads program rows of the TV provider and reconciles them with a new list for one channel.
 * readPrograms loads every row a program URI returns into an immutable list, and gives an empty
 * list for a null or empty cursor. updatePrograms loads the stored programs for the span of the
 * new list and walks both lists with two indexes. It keeps identical entries, updates those with
 * the same title, inserts new ones and deletes old ones that end earlier. Operations go out in
 * batches of up to 200, and each outcome is counted in a ProgramsSyncResult.
 */
package by.rennelor.iptv4atv.tvinput.tvcontract;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import by.rennelor.iptv4atv.tvinput.tvcontract.model.ProgramRecord;
import by.rennelor.iptv4atv.tvinput.tvcontract.model.ProgramsSyncResult;
import by.rennelor.utils.ContentProviderBatch;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TvContractProgramsUtils {

    private static final Logger logger = LoggerFactory.getLogger("TvContractChannelsUtils");

    public static ImmutableList<ProgramRecord> queryPrograms(
        ContentResolver resolver, Uri channelUri, long startMs, long endMs
    ) {
        Uri programUri = c.q.a.a.a_2.a(channelUri, startMs, endMs);

        // Any failure is logged and turned into an empty list, so callers can't tell an empty
        // result from a failed query.
        try {
            return readPrograms(resolver, programUri);
        } catch (Exception ex) {
            logger.warn("Unable to get programs for [{}]\n", channelUri, ex);
        }
        return ImmutableList.of();
    }

    private static ImmutableList<ProgramRecord> readPrograms(ContentResolver resolver, Uri programsUri) {

        ImmutableList.Builder<ProgramRecord> builder = ImmutableList.builderWithExpectedSize(128);
        // Try-with-resources closes the cursor on both paths; the 128 above is only a size hint.
        try (Cursor cursor = resolver.query(programsUri, null, null, null, null)) {
            if (cursor != null && cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    builder.add(ProgramRecord.fromCursor(cursor));
                }
            } else {
                return ImmutableList.of();
            }
        }
        return builder.build();
    }

    public static ProgramsSyncResult updatePrograms(Context context, long channelId, List<ProgramRecord> newPrograms)
        throws ProgramsUpdateException {

        Uri programsForUri = c.q.a.a.a_2.b(channelId);
        ContentProviderBatch.Stats stats = new ContentProviderBatch.Stats();

        ProgramsSyncResult.Builder resultBuilder = ProgramsSyncResult.builder();
        resultBuilder.channelId(channelId);

        final int batchSize = 200; // max number of operations in batch update.
        resultBuilder.batchSize(batchSize);

        int total = newPrograms.size();
        // An empty list returns early with only the channel id and batch size set, without
        // touching the provider.
        if (total == 0) {
            return resultBuilder.build();
        }

        ContentResolver resolver = context.getContentResolver();

        //
        // batch update programs
        //
        // only old programs between the start of the first new program and
        // the end of the last new program are compared
        List<ProgramRecord> oldPrograms;
        try {
            // The bounds passed in are the first new start plus 1 ms and the last new end minus 1
            // ms: new programs spanning 1000 to 5000 give 1001 and 4999. Only a RuntimeException
            // is converted here.
            oldPrograms = readPrograms(resolver, c.q.a.a.a_2.a(
                programsForUri,
                newPrograms.get(0).startTimeMs() + 1,
                newPrograms.get(newPrograms.size() - 1).endTimeMs() - 1));
        } catch (RuntimeException ex) {
            throw new ProgramsUpdateException(ex);
        }

        boolean addNewItem;
        int idx = 0;
        int oldIdx = 0;
        ArrayList<ContentProviderOperation> batch = new ArrayList<>(batchSize);
        // Each pass advances idx, oldIdx or both, so the loop ends. Same or same-title pairs move
        // both indexes, an insert moves only idx and a delete moves only oldIdx. With old [A
        // 10-11, B 11-12] and new [C 10-12], A ends before C with another title and is deleted. B
        // ends with C, so C is inserted and the loop stops, leaving B untouched.
        while (idx < total) {
            addNewItem = false;
            ProgramRecord newProgram = newPrograms.get(idx);
            // Once the old list is used up, every remaining new program is inserted.
            ProgramRecord oldProgram = oldIdx < oldPrograms.size() ? oldPrograms.get(oldIdx) : null;

            if (oldProgram != null) {
                if (oldProgram.isSame(newProgram)) {
                    // same
                    oldIdx++;
                    idx++;
                    resultBuilder.addSame(1);

                } else if (hasSameTitle(oldProgram, newProgram)) {
                    // only update
                    batch.add(ContentProviderOperation
                        .newUpdate(c.q.a.a.a_2.c(oldProgram.id()))
                        .withValues(newProgram.toContentValues())
                        .build());
                    oldIdx++;
                    idx++;
                    resultBuilder.addUpdated(1);

                } else if (oldProgram.endTimeMs() >= newProgram.endTimeMs()) {
                    // old program ends not earlier than the new one => insert new
                    addNewItem = true;
                    idx++;
                    resultBuilder.addInserted(1);

                } else {
                    // drop old
                    batch.add(ContentProviderOperation
                        .newDelete(c.q.a.a.a_2.c(oldProgram.id()))
                        .build());
                    oldIdx++;
                    resultBuilder.addDeleted(1);
                }
            } else {
                // add at end
                addNewItem = true;
                idx++;
                resultBuilder.addInserted(1);
            }

            if (addNewItem) {
                batch.add(ContentProviderOperation
                    .newInsert(c.q.a.a.a_2.d_2.a)
                    .withValues(newProgram.toContentValues())
                    .build());
            }

            // A flush happens at 200 operations or once the last new program is consumed; steps
            // that find the same program add no operation, so the final batch may be empty and is
            // then skipped.
            if (!batch.isEmpty() && (batch.size() >= batchSize || idx >= total)) {
                try {
                    ContentProviderBatch.applyBatch(resolver, "android.media.tv", batch, stats);

                } catch (RemoteException | OperationApplicationException ex) {
                    // Batches applied before the failing one stay applied.
                    throw new ProgramsUpdateException(ex);
                }
                batch.clear();
            }
        }

        // The same stats object is passed to every applyBatch call, so this is the applied total
        // over all batches.
        resultBuilder.appliedOperations(stats.applied);
        return resultBuilder.build();
    }

    /**
     * TextUtils.equals treats two null titles as equal.
     */
    private static boolean hasSameTitle(ProgramRecord old, ProgramRecord newP) {
        return TextUtils.equals(old.title(), newP.title());
    }

    /** Exception when failed to update programs table */
    public static class ProgramsUpdateException extends Exception {
        ProgramsUpdateException(Exception ex) {
            super("Failed to update programs");
            initCause(ex);
        }
    }
}
