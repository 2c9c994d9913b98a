package planning;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.media.tv.TvContract;

import analytics.Analytics;

import app.tvcontent.RecordingBase;
import app.util.ContentResolverUtils;

import by.rennelor.iptv4atv.tvinput.tvcontract.db.ProgramsDao;

import java.util.ArrayList;
import java.util.List;

import recordings.AutoRecordingsTask;

/**
 * Stores the auto recordings planned for a channel: each planned recording that the TV provider does
 * not hold yet (no stored recording of the channel has the same content) is added. Returns how many
 * were added.
 */
public final class PlannedRecordingsCollector {

    /** Reads the stored recordings. */
    public final ProgramsDao recordings;

    public PlannedRecordingsCollector(ProgramsDao recordings) {
        this.recordings = recordings;
    }

    public Integer accept(Object item) throws Exception {
        AutoRecordingsTask task = (AutoRecordingsTask) item;
        List stored = (List) recordings.query(recordings.recordingsUri, RecordingBase.MAPPER).blockingGet();
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (RecordingBase planned : task.getRecordings()) {
            boolean known = false;
            for (Object row : stored) {
                RecordingBase storedRecording = (RecordingBase) row;
                if (storedRecording.getChannelId() == task.getChannelId() && storedRecording.isSameContent(planned)) {
                    known = true;
                    break;
                }
            }
            if (!known) {
                operations.add(ContentProviderOperation.newInsert(TvContract.RecordedPrograms.CONTENT_URI)
                        .withValues(planned.toContentValues())
                        .build());
            }
        }
        if (operations.isEmpty()) {
            return 0;
        }
        ContentResolver resolver = Analytics.context().getContentResolver();
        return ContentResolverUtils.applyAll(resolver, operations.iterator(), 200).size();
    }
}
