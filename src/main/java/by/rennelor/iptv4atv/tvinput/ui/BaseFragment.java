/*
 * Guided-step fragment base that sends a screen-view event to analytics each time a fragment
 * resumes. After the static block sets analyticsEnabled, every instance creates its own
 * lifecycleSubject. onAttach registers that subject, wrapped in m0, as an event source with
 * AnalyticsHolder. onResume then pushes a ScreenViewEvent into it, and onDetach completes it.
 * Attach and resume call the superclass first; detach completes the subject before calling
 * super.onDetach.
 */
package by.rennelor.iptv4atv.tvinput.ui;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import i.d.l0.e.e.m0;

import lib.core.analytics.Analytics;
import lib.core.analytics.events.ScreenViewEvent;
import lib.core.app.AnalyticsHolder;
import lib.core.ui.BaseGuidedStepFragment;
import lib.core.util.Checks;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseFragment extends BaseGuidedStepFragment {

    public static final Logger log = LoggerFactory.getLogger("TrackedGuidedStepFragment");

    public static final boolean analyticsEnabled;

    /**
     * This is the runtime subclass name, so a WarningFragment instance reports "WarningFragment",
     * not "BaseFragment".
     */
    public final String screenName = getClass().getSimpleName();

    public i.d.q0.b_2<Object> lifecycleSubject = analyticsEnabled
            ? new i.d.q0.b_2<>()
            : null;

    static {
        // Analytics.init() runs once per class load, before the flag is set and before any
        // instance reads the flag.
        Analytics.init();
        analyticsEnabled = true;
    }

    @Override
    public void onAttach(Context context) {
        attachAnalytics(context);
    }

    @Override
    public void onDetach() {
        completeSubjectOnDetach();
    }

    @Override
    public void onResume() {
        reportScreen();
    }

    private void attachAnalytics(Context context) {
        super.onAttach(context);

        if (lifecycleSubject != null) {
            AnalyticsHolder.get().addEventSource(new m0<>(lifecycleSubject));
        }
    }

    private void completeSubjectOnDetach() {
        if (lifecycleSubject != null) {
            lifecycleSubject.onComplete();
        }
        super.onDetach();
    }

    private void reportScreen() {
        super.onResume();

        if (lifecycleSubject != null) {
            log.debug("Reporting screen [{}] to analytics", screenName);
            FragmentActivity activity = requireActivity();
            Checks.checkNotNull(screenName);
            lifecycleSubject.a(new ScreenViewEvent(activity, screenName));
        }
    }
}
