package app.fragments;

import by.rennelor.analytics.TrackedGuidedStepFragment;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * Consumers bound to a screen, picked by kind. Kind 28 hands a storage permission result to the
 * screen's analytics, next to the error that DispatchingCallbacks kind 7 reports to the hub.
 */
public final class FragmentCallbacks implements Consumer {

    public final Object fragment;
    public final int kind;

    public FragmentCallbacks(Object fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void accept(Object value) {
        ((TrackedGuidedStepFragment) fragment).logEvent(value);
    }
}
