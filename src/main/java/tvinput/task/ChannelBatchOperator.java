package tvinput.task;

import by.rennelor.iptv4atv.tvinput.tvcontract.configs.ChannelsConfig;

import com.google.common.collect.ImmutableList;

import io.reactivex.rxjava3.core.FlowableOperator;
import io.reactivex.rxjava3.internal.subscribers.SinglePostCompleteSubscriber;
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;

import java.util.List;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * Groups consecutive tasks of the same kind into batches. The size of a batch is limited by
 * {@link ChannelsConfig.Batch#getAdd()} for {@link TaskChannelAddBase}, {@link ChannelsConfig.Batch#getUpdate()}
 * for {@link TaskChannelUpdateBase}, {@link ChannelsConfig.Batch#getDelete()} for {@link TaskChannelRemoveBase}
 * and {@link ChannelsConfig.Batch#getIgnore()} for {@link TaskChannelUnchangedBase} and {@link TaskChannelIgnoreBase}.
 * <p>
 * A new batch is started whenever the kind of the incoming {@link ChannelTask} changes or the limit is reached.
 */
public final class ChannelBatchOperator implements FlowableOperator<List<ChannelTask>, ChannelTask> {

  public final ChannelsConfig.Batch batch;

  public ChannelBatchOperator(ChannelsConfig.Batch batch) {
    this.batch = batch;
  }

  @Override
  public Subscriber<? super ChannelTask> apply(Subscriber<? super List<ChannelTask>> downstream) {
    return new BatchSubscriber(downstream, batch);
  }

  /**
   * Each emitted batch uses one unit of downstream demand. Items absorbed into the current batch
   * ask upstream for one more, so filling a batch uses no downstream demand.
   */
  public static final class BatchSubscriber extends SinglePostCompleteSubscriber<ChannelTask, List<ChannelTask>> {

    public final ChannelsConfig.Batch batch;

    public Class<? extends ChannelTask> channelClass;

    public int count = 0;

    public ImmutableList.Builder<ChannelTask> buffer;

    public BatchSubscriber(Subscriber<? super List<ChannelTask>> downstream, ChannelsConfig.Batch batch) {
      super(downstream);
      this.batch = batch;
      // Expected size is the mean of the four limits. For example, 100 + 50 + 50 + 200 = 400 gives
      // 100.
      int totalBatchSize = batch.getAdd() + batch.getUpdate() + batch.getDelete() + batch.getIgnore();
      this.buffer = ImmutableList.builderWithExpectedSize(totalBatchSize / 4);
    }

    @Override
    public void onNext(ChannelTask next) {
      Class<? extends ChannelTask> nextClass = next.getClass();
      // Compares by exact class, so ignore and unchanged tasks form separate batches even though
      // they share a limit. A limit of 0 or less still gives batches of one.
      if (count != 0 && (channelClass != nextClass || count >= completedBatchSize())) {
        // another kind of task or the batch limit reached: emit the batch and start a new one
        produced++;
        List<ChannelTask> batched = buffer.build();
        downstream.onNext(batched);

        buffer = ImmutableList.builderWithExpectedSize(
            (batch.getAdd() + batch.getUpdate() + batch.getDelete() + batch.getIgnore()) / 4);
        buffer.add(next);
        channelClass = nextClass;
        count = 1;
        // No upstream request here: the next item waits for downstream demand for another batch.
        return;
      }
      buffer.add(next);
      count++;
      channelClass = nextClass;
      upstream.request(1L);
    }

    private int completedBatchSize() {
      int limit;
      if (TaskChannelAddBase.class.isAssignableFrom(channelClass)) {
        limit = batch.getAdd();
      } else if (TaskChannelUpdateBase.class.isAssignableFrom(channelClass)) {
        limit = batch.getUpdate();
      } else if (TaskChannelRemoveBase.class.isAssignableFrom(channelClass)) {
        limit = batch.getDelete();
      } else if (TaskChannelIgnoreBase.class.isAssignableFrom(channelClass) ||
          TaskChannelUnchangedBase.class.isAssignableFrom(channelClass)
      ) {
        limit = batch.getIgnore();
      } else {
        // Any ChannelTask subtype outside the four families fails the stream here.
        throw new IllegalStateException("Unexpected channel status: " + channelClass);
      }

      return limit;
    }

    @Override
    public void onSubscribe(Subscription s) {
      if (SubscriptionHelper.validate(upstream, s)) {
        upstream = s;
        downstream.onSubscribe(this);
      }
    }

    @Override
    public void onError(Throwable t) {
      downstream.onError(t);
    }

    @Override
    public void onComplete() {
      // The last partial batch is held until demand arrives. An empty stream completes without
      // emitting an empty list.
      if (count > 0) {
        List<ChannelTask> batched = buffer.build();
        complete(batched);
      } else {
        downstream.onComplete();
      }
    }
  }
}
