/*
 * Reorders a task flow so that removal tasks reach the downstream first. Each
 * TaskChannelRemoveBase is forwarded as it arrives, while every other task is queued and replayed
 * only after the upstream completes. The subscriber is its own Subscription toward the downstream.
 * While the upstream is active, requests go upstream; after completion, QueueDrainHelper drains
 * the queue against the remaining demand.
 */
package tvinput.task;

import io.reactivex.rxjava3.core.FlowableOperator;
import io.reactivex.rxjava3.core.FlowableSubscriber;
import io.reactivex.rxjava3.functions.BooleanSupplier;
import io.reactivex.rxjava3.internal.util.BackpressureHelper;
import io.reactivex.rxjava3.internal.util.QueueDrainHelper;

import java.util.ArrayDeque;
import java.util.concurrent.atomic.AtomicLong;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * Passes removal tasks through right away and holds back all other tasks until completion.
 */
public final class TaskBufferOperator implements FlowableOperator<ChannelTask, ChannelTask> {
  @Override
  public Subscriber<? super ChannelTask> apply(Subscriber<? super ChannelTask> downstream) {
    return new TaskBufferSubscriber(downstream);
  }


  /**
   * The inherited AtomicLong value is the outstanding downstream demand that QueueDrainHelper and
   * BackpressureHelper update, and the drain stops once done is set.
   */
  public static final class TaskBufferSubscriber extends AtomicLong implements FlowableSubscriber<ChannelTask>, Subscription, BooleanSupplier {

    public final Subscriber<? super ChannelTask> downstream;

    public final ArrayDeque<ChannelTask> pending = new ArrayDeque<>(256);

    public Subscription s;

    public volatile boolean done;

    public long emitted;

    public TaskBufferSubscriber(Subscriber<? super ChannelTask> downstream) {
      this.downstream = downstream;
    }

    @Override
    public boolean getAsBoolean() {
      return done;
    }

    @Override
    public void onComplete() {
      // Removals already delivered are subtracted from the demand first. For example, a request of
      // 10 with 3 removals delivered leaves 7 for the queue.
      long processed = emitted;
      if (processed != 0L) {
        emitted = 0L;
        BackpressureHelper.produced(this, processed);
      }
      QueueDrainHelper.postComplete(downstream, pending, this, this);
    }

    @Override
    public void onError(Throwable t) {
      pending.clear();
      downstream.onError(t);
    }

    @Override
    public void onNext(ChannelTask element) {
      if (element instanceof TaskChannelRemoveBase) {
        emitted++;
        downstream.onNext(element);
      } else {
        pending.offer(element);
        // A queued task used no downstream demand, so one more item is pulled upstream to replace
        // it.
        s.request(1L);
      }
    }

    @Override
    public void onSubscribe(Subscription s) {
      this.s = s;
      downstream.onSubscribe(this);
    }

    @Override
    public void request(long n) {
      if (!QueueDrainHelper.postCompleteRequest(n, downstream, pending, this, this)) {
        s.request(n);
      }
    }

    @Override
    public void cancel() {
      done = true;
      s.cancel();
    }
  }
}
