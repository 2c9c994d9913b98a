/*
 * Reports memory trim events. The constructor resolves one event name and seven parameter names
 * from string resources, and subscribe routes root events passing the MemoryTrimState filter to a
 * CallbackDispatcher with code 14. The names are public final fields set once, so they stay fixed
 * for the logger's life.
 */
package app.analytics3;

import android.content.Context;

import app.dispatch.CallbackDispatcher;
import app.events.MemoryTrimState;

import analytics.EventSubscriber;
import analytics.EventsHelper;

import by.rennelor.soltedor.R;

import com.google.firebase.analytics.FirebaseAnalytics;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.internal.functions.Functions;

public final class MemoryTrimLogger implements EventSubscriber {

    public final FirebaseAnalytics analytics;
    public final String memoryTrimEvent;
    /**
     * Parameter keys, one per trim detail, each taken from its own fb_memory_trim_* string
     * resource.
     */
    public final String trimLevelParam;
    public final String totalMemMbParam;
    public final String thresholdMbParam;
    public final String largeMemoryClassMbParam;
    public final String isLowRamDeviceParam;
    public final String availableMemMbParam;
    public final String totalPssMbParam;

    public MemoryTrimLogger(Context context, FirebaseAnalytics analytics) {
        this.analytics = analytics;
        memoryTrimEvent = context.getString(R.string.fb_memory_trim);
        trimLevelParam = context.getString(R.string.fb_memory_trim_level);
        totalMemMbParam = context.getString(R.string.fb_memory_trim_total_mem_mb);
        thresholdMbParam = context.getString(R.string.fb_memory_trim_threshold_mb);
        largeMemoryClassMbParam = context.getString(R.string.fb_memory_trim_large_memory_class_mb);
        isLowRamDeviceParam = context.getString(R.string.fb_memory_trim_is_low_ram_device);
        availableMemMbParam = context.getString(R.string.fb_memory_trim_available_mem_mb);
        totalPssMbParam = context.getString(R.string.fb_memory_trim_total_pss_mb);
    }

    @Override
    public final <T> void subscribe(Observable<T> root) {
        Observable<T> sources =
                root.filter(EventsHelper.isInstance(MemoryTrimState.class));
        // The Disposable is not stored, so this subscription is not cancelled from here; errors go
        // to EventsHelper.ERROR_HANDLER and completion is ignored.
        sources.subscribe(new CallbackDispatcher(this, 14), EventsHelper.ERROR_HANDLER, Functions.EMPTY_ACTION);
    }
}
