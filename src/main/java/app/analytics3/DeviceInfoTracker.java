/*
 * Resolves Firebase user-property names and device-info event and parameter names from string
 * resources once. On subscribe it hands the first AppStart item of the stream to
 * CallbackDispatcher with selector 7, and errors go to EventsHelper.processor. The Context is used
 * only in the constructor and is not stored.
 */
package app.analytics3;

import android.content.Context;

import by.rennelor.soltedor.R;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import analytics.EventsHelper;

public final class DeviceInfoTracker implements analytics.EventSubscriber {
    public static final Logger LOG = LoggerFactory.getLogger("AppStartProcessor");
    public final FirebaseAnalytics analytics;
    public final String appVersionProperty;
    public final String buildNumberProperty;
    public final String deviceModelProperty;
    public final String deviceInfoEvent;
    public final String deviceParam;
    public final String manufacturerParam;
    public final String modelParam;
    public final String hasKeyboardParam;
    public final String navigationParam;

    /**
     * Every name must resolve here; a missing resource makes getString throw
     * Resources.NotFoundException, so construction fails.
     */
    public DeviceInfoTracker(Context context, FirebaseAnalytics firebaseAnalytics) {
        this.analytics = firebaseAnalytics;
        this.deviceModelProperty = context.getString(R.string.fb_device_model_property);
        this.appVersionProperty = context.getString(R.string.fb_app_version_property);
        this.buildNumberProperty = context.getString(R.string.fb_app_build_number_property);
        this.deviceInfoEvent = context.getString(R.string.fb_device_info_event);
        this.deviceParam = context.getString(R.string.fb_device_info_device_param);
        this.manufacturerParam = context.getString(R.string.fb_device_info_manufacturer_param);
        this.modelParam = context.getString(R.string.fb_device_info_model);
        this.hasKeyboardParam = context.getString(R.string.fb_device_info_has_keyboard);
        this.navigationParam = context.getString(R.string.fb_device_info_navigation);
    }

    @Override
    public final <T> void subscribe(io.reactivex.rxjava3.core.Observable<T> publishStep) {
        // take(1) disposes the upstream after the first AppStart, so later AppStart items in the
        // same stream are not dispatched again.
        publishStep.compose(EventsHelper.createEmitter(app.events.AppStart.class)).take(1L).subscribe(new app.dispatch.CallbackDispatcher(this, 7), EventsHelper.processor, io.reactivex.rxjava3.internal.functions.Functions.EMPTY_ACTION);
    }
}
