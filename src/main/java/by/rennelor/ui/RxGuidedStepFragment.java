/*
 * Mirrors each lifecycle callback of a leanback guided-step fragment into a BehaviorSubject so
 * that Rx streams can be bound to the fragment's lifecycle. Callbacks on the way up emit after
 * calling super, and callbacks on the way down emit before calling super, so subscribers see each
 * event while the fragment is still in that state. bindToLifecycle and bindUntilEvent build their
 * transformers from that one subject, and lifecycle() exposes it read-only. Because the subject is
 * a BehaviorSubject, a late subscriber first receives the most recent event.
 */
package by.rennelor.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.leanback.app.GuidedStepSupportFragment;

import com.trello.rxlifecycle4.LifecycleProvider;
import com.trello.rxlifecycle4.LifecycleTransformer;
import com.trello.rxlifecycle4.RxLifecycle;
import com.trello.rxlifecycle4.android.FragmentEvent;
import com.trello.rxlifecycle4.android.RxLifecycleAndroid;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;




/**
 * A simple base Fragment that mirrors its lifecycle events to
 * an observable source.
 */
public class RxGuidedStepFragment extends GuidedStepSupportFragment
        implements LifecycleProvider<FragmentEvent> {

    @NonNull
    @Override
    public final <T> LifecycleTransformer<T> bindToLifecycle() {
        // Events emitted through this transformer end the subscription according to the fragment
        // lifecycle mapping of RxLifecycleAndroid.
        return RxLifecycleAndroid.bindFragment(lifecycleSubject);
    }

    /**
     * The returned transformer ends the bound stream when the subject emits the given event; for
     * example, binding with PAUSE stops the stream at onPause whatever the default mapping would
     * choose.
     */
    @NonNull
    @Override
    public final <T> LifecycleTransformer<T> bindUntilEvent(@NonNull FragmentEvent event) {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    @NonNull
    @Override
    public final Observable<FragmentEvent> lifecycle() {
        // hide() wraps the subject so callers cannot cast it back to a subject and push their own
        // events.
        return lifecycleSubject.hide();
    }

    /**
     * Until onAttach runs it holds no value, so a subscriber receives nothing until ATTACH is
     * emitted.
     */
    public final BehaviorSubject<FragmentEvent> lifecycleSubject = BehaviorSubject.create();

    @Override
    public final void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Emitted after super so that ATTACH arrives once the fragment is attached to its context.
        lifecycleSubject.onNext(FragmentEvent.ATTACH);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(FragmentEvent.CREATE);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // CREATE_VIEW is emitted as soon as the view exists.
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
    }

    @Override
    public final void onPause() {
        // Emitting before super ends streams bound to PAUSE while the fragment is still resumed;
        // the later teardown callbacks follow the same order.
        lifecycleSubject.onNext(FragmentEvent.PAUSE);
        super.onPause();
    }

    @Override
    public final void onStop() {
        lifecycleSubject.onNext(FragmentEvent.STOP);
        super.onStop();
    }

    @Override
    public final void onDestroyView() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
        super.onDestroyView();
    }

    @Override
    public final void onDestroy() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY);
        super.onDestroy();
    }

    @Override
    public final void onDetach() {
        lifecycleSubject.onNext(FragmentEvent.DETACH);
        super.onDetach();
    }
}
