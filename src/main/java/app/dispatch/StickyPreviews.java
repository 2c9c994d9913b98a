/*
 * Builds, recognizes and reconciles the sticky preview of the configured TV app.
 * updateStickyPreviews takes the current preview list and returns a Single of the next list. When
 * the tv app is disabled, it returns the list as is. Otherwise it looks for the first entry
 * accepted by FilterPredicate(3). If there is none, it inserts the given preview, unless other
 * previews exist and keepWithOthers is false. If one is found, it updates that entry when it
 * differs, or deletes it when it shares the list with others and keepWithOthers is false. The
 * insert, update and delete results pass through PreviewUpdater or PreviewUpdates to produce the
 * returned list.
 */
package app.dispatch;

import android.net.Uri;

import android.media.tv.TvContract;

import analytics.Analytics;
import app.tasks.DeferredTask;
import app.tvcontent.Preview;
import app.tvcontent.Program;
import app.tvinput.FilterPredicate;


import by.rennelor.iptv4atv.tvinput.service.configs.PreviewsConfig;
import by.rennelor.iptv4atv.tvinput.tvcontract.db.TvDao;
import by.rennelor.soltedor.R;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Iterator;
import java.util.List;


import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maintains the sticky preview which opens the configured TV app.
 */
public final class StickyPreviews {

    public static final Logger logger = LoggerFactory.getLogger("PreviewsSticky");
    /**
     * The same value is used as isLive for every sticky preview that createStickyPreview builds.
     */
    public static final Boolean enabled = Boolean.TRUE;

    /**
     * The title comes from resources; poster, aspect ratio and intent all come from tvApp.
     */
    public static Preview createStickyPreview(final long channelId, final PreviewsConfig.Sticky.TvApp tvApp) {
        final Uri posterArtUri = tvApp.getPosterArtUri();
        final Preview.PreviewBuilder previewBuilder = new Preview.PreviewBuilder();
        previewBuilder.channelId = channelId;
        previewBuilder.title = Analytics.context().getString(R.string.iptv_watch_tv);
        String posterArtUri2;
        // A missing poster leaves posterArtUri null rather than failing.
        if (posterArtUri != null) {
            posterArtUri2 = posterArtUri.toString();
        } else {
            posterArtUri2 = null;
        }
        previewBuilder.posterArtUri = posterArtUri2;
        previewBuilder.posterArtAspectRatio = tvApp.getPosterArtAspectRatio();
        previewBuilder.intentUri = tvApp.getIntentUri();
        previewBuilder.type = 6;
        previewBuilder.isLive = StickyPreviews.enabled;
        previewBuilder.weight = 2147483147;
        return (Preview) previewBuilder.build();
    }

    public static boolean isStickyPreview(final Preview preview) {
        return preview.getType() == 6 && preview.getLiveChannelId() == -1L;
    }

    public static Single updateStickyPreviews(final PreviewsConfig.Sticky sticky, final Preview preview, final List list) {

        final PreviewsConfig.Sticky.TvApp tvApp = sticky.getTvApp();
        // An existing sticky preview is not removed on this path; the list comes back unchanged.
        if (!tvApp.isEnabled()) {
            final Single cp = Single.just(list);
            return cp;
        }

        final boolean keepWithOthers = tvApp.isKeepWithOthers();
        final FilterPredicate predicate = new FilterPredicate(3);
        // first preview of the list accepted by the predicate, or null
        final Iterator iterator = list.iterator();
        Object found;
        do {
            if (!iterator.hasNext()) {
                found = null;
                break;
            }
            found = iterator.next();
        } while (!predicate.apply(found));
        final Preview v2 = (Preview) found;
        // For example, three other previews with keepWithOthers false return the list unchanged,
        // while an empty list, or keepWithOthers true, inserts the preview.
        if (v2 == null) {
            if (!list.isEmpty() && !keepWithOthers) {
                logger.debug("No need in Sticky TV App preview. There are other previews.");
                return Single.just(list);
            }
            PreviewUpdates.logger.debug("Adding new preview: {}", preview);
            final Single updateTask = TvDao.insertRow(TvContract.PreviewPrograms.CONTENT_URI, preview, Preview.view);
            // PreviewUpdater kind 1 appends the inserted preview with its new id.
            return updateTask.map(new PreviewUpdater(list, preview, 1));
        }

        final long existingId = v2.getId();
        // The new preview takes the stored id, so both the comparison and any update target the
        // existing row.
        final Program.ProgramBuilder builder = new Preview.PreviewBuilder(preview);
        builder.id = existingId;
        final Preview updated = (Preview) builder.build();
        // When the match is the only preview, full equals decides whether to update; the shared
        // case below compares only content through isSameContent.
        if (list.size() == 1) {
            if (!v2.equals(updated)) {
                return PreviewUpdates.updatePreview(updated, list);
            }
            logger.debug("Sticky TV App preview exists and up-to-date.");
            return Single.just(list);
        }

        if (!keepWithOthers) {
            // The result of DeferredTask(v2, 7) goes to PreviewUpdater kind 2, which drops v2 from
            // the list only when that result is 1; the work runs on the io scheduler.
            final Single deletePrevTask = Single.fromCallable(new DeferredTask(v2, 7));
            return deletePrevTask.map(new PreviewUpdater(list, v2, 2)).subscribeOn(Schedulers.io());
        }

        if (!v2.isSameContent(updated)) {
            return PreviewUpdates.updatePreview(updated, list);
        }
        logger.debug("Sticky TV App preview exists and up-to-date.");
        final Single cp = Single.just(list);
        return cp;
    }
}
