package sources;

import androidx.fragment.app.Fragment;

import by.rennelor.iptv4atv.ui.setup.SetupActivity;

import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

/**
 * Kind 10: emits the setup catalogue of the fragment's SetupActivity once and completes. The
 * catalogue is created on first use by the activity.
 */
public final class FragmentCallables implements ObservableOnSubscribe {

    public final Fragment fragment;
    public final int kind;

    public FragmentCallables(Fragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void subscribe(ObservableEmitter emitter) {
        SetupActivity activity = (SetupActivity) fragment.requireActivity();
        emitter.onNext(activity.getTvInputSetupHelper());
        emitter.onComplete();
    }
}
