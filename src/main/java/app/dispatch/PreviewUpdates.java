package app.dispatch;

import app.tvcontent.Preview;

import bi.s_2;

import by.rennelor.iptv4atv.tvinput.tvcontract.db.TvDao;

import java.util.List;

import mh.c0_2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PreviewUpdates {

    public static final Logger logger = LoggerFactory.getLogger("Previews");

    /**
     * Writes the preview to its stored row first, then maps the given list with it through the
     * kind 0 updater.
     */
    public static s_2 updatePreview(final Preview preview, final List list) {
        PreviewUpdates.logger.debug("Updating existing preview with: {}", preview);
        final c0_2 updateTask = TvDao.updateRow(preview.getChannelUri(), preview, Preview.view);
        return new s_2<>(updateTask, new PreviewUpdater(list, preview, 0));
    }
}
