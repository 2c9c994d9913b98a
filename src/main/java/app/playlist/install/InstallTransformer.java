package app.playlist.install;

import android.content.ContentResolver;

import app.appcheck.DispatchAdapter;
import device.BuildFlags;
import app.dispatch.CallbackDispatcher;
import app.logo.LogoResultMapper;
import app.resolver.ResolverFunction;

/**
 * Applies the logo mapper to a bounded buffer of the input. It then derives a second flow from the
 * mapped one and merges the two.
 */
public final class InstallTransformer implements mh.m_2 {
    public final InstallContext installContext;
    public final boolean async;
    public final LogoResultMapper logoResultMapper;

    public InstallTransformer(InstallContext installContext, boolean async, LogoResultMapper logoResultMapper) {
        this.installContext = installContext;
        this.async = async;
        this.logoResultMapper = logoResultMapper;
    }

    @Override
    public tl.a_2 e(mh.h_2 flowable) {
        InstallContext context = this.installContext;
        int bufferSize = mh.h_2.a;
        sh.b_2.c(bufferSize, "capacity");
        mh.h_2 buffered = new wh.k0_2<>(flowable, bufferSize);
        boolean async = this.async;
        LogoResultMapper mapper = this.logoResultMapper;

        mh.m_2 transformer;
        // Without async the mapper is applied inline. With async it runs through DispatchAdapter
        // on scheduler mi.a_2.b.
        if (!async) {
            transformer = new CallbackDispatcher(mapper, 0);
        } else {
            mh.b0_2 scheduler = mi.a_2.b;
            transformer = new DispatchAdapter(1, scheduler, mapper);
        }

        mh.h_2 step = buffered.i(transformer).w().B(2);

        qh.j_2 replyStream;
        // BuildFlags.USE_CONTENT_RESOLVER decides the second flow. It either goes through
        // ResolverFunction with this context's ContentResolver and input id, or uses the plain
        // type 11 wrapper.
        if (!BuildFlags.USE_CONTENT_RESOLVER) {
            replyStream = new ProcessingFunction(11);
        } else {
            ContentResolver contentResolver = context.context.getContentResolver();
            replyStream = new ResolverFunction(9, contentResolver, context.inputId);
        }

        // step2 is built from step itself, so both merged sources start from the same mapped
        // results.
        mh.h_2 step2 = ((mh.a_2) step.A(replyStream)).l().q();
        if (step2 == null) {
            throw new NullPointerException("source2 is null");
        }

        // Merged with false where the EPG task merge passes true, and with 2 and the default
        // buffer size.
        return mh.h_2.p(new tl.a_2[]{step, step2}).m(sh.a_2.a, false, 2, bufferSize);
    }
}
