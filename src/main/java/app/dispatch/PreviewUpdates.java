/*
 * Writes a changed preview into its existing provider row and maps the result through
 * PreviewUpdater kind 0 into the next list; StickyPreviews calls it when the sticky preview
 * differs from the stored one.
 */
package app.dispatch;

import app.tvcontent.Preview;


import by.rennelor.iptv4atv.tvinput.tvcontract.db.TvDao;

import io.reactivex.rxjava3.core.Single;

import java.util.List;


import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PreviewUpdates {

    public static final Logger logger = LoggerFactory.getLogger("Previews");

    public static Single updatePreview(final Preview preview, final List list) {
        PreviewUpdates.logger.debug("Updating existing preview with: {}", preview);
        final Single updateTask = TvDao.updateRow(preview.getPreviewProgramUri(), preview, Preview.view);
        return updateTask.map(new PreviewUpdater(list, preview, 0));
    }
}
