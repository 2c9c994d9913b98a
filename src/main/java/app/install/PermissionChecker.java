/*
 * Requests the external-storage read permission for a guided-step fragment and turns the final
 * answer into a Maybe. Several side-effect callbacks are attached to success and error before the
 * result is mapped.
 */
package app.install;

import app.appcheck.DispatchingCallbacks;
import app.epg.pipeline.RxStepMapper;
import app.fragments.FragmentCallbacks;
import app.sharedconfig.CallbackRunnable;

import by.rennelor.analytics.TrackedGuidedStepFragment;

import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.tbruyelle.rxpermissions3.RxPermissions;



public final class PermissionChecker {

    public static final Logger logger = LoggerFactory.getLogger("PermissionChecker");

    public static Maybe requestStoragePermission(
        TrackedGuidedStepFragment step, CallbackRunnable callback) {
        
        RxPermissions requester = new RxPermissions(step);
        String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE"};

        // requestEach emits one Permission per requested name; with a single name, lastElement
        // yields that result, or an empty Maybe if the stream completes without one.
        Observable req = requester.requestEach(permissions);

        // The last step is InstallProgressHandler kind 1. It runs the callback only when the
        // callback is non-null, result.granted is false and result.shouldShowRequestPermissionRationale is true.
        Maybe completer = req.lastElement()
            .doOnSuccess(new DispatchingCallbacks(5))
            .doOnError(new DispatchingCallbacks(6))
            .doOnSuccess(new FragmentCallbacks(step, 28))
            .doOnError(new DispatchingCallbacks(7))
            .doOnSuccess(new InstallProgressHandler(callback, 1));

        RxStepMapper mapper = new RxStepMapper(15);
        // The returned Maybe is cold, so nothing is requested until a caller subscribes, and each
        // subscription requests again.
        return completer.map(mapper);
    }
}
