/*
 * Turns a flow of playlist lines into a flow of segments through one mutable SegmentBuilder that
 * lives across onNext calls. Each line goes to M3uParser.parseLine, which folds #EXTINF and tag
 * lines into the builder. Only a URL line completes the builder; it is then built, wrapped in a
 * PlaylistSegment, emitted and replaced by a fresh one. Downstream request and cancel pass
 * straight to upstream, and every line that yields no output asks upstream for one more, so demand
 * counts segments rather than lines.
 */
package by.rennelor.playlist.m3u;

import io.reactivex.rxjava3.core.FlowableOperator;
import io.reactivex.rxjava3.core.FlowableSubscriber;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;
import org.slf4j.helpers.LimitEntriesLogger;

import segments.PlaylistSegment;

/**
 * Converts a stream of .m3u or .m3u8 lines to a stream of {@link M3uSegment}.
 */
public final class M3uParseOperator implements FlowableOperator<M3uSegment, String> {

    @Override
    public Subscriber<? super String> apply(Subscriber<? super M3uSegment> downstream) {
        return new M3uParseSubscriber(downstream);
    }

    public static final class M3uParseSubscriber implements FlowableSubscriber, Subscription {

        public final Subscriber<? super M3uSegment> downstream;
        public final LimitEntriesLogger logger = new LimitEntriesLogger("M3uParserRx", 20);

        /**
         * Tags seen before a URL line accumulate here, which relies on onNext calls arriving one
         * at a time, as Reactive Streams requires.
         */
        public M3uSegment.SegmentBuilder builder = new M3uSegment.SegmentBuilder();
        public Subscription upstream;

        public M3uParseSubscriber(Subscriber<? super M3uSegment> child) {
            downstream = child;
        }

        @Override
        public void onSubscribe(Subscription upstream) {
            this.upstream = upstream;
            // Downstream receives this object as its subscription, so its request and cancel calls
            // reach the methods below.
            downstream.onSubscribe(this);
        }

        /**
         * Only a URL line that builds successfully reaches downstream. Every other line, including
         * failed ones, ends with upstream.request(1) instead.
         */
        @Override
        public void onNext(Object item) {
            String line = (String) item;
            boolean success;

            try {
                success = M3uParser.parseLine(builder, line, logger);
            } catch (Exception e) {
                // A line that throws leaves the builder untouched, so tags gathered so far still
                // apply to the next URL.
                logger.warn("Failed to parse line: [{}]\n", line, e);
                upstream.request(1);
                return;
            }

            if (!success) {
                upstream.request(1);
                return;
            }

            try {
                // build() fills attributes and attributeMap, with empty defaults, before those
                // fields are read into the segment.
                builder.build();

                PlaylistSegment newSegment = new PlaylistSegment(
                        builder.attributes,
                        builder.attributeMap,
                        builder.title,
                        builder.url,
                        builder.duration
                );

                downstream.onNext(newSegment);
            } catch (Exception e) {
                // This also catches an exception thrown by downstream.onNext; that line is then
                // replaced by one more upstream request.
                logger.warn("Failed to buildFactory segment\n", e);
                upstream.request(1);
            } finally {
                // Runs after success and failure alike, so attributes of one entry never carry
                // over to the next.
                builder = new M3uSegment.SegmentBuilder();
            }
        }

        @Override
        public void onError(Throwable t) {
            downstream.onError(t);
        }

        @Override
        public void onComplete() {
            downstream.onComplete();
        }

        @Override
        public void request(long n) {
            upstream.request(n);
        }

        @Override
        public void cancel() {
            upstream.cancel();
        }
    }
}
