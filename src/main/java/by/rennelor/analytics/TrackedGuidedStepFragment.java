/*
 * Runs two RxJava streams on a leanback guided step fragment, the same way the branded fragment
 * does. Framework callbacks feed lifecycleSubject for RxLifecycle: the event comes after super on
 * the way up and before super on the way down. Every logging name, including postEvent,
 * sendAnalytics and sendEvent, ends in logEvent, and onResume adds a screen-view pair.
 * eventSubject reaches the analytics hub in onAttach and is completed in onDetach, so logging only
 * counts between those two calls.
 */
package by.rennelor.analytics;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.app.GuidedStepSupportFragment;

import analytics.Analytics;

import app.events.PairFactory;
import app.events.UserActionBase;

import com.trello.rxlifecycle4.LifecycleProvider;
import com.trello.rxlifecycle4.LifecycleTransformer;
import com.trello.rxlifecycle4.RxLifecycle;
import com.trello.rxlifecycle4.android.FragmentEvent;
import com.trello.rxlifecycle4.android.RxLifecycleAndroid;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;
import io.reactivex.rxjava3.subjects.PublishSubject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Guided step fragment that sends a screen-view event to analytics on every resume. Events go
 * through a subject that is handed to the analytics hub on attach and completed on detach.
 * lifecycleSubject replays the last lifecycle event for RxLifecycle bindings.
 */
public class TrackedGuidedStepFragment extends GuidedStepSupportFragment implements LifecycleProvider<FragmentEvent> {

    public static final Logger log = LoggerFactory.getLogger("TrackedGuidedStepFragment");

    /**
     * getClass() gives the concrete step's class, so each guided step subclass is reported under
     * its own simple name.
     */
    public final String screenName = getClass().getSimpleName();

    /**
     * A BehaviorSubject replays its latest event to new subscribers, so a binding made after
     * RESUME still knows the fragment is resumed.
     */
    public final BehaviorSubject<FragmentEvent> lifecycleSubject = BehaviorSubject.create();

    /**
     * Analytics events of this screen. Events logged before attach or after detach are dropped.
     */
    public final PublishSubject<Object> eventSubject = PublishSubject.create();

    @Override
    @NonNull
    public final Observable<FragmentEvent> lifecycle() {
        // hide() exposes only an Observable, so outside code cannot emit lifecycle events.
        return lifecycleSubject.hide();
    }

    public final Observable<FragmentEvent> lifecycleEvents() {
        return lifecycle();
    }

    @Override
    @NonNull
    public final <T> LifecycleTransformer<T> bindUntilEvent(@NonNull FragmentEvent event) {
        // Ends the bound stream when the named event arrives; for example,
        // bindUntilEvent(DESTROY_VIEW) drops view work when the view goes.
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    @Override
    @NonNull
    public final <T> LifecycleTransformer<T> bindToLifecycle() {
        // Picks the closing event from the latest one; for example, after RESUME the stream ends
        // at PAUSE, and after ATTACH at DETACH.
        return RxLifecycleAndroid.bindFragment(lifecycleSubject);
    }

    /**
     * Hands the event to every analytics sink.
     */
    public final void logEvent(Object event) {
        // No buffering: the event goes at once, on the calling thread, only to current subscribers
        // of the subject.
        eventSubject.onNext(event);
    }

    public final void logUserAction(UserActionBase action) {
        // Like the other user-action names and fbLog, this only forwards to logEvent.
        logEvent(action);
    }

    public final void trackUserAction(UserActionBase action) {
        logEvent(action);
    }

    public final void reportUserAction(UserActionBase action) {
        logEvent(action);
    }

    public final void fbLog(Object event) {
        logEvent(event);
    }

    // The screens post their events under these names too; all go to logEvent.
    public final void postEvent(Object event) {
        logEvent(event);
    }

    public final void sendAnalytics(Object event) {
        logEvent(event);
    }

    public final void sendEvent(Object event) {
        logEvent(event);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Called before ATTACH is emitted, so the hub holds the subject first.
        Analytics.hub().process(eventSubject);
        lifecycleSubject.onNext(FragmentEvent.ATTACH);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(FragmentEvent.CREATE);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW);
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleSubject.onNext(FragmentEvent.START);
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleSubject.onNext(FragmentEvent.RESUME);

        log.debug("Reporting screen [{}] to analytics", screenName);
        // Screen view as a pair of the step's name and the host activity's simple name, such as
        // (PinStepFragment, SetupActivity). It is sent on every resume, including each return to
        // this step.
        logEvent(PairFactory.create(screenName, requireActivity().getClass().getSimpleName()));
    }

    @Override
    public void onPause() {
        // Emitting before super ends the streams bound at RESUME before the framework pauses the
        // fragment.
        lifecycleSubject.onNext(FragmentEvent.PAUSE);
        super.onPause();
    }

    @Override
    public void onStop() {
        lifecycleSubject.onNext(FragmentEvent.STOP);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // DETACH is the last lifecycle event; it closes any bindings that remain.
        lifecycleSubject.onNext(FragmentEvent.DETACH);
        // Completing the subject closes the event source added in onAttach. This happens before
        // super.onDetach.
        eventSubject.onComplete();
        super.onDetach();
    }
}
