/*
 * Validates a broadcast that reports a preview program as no longer browsable, then looks up that
 * preview row and processes it without blocking the receiver. The checks run in order and each one
 * returns early with a warning: the device must support previews, the action must be the
 * preview-browsable-disabled action, and the intent must carry a preview id. After that, goAsync()
 * keeps the broadcast open, and the pending result is released in doFinally once the lookup
 * succeeds or fails.
 */
package by.rennelor.iptv4atv.tvinput.tvcontract.previews;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.media.tv.TvContract;

import by.rennelor.iptv4atv.tvinput.tvcontract.db.TvDao;

import device.BuildFlags;

import app.dispatch.PreviewEventConsumer;

import install.PendingResultFinisher;
import app.playlist.install.ProcessingFunction;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.rxjava3.core.Single;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.rx.LoggingErrorConsumerFactory;

import app.tvcontent.Preview;


/**
 * Handles the system broadcast sent when a preview program is no longer browsable.
 */
public final class PreviewBrowsableDisabledReceiver extends BroadcastReceiver {

    public static final int DEFAULT_VALUE = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        final Logger log = LoggerFactory.getLogger("PreviewBrowsableDisabledReceiver");

        if (!BuildFlags.SUPPORTS_PREVIEWS) {
            log.warn("Device does not support previews. Unexpected");
            return;
        }

        String action = intent.getAction();
        if (!TvContract.ACTION_PREVIEW_PROGRAM_BROWSABLE_DISABLED.equals(action)) {
            log.warn("Unexpected action received: {}. Ignore.", action);
            return;
        }

        // -1 is the default when the extra is absent, so a missing id is caught by the check
        // below.
        long previewId = intent.getLongExtra(TvContract.EXTRA_PREVIEW_PROGRAM_ID, -1L);
        if (previewId == -1) {
            log.warn("Unknown preview id. Ignore.");
            return;
        }

        // Keeps the broadcast alive until the asynchronous lookup completes.
        final AtomicReference<PendingResult> pendingResult = new AtomicReference<>(goAsync());

        // The row URI is the preview-programs content URI with the id appended, so the lookup
        // targets exactly one row.
        Single preview = TvDao.observeRow(
                ContentUris.withAppendedId(TvContract.PreviewPrograms.CONTENT_URI, previewId),
                Preview.view);
        Single processed = preview.flatMap(new ProcessingFunction(20));
        // doFinally runs after success, error or disposal, so the finisher always gets the held
        // pending result and ends the broadcast.
        PendingResultFinisher finisher = new PendingResultFinisher(pendingResult, 2);
        processed.doFinally(finisher).subscribe(
                new PreviewEventConsumer(log, 0),
                LoggingErrorConsumerFactory.create(log, "preview lookup from broadcast receiver", null)
        );
    }
}
