package app.tvinput;

import app.debugview.NotifyLevel;
import app.debugview.VolumeDropFilter;
import by.rennelor.iptv4atv.tvinput.service.TvSession;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Maps a TvSession value to a stream. Mode 0 handles the enabled state and any other mode handles
 * volume notifications.
 */
public final class VolumeModeMapper implements qh.j_2 {
    public final TvSession service;
    public final int mode; // 0: enabled state stream, else: volume notifications

    public VolumeModeMapper(TvSession service, int mode) {
        this.mode = mode;
        this.service = service;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.mode) {
            case 0:
            Boolean val = (Boolean) obj;
            ni.a_2 enabled = this.service.subjects.enabled;
            Objects.requireNonNull(enabled);
            zh.m1_2 trackChange = new zh.m1_2<>(enabled);
            zh.x_2 trackChangeStep = new zh.x_2<>(trackChange);
            DispatchAdapter trackChangeMapper = new DispatchAdapter(8);
            xh.i_2 actMapper = new xh.i_2<>(trackChangeStep, trackChangeMapper);
            // Mode 0 ignores the incoming Boolean and builds its stream from the enabled subject
            // and a 200 ms timer.
            xh.g0_2 timer = mh.n_2.o(200L, TimeUnit.MILLISECONDS, mi.a_2.b);
            xh.f0_2 debounceStep = new xh.f0_2<>(actMapper, timer);
            return new xh.y<>(debounceStep);

            default:
            NotifyLevel racState = (NotifyLevel) obj;
            ni.a_2 vLifecycle = this.service.volumeLifecycle;
            Objects.requireNonNull(vLifecycle);
            mh.u_2 lifecycleSig = new zh.n0_2<>(vLifecycle);
            mh.u_2 vLevelSignal = this.service.subjects.volume;

            // Behaviour depends on NotifyLevel ordinals 0, 1 and 2, so reordering the enum
            // constants changes which stream is returned. Any other ordinal throws.
            int ordinal = racState.ordinal();
            if (ordinal == 0) {
                return new zh.p0_2<>(lifecycleSig).s();
            }
            else if (ordinal == 1) {
                mh.u_2 volumeChanges = lifecycleSig.n();
                mh.u_2 volumeChanges2 = vLevelSignal.n();
                DispatchAdapter bFn = new DispatchAdapter(20);
                // Ordinal 1 combines lifecycle and volume level, maps the result twice, applies a
                // millisecond-based step and filters it through VolumeDropFilter.
                mh.u_2 sigCombined = mh.u_2.i(volumeChanges, volumeChanges2, bFn);
                DispatchAdapter volMapper = new DispatchAdapter(21);
                Objects.requireNonNull(sigCombined);
                zh.a0_2 sigMapped0 = new zh.a0_2<>(sigCombined, volMapper);
                TvDiagnosticsMapper arrayMapMapper = new TvDiagnosticsMapper(27);
                zh.w0_2 sigMapped1 = new zh.w0_2<>(sigMapped0, arrayMapMapper);
                TimeUnit msUnit = TimeUnit.MILLISECONDS;
                mh.b0_2 comSchedule = mi.a_2.b;
                Objects.requireNonNull(msUnit, "unit is null");
                Objects.requireNonNull(comSchedule, "scheduler is null");
                zh.o sigMapped2 = new zh.o<>(sigMapped1, msUnit, comSchedule);
                VolumeDropFilter filterMapper = new VolumeDropFilter();
                zh.a0_2 sigFiltered = new zh.a0_2<>(sigMapped2, filterMapper);
                return sigFiltered.n();
            }
            else if (ordinal == 2) {
                return lifecycleSig.n();
            }
            else {
                throw new IllegalStateException("Unknown volume notifications mode: " + racState);
            }
        }
    }
}
