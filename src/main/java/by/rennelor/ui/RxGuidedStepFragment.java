package by.rennelor.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.leanback.app.GuidedStepSupportFragment;

import jc.b_2;

import ni.a_2;

import wg.LifecycleProvider;
import wg.LifecycleTransformer;

import xg.FragmentEvent;
import xg.c_2;

import zh.n0_2;

/**
 * A simple base Fragment that mirrors its lifecycle events to
 * an observable source.
 */
public class RxGuidedStepFragment extends GuidedStepSupportFragment
        implements LifecycleProvider<FragmentEvent> {

    @NonNull
    @Override
    public final <T> LifecycleTransformer<T> bindToLifecycle() {
        // Events emitted through this transformer end the subscription according to the mapping in
        // c_2.b.
        return b_2.j(lifecycleSubject, c_2.b);
    }

    public final n0_2 lifecycle() {
        return new n0_2<>(lifecycleSubject);
    }

    public final a_2<FragmentEvent> lifecycleSubject = new a_2<>();

    @Override
    public final void onAttach(@NonNull Context context) {
        // Setup events are emitted after super, so observers see each stage only once the fragment
        // has reached it.
        super.onAttach(context);
        lifecycleSubject.c(FragmentEvent.ATTACH);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.c(FragmentEvent.CREATE);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        lifecycleSubject.c(FragmentEvent.CREATE_VIEW);
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleSubject.c(FragmentEvent.START);
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleSubject.c(FragmentEvent.RESUME);
    }

    @Override
    public final void onPause() {
        // Teardown events are emitted before super, so bound streams are cut off while the
        // fragment is still in its previous state.
        lifecycleSubject.c(FragmentEvent.PAUSE);
        super.onPause();
    }

    @Override
    public final void onStop() {
        lifecycleSubject.c(FragmentEvent.STOP);
        super.onStop();
    }

    @Override
    public final void onDestroyView() {
        lifecycleSubject.c(FragmentEvent.DESTROY_VIEW);
        super.onDestroyView();
    }

    @Override
    public final void onDestroy() {
        lifecycleSubject.c(FragmentEvent.DESTROY);
        super.onDestroy();
    }

    @Override
    public final void onDetach() {
        lifecycleSubject.c(FragmentEvent.DETACH);
        super.onDetach();
    }
}
