/*
 * Maps an input value to a stream built from a TvSession's volume tracker, choosing the pipeline
 * by mode. Mode 0 returns a Maybe that waits briefly for the next volume change. Any other mode
 * reads a NotifyLevel and returns an Observable of volume notifications for that level.
 */
package app.tvinput;

import app.debugview.NotifyLevel;
import app.debugview.VolumeDropFilter;
import by.rennelor.iptv4atv.tvinput.service.TvSession;


import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.BehaviorSubject;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public final class VolumeModeMapper implements Function {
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
            BehaviorSubject enabled = this.service.volumeTracker.volumes;
            Objects.requireNonNull(enabled);
            // skip(1) drops the value the subject replays on subscription, so only a change made
            // after subscribing counts.
            Observable trackChange = enabled.skip(1);
            Maybe trackChangeStep = trackChange.firstElement();
            DispatchAdapter trackChangeMapper = new DispatchAdapter(8);
            Maybe actMapper = trackChangeStep.filter(trackChangeMapper);
            Maybe timer = Maybe.timer(200L, TimeUnit.MILLISECONDS, Schedulers.computation());
            // When the 200 ms timer fires first, timeout signals a TimeoutException, and
            // onErrorComplete turns that error, like any other, into an empty completion. A change
            // at 150 ms that passes the filter is emitted, while a change at 250 ms, or one the
            // filter rejects, yields nothing.
            Maybe debounceStep = actMapper.timeout(timer);
            return debounceStep.onErrorComplete();

            default:
            NotifyLevel racState = (NotifyLevel) obj;
            BehaviorSubject vLifecycle = this.service.volumeTracker.volumes;
            Objects.requireNonNull(vLifecycle);
            // hide stops subscribers from casting the stream back to the subject and pushing
            // values into it.
            Observable lifecycleSig = vLifecycle.hide();
            Observable vLevelSignal = this.service.volumeTracker.audioModes;

            int ordinal = racState.ordinal();
            if (ordinal == 0) {
                // Level 0 emits no volume values and only passes on the subject's termination.
                return lifecycleSig.ignoreElements().toObservable();
            }
            else if (ordinal == 1) {
                // Level 1 combines the latest distinct volume and audio mode, filters and maps the
                // pair, and waits for 200 ms of quiet before emitting. It then applies the volume
                // drop filter and suppresses repeats, so a burst of changes 50 ms apart yields
                // only the last one, 200 ms after the burst stops.
                Observable volumeChanges = lifecycleSig.distinctUntilChanged();
                Observable volumeChanges2 = vLevelSignal.distinctUntilChanged();
                DispatchAdapter bFn = new DispatchAdapter(20);
                Observable sigCombined = Observable.combineLatest(volumeChanges, volumeChanges2, bFn);
                DispatchAdapter volMapper = new DispatchAdapter(21);
                Objects.requireNonNull(sigCombined);
                Observable sigMapped0 = sigCombined.filter(volMapper);
                TvDiagnosticsMapper arrayMapMapper = new TvDiagnosticsMapper(27);
                Observable sigMapped1 = sigMapped0.map(arrayMapMapper);
                TimeUnit msUnit = TimeUnit.MILLISECONDS;
                Scheduler comSchedule = Schedulers.computation();
                Objects.requireNonNull(msUnit, "unit is null");
                Objects.requireNonNull(comSchedule, "scheduler is null");
                Observable sigMapped2 = sigMapped1.debounce(200L, msUnit, comSchedule);
                VolumeDropFilter filterMapper = new VolumeDropFilter();
                Observable sigFiltered = sigMapped2.filter(filterMapper);
                return sigFiltered.distinctUntilChanged();
            }
            else if (ordinal == 2) {
                // Level 2 passes on each volume value that differs from the one before it.
                return lifecycleSig.distinctUntilChanged();
            }
            else {
                // Any further NotifyLevel constant fails when apply is called instead of being
                // silently ignored.
                throw new IllegalStateException("Unknown volume notifications mode: " + racState);
            }
        }
    }
}
