/*
 * Delivers content-unblock events to every listener in a list when type is 0. Any other type
 * treats target as a single listener and calls it inside a trace session.
 */
package app.tvplayer;

import android.media.tv.TvContentRating;

import by.rennelor.soltedor.R;

import java.util.List;

import perf.TraceSession;

import app.tracing.TraceProvider;

public final class ContentUnblockDispatcher implements ContentUnblockListener {

    public final int type;
    public final Object target;

    public ContentUnblockDispatcher(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void onUnblockContent(TvContentRating unblockedRating) {
        switch (type) {
            case 0:
                // Listeners run in list order, and target must be a List here or the cast fails.
                for (ContentUnblockListener listener : (List<ContentUnblockListener>) target) {
                    listener.onUnblockContent(unblockedRating);
                }
                break;
            default:
                try (TraceSession p = TraceProvider.INSTANCE.traceFor(R.string.fb_perf_session_on_unblock_content)) {
                    ((ContentUnblockListener) target).onUnblockContent(unblockedRating);
                }
        }
    }
}
