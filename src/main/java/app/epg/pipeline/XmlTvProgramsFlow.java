/*
 * Regroups a flat XMLTV stream of channel entries and program entries into batches, each holding
 * one channel info and all programs for that channel id. Programs arrive in runs by channel id and
 * collect in the queue. When the id changes, the run is emitted if the channel's info is known;
 * otherwise it is parked by id until the channel entry arrives or the stream completes. Several
 * infos may share an id, and each gets a batch with the same program list. Emission is limited by
 * the demand recorded in requested; anything beyond it is logged and dropped.
 */
package app.epg.pipeline;

import app.xmltv.XmlTvChannel;
import app.xmltv.XmlTvEntry;

import by.rennelor.epg.xmltv.XmlTvProgram;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableTransformer;
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;
import io.reactivex.rxjava3.internal.util.BackpressureHelper;
import io.reactivex.rxjava3.operators.ConditionalSubscriber;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.helpers.LimitEntriesLogger;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;


/**
 * Buffers XMLTV streams into channel info + related programs.
 */
public final class XmlTvProgramsFlow extends Flowable<ChannelPrograms> implements FlowableTransformer<XmlTvEntry, ChannelPrograms> {

    /**
     * Upstream of XMLTV entries; it is null in the instance used only as a transformer.
     */
    public final Publisher<XmlTvEntry> source;

    public XmlTvProgramsFlow() {
        source = null;
    }

    public XmlTvProgramsFlow(Publisher<XmlTvEntry> source) { this.source = source; }

    @Override
    public final Publisher<ChannelPrograms> apply(Flowable<XmlTvEntry> source) {
        // Wraps the given upstream in a new instance, which does the work when subscribed.
        return new XmlTvProgramsFlow(source);
    }

    @Override
    public final void subscribeActual(Subscriber<? super ChannelPrograms> observer) {
        // The no-arg constructor leaves source null, so only instances built by apply(...) can
        // subscribe.
        Objects.requireNonNull(source).subscribe(new ProgramsBufferingSubscriber(observer));
    }

    public static final class ProgramsBufferingSubscriber implements ConditionalSubscriber, Subscription {

        public final LimitEntriesLogger log = new LimitEntriesLogger("TransformerBufferXmlTvPrograms", 20);

        public final Subscriber<? super ChannelPrograms> downstream;

        /**
         * Set once by onSubscribe; cancel and request forward to it.
         */
        public Subscription upstream;

        /**
         * Only onError sets this to null. After that, a second error goes to RxJavaPlugins.onError instead of
         * downstream.
         */
        public ImmutableList.Builder<XmlTvEntry> active = new ImmutableList.Builder<>();

        /**
         * Outstanding downstream demand. It is lowered by one for each emitted batch and read
         * before every emission.
         */
        public final AtomicLong requested = new AtomicLong(0);

        /** Map that holds a mapping from channel ID to its info. */
        public final HashMap<String, ImmutableList<XmlTvChannel>> channelsById = new HashMap<>(512);

        /** Mapping from channelID to the list of program items. */
        public final HashMap<String, List<XmlTvProgram>> delayedByChannel = new HashMap<>(512);

        /** Queue of already collected program items for a currently processing channel. */
        public final ArrayList<XmlTvProgram> queue = new ArrayList<>(128);

        public ProgramsBufferingSubscriber(Subscriber<? super ChannelPrograms> observer) {
            this.downstream = observer;
        }

        @Override
        public void onSubscribe(Subscription s) {
            // validate rejects a second subscription, so upstream is assigned only once.
            if (SubscriptionHelper.validate(this.upstream, s)) {
                this.upstream = s;
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onNext(Object value) {
            // If no batch was emitted, this item used no downstream demand, so one more item is
            // requested from upstream to replace it.
            if (accept((XmlTvEntry) value)) {
                return;
            }

            upstream.request(1);
        }

        @Override
        public boolean tryOnNext(Object value) {
            // Returning false lets a fused upstream send another item without a new request.
            return accept((XmlTvEntry) value);
        }

        @Override
        public void onError(Throwable t) {
            ImmutableList.Builder<XmlTvEntry> b = active;
            if (b != null) {
                this.active = null;

                downstream.onError(t);
            } else {
                RxJavaPlugins.onError(t);
            }
        }

        @Override
        public void cancel() {
            upstream.cancel();
        }

        @Override
        public void request(long n) {
            // Records the demand and forwards the same amount upstream, so both start equal.
            BackpressureHelper.add(requested, n);

            upstream.request(n);
        }

        @Override
        public void onComplete() {
            // With demand left, the current run is emitted, or parked if its info is unknown.
            // Without demand, the run is only reported and stays unsent.
            if (requested.get() > 0) {
                emitQueued();
            } else if (!queue.isEmpty()) {
                log.warn("No more items requested by downstream. \n" +
                                "Cannot emmit queued programs ({}) for {}",
                        queue.size(),
                        queue.get(0).channelId());
            }

            // Handles parked runs one id at a time. Each pass removes that id from the map, so the
            // loop ends and downstream completes once the map is empty.
            for (;;) {
                Set<Map.Entry<String, List<XmlTvProgram>>> delayed = delayedByChannel.entrySet();
                if (delayed.isEmpty()) {
                    downstream.onComplete();
                    break;
                }

                Map.Entry<String, List<XmlTvProgram>> nextDelayed = delayed.iterator().next();
                final String channelId = nextDelayed.getKey();
                // With no demand left, each remaining parked run is logged and discarded.
                if (requested.get() <= 0) {
                    log.warn(
                            "No more items requested by downstream. \n" +
                                    "Cannot emmit delayed programs for {}", channelId);
                    delayedByChannel.remove(channelId);
                    continue;
                }

                Preconditions.checkState(queue.isEmpty());
                drainDelayed(channelId);

                // Parked programs whose channel entry never arrived are logged and dropped.
                List<XmlTvChannel> channels = channelsById.get(channelId);
                if (channels == null) {
                    log.warn(
                            "No matching channels' info [{}] for {} programs",
                            channelId,
                            nextDelayed.getValue().size());

                    queue.clear();
                    continue;
                }

                // Sends one batch per info while demand lasts, then clears the queue.
                emitChannel(channels);
            }
        }

        private boolean accept(XmlTvEntry value) {
            final XmlTvProgram program = value.program();
            if (program != null) {
                boolean w = false;
                // A program with the same id extends the run. A different id closes the current
                // run and starts a new one with this program. The result tells whether anything
                // was emitted.
                if (queue.isEmpty()) {
                    queue.add(program);
                } else {
                    final String currentChannelId = queue.get(0).channelId();
                    final String programChannelId = program.channelId();
                    if (programChannelId.equals(currentChannelId)) {
                        queue.add(program);
                    } else {
                        w = emitChannelQueue(currentChannelId);
                        queue.add(program);
                    }
                }
                return w;
            }
            final XmlTvChannel channelInfo = value.channel();
            final String channelId = channelInfo.id();
            // Infos are appended, so a repeated channel entry adds another batch for the same
            // programs.
            ImmutableList<XmlTvChannel> infos = channelsById.get(channelId);
            final ImmutableList<XmlTvChannel> newChannelInfos;
            if (infos == null) {
                newChannelInfos = ImmutableList.of(channelInfo);

            } else {
                ImmutableList.Builder<XmlTvChannel> b = ImmutableList.builderWithExpectedSize(infos.size() + 1);
                b.addAll(infos);
                b.add(channelInfo);
                newChannelInfos = b.build();
            }
            channelsById.put(channelId, newChannelInfos);
            // Flushes the pending run first. If that emitted a batch and used up the demand,
            // processing stops, and programs parked for this channel stay in the map until a later
            // entry or completion.
            if (emitQueued() && requested.get() <= 0) {
                return true;
            }

            // Loads programs parked for this channel into the queue, then emits one batch per
            // known info while demand remains.
            drainDelayed(channelId);
            boolean w = emitChannel(newChannelInfos);

            return w;
        }

        private boolean emitQueued() {
            if (queue.isEmpty()) {
                return false;
            }

            final String channelId = queue.get(0).channelId();

            return emitChannelQueue(channelId);
        }

        private boolean emitChannelQueue(String channelId) {
            // Emits only when the id has a known info that matches the queue's first program;
            // otherwise the run is parked.
            final List<XmlTvChannel> channel = channelsById.get(channelId);

            if (channel != null && !queue.isEmpty()) {

                //noinspection ConstantConditions
                if (channel.get(0).id().equals(queue.get(0).channelId())) {

                    return emitChannel(channel);
                }

                parkQueued();
            } else {

                parkQueued();
            }
            return false;
        }

        private boolean emitChannel(List<XmlTvChannel> currentChannel) {
            boolean w = false;
            final String channelId = currentChannel.get(0).id();
            if (!queue.isEmpty()) {
                // One immutable copy is shared by every batch for this id.
                final ImmutableList<XmlTvProgram> programs = ImmutableList.copyOf(queue);
                for (XmlTvChannel channel : currentChannel) {
                    // Demand is checked before each batch. Example: with two infos and requested
                    // at 1, only the first info gets a batch.
                    if (requested.get() <= 0) {
                        log.warn("No more items requested by downstream. \n" +
                                "Cannot emit remaining batches for {}", channelId);
                        break;
                    }

                    XmlTvProgramsBatch batch = new XmlTvProgramsBatch(channel, programs);
                    downstream.onNext(batch);
                    w = true;
                    // Lowers the outstanding demand by one for each batch sent.
                    BackpressureHelper.produced(requested, 1L);
                }

                // Cleared even when demand ran out, so programs that were not sent are dropped.
                queue.clear();

                return w;
            }

            return false;
        }

        private void parkQueued() {
            if (queue.isEmpty()) {
                return;
            }

            final String channelId = queue.get(0).channelId();

            // Adds to programs already parked for the same id, keeping their arrival order.
            final List<XmlTvProgram> gathered = delayedByChannel.get(channelId);
            if (gathered != null) {
                gathered.addAll(queue);
            } else {
                delayedByChannel.put(channelId, new ArrayList<>(queue));
            }

            queue.clear();
        }

        private void drainDelayed(String channelId) {
            if (!queue.isEmpty()) {
                final String currChannelId = queue.get(0).channelId();
                if (!channelId.equals(currChannelId)) {
                    // A run for another id is parked so the queue holds only programs for
                    // channelId.
                    parkQueued();
                }
            }
            // Parked programs are appended after any run for the same id that is already in the
            // queue.
            final List<XmlTvProgram> gathered = delayedByChannel.remove(channelId);
            if (gathered != null) {
                queue.addAll(gathered);
            }
        }
    }
}
