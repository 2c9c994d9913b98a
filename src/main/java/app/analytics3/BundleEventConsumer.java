/*
 * Logs one time-shift Firebase event per item. The type fixed at construction picks the class the
 * item is cast to, the owner's parameter names used to fill a Bundle, and the owner's event name
 * passed to logEvent. An item of the wrong class for the type throws ClassCastException.
 */
package app.analytics3;

import android.os.Bundle;

import app.events.LevelInfo;
import app.events.ProgressInfo;
import app.events.TitleSource;

public final class BundleEventConsumer implements io.reactivex.rxjava3.functions.Consumer {
    public final int type;
    public final TimeShiftAnalytics owner;

    public BundleEventConsumer(TimeShiftAnalytics owner, int i) {
        this.type = i;
        this.owner = owner;
    }

    @Override
    public final void accept(final Object obj) {
        int i = this.type;
        TimeShiftAnalytics owner = this.owner;
        switch (i) {
            case 0:
                ProgressInfo progressInfo = (ProgressInfo) obj;
                owner.getClass();
                Bundle bundle = new Bundle(2);
                bundle.putString(owner.typeParam, progressInfo.getLabel());
                // -1 means no position, so the position parameter is left out; progress 1500 is
                // sent as a long, while -1 leaves only the label.
                if (progressInfo.getProgress() != -1L) {
                    bundle.putLong(owner.pauseCurrentPosParam, progressInfo.getProgress());
                }
                owner.analytics.logEvent(owner.pauseEvent, bundle);
                break;
            case 1:
                TitleSource title = (TitleSource) obj;
                owner.getClass();
                Bundle bundleTitle = new Bundle(1);
                bundleTitle.putString(owner.typeParam, title.getTitle());
                owner.analytics.logEvent(owner.seekToEvent, bundleTitle);
                break;
            // Any type other than 0 or 1 is treated as a speed change; TimeShiftAnalytics passes
            // 2.
            default:
                LevelInfo levelInfo = (LevelInfo) obj;
                owner.getClass();
                Bundle bundle1 = new Bundle(2);
                bundle1.putString(owner.typeParam, levelInfo.getLabel());
                bundle1.putFloat(owner.speedParam, levelInfo.getLevel());
                owner.analytics.logEvent(owner.speedEvent, bundle1);
                break;
        }
    }
}
