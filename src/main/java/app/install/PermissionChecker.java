package app.install;

import app.appcheck.DispatchingCallbacks;
import app.epg.pipeline.RxStepMapper;
import app.fragments.FragmentCallbacks;
import app.sharedconfig.CallbackRunnable;

import by.rennelor.analytics.TrackedGuidedStepFragment;

import mh.u_2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ug.d;
import ug.f_2;

import xh.a0_2;
import xh.v_2;

import zh.t0_2;

public final class PermissionChecker {

    public static final Logger logger = LoggerFactory.getLogger("PermissionChecker");

    public static v_2 requestStoragePermission(
        TrackedGuidedStepFragment step, CallbackRunnable callback) {
        
        f_2 requester = new f_2(step);
        // READ_EXTERNAL_STORAGE is the only permission requested.
        String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE"};

        u_2 req = u_2.x(f_2.b).k(new d(requester, permissions));

        // The last step is InstallProgressHandler kind 1. It runs the callback only when the
        // callback is non-null, result.b is false and result.c is true.
        a0_2 completer = new t0_2<>(req)
            .i(new DispatchingCallbacks(5))
            .h(new DispatchingCallbacks(6))
            .i(new FragmentCallbacks(step, 28))
            .h(new DispatchingCallbacks(7))
            .i(new InstallProgressHandler(callback, 1));

        RxStepMapper mapper = new RxStepMapper(15);
        return new v_2<>(completer, mapper);
    }
}
