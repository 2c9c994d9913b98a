package by.rennelor.iptv4atv.tvinput.tvcontract.db;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.RemoteException;

import analytics.Analytics;

import app.media.TimeWindow;
import app.tvcontent.TableDefinition;
import app.util.ContentResolverUtils;

import com.google.common.collect.ImmutableList;

import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

/**
 * Access to one programs-like table of the TV provider: the EPG programs, the recorded programs or
 * the reminder (watch next) programs. Reads go through {@link TvDao}; deletes go straight to the
 * content resolver and must run off the main thread.
 */
public final class ProgramsDao {

    public static final Uri PROGRAMS_URI = TvContract.Programs.CONTENT_URI;

    public static final Uri RECORDINGS_URI = TvContract.RecordedPrograms.CONTENT_URI;

    public static final Uri REMINDER_PROGRAMS_URI = TvContract.WatchNextPrograms.CONTENT_URI;

    /**
     * The kind of rows a table holds.
     */
    public interface Mapper {
    }

    /**
     * Rows of the programs and recorded programs tables.
     */
    public static final class Factory implements Mapper {
        public static final Factory INSTANCE = new Factory();

        private Factory() {
        }
    }

    /**
     * Rows of the reminder programs table.
     */
    public static final class ReminderMapper implements Mapper {
        public static final ReminderMapper INSTANCE = new ReminderMapper();

        private ReminderMapper() {
        }
    }

    /**
     * Query uris of the programs table.
     */
    public static final class Selections {

        /**
         * The preview programs of one preview channel (RecentPreviewsMapper's window is the id of
         * the recent-channels preview channel).
         */
        public Uri forWindow(long channelId) {
            return TvContract.buildPreviewProgramsUriForChannel(channelId);
        }
    }

    /**
     * Delete operations on this DAO's table.
     */
    public final class Operations {

        /**
         * Deletes every program that ended before the given time (UTC millis).
         */
        public ContentProviderOperation deleteOlderThan(long time) {
            return ContentProviderOperation.newDelete(contentUri)
                    .withSelection("end_time_utc_millis<?", new String[] {String.valueOf(time)})
                    .build();
        }

        /**
         * Deletes every row of one channel.
         */
        public ContentProviderOperation deleteForChannel(long channelId) {
            return ContentProviderOperation.newDelete(contentUri)
                    .withSelection("channel_id=?", new String[] {String.valueOf(channelId)})
                    .build();
        }
    }

    public final Uri contentUri;

    /**
     * The recorded programs table, whatever table this DAO is for.
     */
    public final Uri recordingsUri = RECORDINGS_URI;

    public final Mapper mapper;

    public final Logger logger;

    public final ContentResolver resolver;

    public final Selections selections = new Selections();

    public final Operations operations = new Operations();

    public ProgramsDao(Uri contentUri, Mapper mapper, Logger logger) {
        this.contentUri = contentUri;
        this.mapper = mapper;
        this.logger = logger;
        this.resolver = Analytics.context().getContentResolver();
    }

    /**
     * The EPG programs table.
     */
    public static ProgramsDao create(Logger logger) {
        return programs(logger);
    }

    public static ProgramsDao programs(Logger logger) {
        return new ProgramsDao(PROGRAMS_URI, Factory.INSTANCE, logger);
    }

    public static ProgramsDao recordings(Logger logger) {
        return new ProgramsDao(RECORDINGS_URI, Factory.INSTANCE, logger);
    }

    /**
     * The rows of {@code queryUri} read as {@code table} rows.
     */
    public Single query(Uri queryUri, TableDefinition table) {
        return TvDao.queryList(queryUri, null, table, logger);
    }

    /**
     * The programs of one channel that overlap [startTime; endTime].
     */
    public Single loadPrograms(long channelId, long startTime, long endTime, TableDefinition table) {
        return TvDao.queryList(TvContract.buildProgramsUriForChannel(channelId, startTime, endTime), null, table, logger);
    }

    /**
     * Deletes every row of this DAO's table and returns how many were removed.
     */
    public int deleteAll() throws TvDao.DeleteException {
        return TvDao.delete(contentUri, logger);
    }

    /**
     * Deletes the rows of each channel. Result i is the one for channelIds[i].
     */
    public ImmutableList deleteByChannelIds(long[] channelIds) throws TvDao.DeleteException {
        List<ContentProviderOperation> deletes = new ArrayList<>(channelIds.length);
        for (long channelId : channelIds) {
            deletes.add(operations.deleteForChannel(channelId));
        }
        try {
            return ContentResolverUtils.applyAll(resolver, deletes.iterator(), 500);
        } catch (RemoteException | OperationApplicationException e) {
            throw TvDao.deleteException(e, contentUri);
        }
    }

    /**
     * The programs of the list that overlap [startTime; endTime], in list order.
     */
    public static ImmutableList keepInRange(long startTime, long endTime, ImmutableList programs) {
        ImmutableList.Builder kept = ImmutableList.builderWithExpectedSize(programs.size());
        for (Object item : programs) {
            TimeWindow program = (TimeWindow) item;
            if (program.getStartTimeUtcMillis() <= endTime && program.getEndTimeUtcMillis() > startTime) {
                kept.add(program);
            }
        }
        return kept.build();
    }
}
