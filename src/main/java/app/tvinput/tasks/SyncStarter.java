/*
 * Starts one playlist sync and bundles the performance traces its install steps use. startSync
 * resolves the optional installation info, eagerly turns the EPG sources into uri strings with
 * DispatchingCallback kind 9, and subscribes the given Single. A CallbackDispatcher runs on
 * subscribe, and one SyncResultHandler takes success while another takes the error, all sharing
 * one Stopwatch. SourceHolder keeps seven traces in order, with named aliases for five of them.
 */
package app.tvinput.tasks;

import android.net.Uri;

import analytics.Analytics;

import app.playlist.PlaylistSettings;

import perf.PerfTracer;

import app.events.AutoUpdate;

import app.dispatch2.CallbackDispatcher;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import io.reactivex.rxjava3.core.Single;

import app.util.Stopwatch;

import app.playlist.install.InstallationInfo;

public final class SyncStarter {

    /**
     * Returns as soon as the subscription is made, and results reach only the handlers. Nothing
     * happens until the Single runs.
     */
    public static void startSync(Uri playlistUri,
                                 PlaylistSettings settings,
                                 ImmutableList tvgsUrls,
                                 Single task,
                                 AutoUpdate autoUpdate) {
        // Absent installation info becomes null through orNull, so both handlers may receive null.
        InstallationInfo installationInfo = (InstallationInfo) ((Optional) Analytics.ComponentHolder.get().setup.installationInfo.get()).orNull();

        // A new stopwatch is made for each call, and the dispatcher and both handlers hold this
        // same instance.
        final Stopwatch watch = new Stopwatch();

        // Maps each EPG source to its uri string.
        DispatchingCallback toUriString = new DispatchingCallback(9);
        // Iterables.transform returns a lazy view, and copyOf forces every conversion now. So a
        // source whose resource is not a Uri throws here, before the task is subscribed.
        ImmutableList tvgs = ImmutableList.copyOf(Iterables.transform(tvgsUrls, toUriString));
        // Attached through doOnSubscribe, so it runs when the subscription starts, before the
        // Single can emit.
        CallbackDispatcher callbackDispatcher = new CallbackDispatcher(watch, 21);
        // Single.subscribe takes a success consumer and then an error consumer, so the handler
        // built with 0 gets the result and the handler built with 1 gets the failure.
        task.doOnSubscribe(callbackDispatcher)
                .subscribe(
                        new SyncResultHandler(
                                watch, playlistUri, settings, tvgs, installationInfo, autoUpdate, 0),
                        new SyncResultHandler(
                                watch, playlistUri, settings, tvgs, installationInfo, autoUpdate, 1)
                );
    }

    /**
     * Holds seven traces by position. The combined list keeps the constructor order from primary
     * to septenary.
     */
    public static final class SourceHolder {
        public final ImmutableList combined;
        public final PerfTracer.PerfTrace primary;
        public final PerfTracer.PerfTrace secondary;
        public final PerfTracer.PerfTrace tertiary;
        public final PerfTracer.PerfTrace quaternary;
        public final PerfTracer.PerfTrace quinary;
        public final PerfTracer.PerfTrace senary;
        public final PerfTracer.PerfTrace septenary;
        /**
         * The channels (secondary), logo (tertiary), programs (quinary), recordings (senary) and
         * previews (septenary) traces, under the names the install steps read them by.
         */
        public final PerfTracer.PerfTrace channelsTracer;
        public final PerfTracer.PerfTrace logosTracer;
        public final PerfTracer.PerfTrace programsTracer;
        public final PerfTracer.PerfTrace recordingsTracer;
        public final PerfTracer.PerfTrace previewsTracer;

        static {
            PerfTracer.PerfTrace none;
            new SourceHolder(none = PerfTracer.NONE, none, none, none, none, none, none);
        }

        public SourceHolder(PerfTracer.PerfTrace primary,
                            PerfTracer.PerfTrace secondary,
                            PerfTracer.PerfTrace tertiary,
                            PerfTracer.PerfTrace quaternary,
                            PerfTracer.PerfTrace quinary,
                            PerfTracer.PerfTrace senary,
                            PerfTracer.PerfTrace septenary) {
            this.primary = primary;
            this.secondary = secondary;
            this.tertiary = tertiary;
            this.quaternary = quaternary;
            this.quinary = quinary;
            this.senary = senary;
            this.septenary = septenary;
            this.channelsTracer = secondary;
            this.logosTracer = tertiary;
            this.programsTracer = quinary;
            this.recordingsTracer = senary;
            this.previewsTracer = septenary;
            // ImmutableList.of rejects null elements, so passing any null trace makes the
            // constructor throw NullPointerException. PerfTracer.NONE serves where no trace is
            // wanted.
            combined = ImmutableList.of(
                    primary, secondary, tertiary, quaternary, quinary, senary, septenary
            );
        }
    }
}
