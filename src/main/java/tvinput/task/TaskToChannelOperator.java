/*
 * Compares an incoming flow of channel models with the stored channel views and emits one task per
 * channel, followed by removals. On subscribe it blocks once to load the stored views and index
 * them by key. Each incoming channel is then ignored because of its URI scheme, added when no
 * stored view has its title key, or rebuilt and marked unchanged or updated. On completion, every
 * stored key not seen becomes a TaskChannelRemove, drained against the remaining downstream
 * demand.
 */
package tvinput.task;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkState;

import android.net.Uri;

import app.channel.ChannelOrdering;
import app.channel.ErrorMessage;
import app.channel.MediaItemBuilder;
import app.iptv.playlist.ChannelModel;
import app.playlist.PlaylistSettingsBase;
import app.stream.wrap.TaggedWrapper;
import app.tvcontent.ChannelAppLinks;
import app.tvcontent.ChannelMainView;
import app.tvcontent.ChannelProgram;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import io.reactivex.rxjava3.core.FlowableOperator;
import io.reactivex.rxjava3.core.FlowableSubscriber;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.functions.BooleanSupplier;
import io.reactivex.rxjava3.internal.subscriptions.EmptySubscription;
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;
import io.reactivex.rxjava3.internal.util.BackpressureHelper;
import io.reactivex.rxjava3.internal.util.QueueDrainHelper;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import stream.StreamTypeUtils;

public final class TaskToChannelOperator implements FlowableOperator<ChannelTask, ChannelModel> {

  public final ChannelAppLinks sharedView;
  public final PlaylistSettingsBase channelInfo;
  public final Single<ImmutableList<ChannelMainView>> viewsProvider;

  public TaskToChannelOperator(
      ChannelAppLinks sharedView,
      PlaylistSettingsBase channelInfo,
      Single<ImmutableList<ChannelMainView>> viewsProvider) {
    this.sharedView = sharedView;
    this.channelInfo = channelInfo;
    this.viewsProvider = viewsProvider;
  }

  @Override
  public Subscriber<? super ChannelModel> apply(Subscriber<? super ChannelTask> downstream) {
    return new TaskToChannelSubscriber(
        downstream,
        sharedView,
        channelInfo,
        viewsProvider);
  }

  public static final class TaskToChannelSubscriber
      extends AtomicLong
      implements FlowableSubscriber<ChannelModel>, Subscription, BooleanSupplier {

    public final ArrayDeque<ChannelTask> pendingTasks = new ArrayDeque<>();

    public final Subscriber<? super ChannelTask> downstream;

    public final ChannelAppLinks sharedView;

    /**
     * Passed into every built view and compared with a stored view's version number to tell
     * whether that view was built with this shared view.
     */
    public final int sharedViewHash;

    public final ChannelOrdering.SortKeyProvider streamIdResolver;

    public final String tunerType;

    public final ErrorMessage channelKeyMapper;

    public final Single<ImmutableList<ChannelMainView>> existingEntries;

    public Subscription s;
    public long emitted;
    public TaggedWrapper ww;

    /**
     * Keys of stored views matched by an incoming channel; any key missing from it at completion
     * is removed.
     */
    public IntOpenHashSet seen;

    public volatile boolean done;

    public TaskToChannelSubscriber(
        Subscriber<? super ChannelTask> downstream,
        ChannelAppLinks sharedView,
        PlaylistSettingsBase channelInfo,
        Single<ImmutableList<ChannelMainView>> existingEntries
    ) {
      this.downstream = downstream;
      this.sharedView = sharedView;
      // Objects.hash would accept null, so this check is what rejects a missing shared view when
      // the operator is applied.
      Objects.requireNonNull(sharedView);
      this.sharedViewHash = Objects.hash(3, sharedView);
      this.streamIdResolver = ChannelOrdering.forKind(channelInfo.getChannelsNumbersOrdering());
      // The tuner type follows the home-screen integration setting and goes into both the key
      // mapper and every built view.
      this.tunerType = channelInfo.isLiveTvHomeScreenIntegration() ? "TYPE_DVB_S2" : "TYPE_OTHER";
      this.channelKeyMapper = new ErrorMessage(tunerType);
      this.existingEntries = existingEntries;
    }

    @Override
    public boolean getAsBoolean() {
      return done;
    }

    @Override
    public void onComplete() {
      long processed = emitted;
      if (processed != 0L) {
        emitted = 0L;
        // Directly emitted tasks are deducted from the demand so the drain sends only what is
        // still requested. With 50 requested and 48 emitted, at most 2 removals go out before more
        // requests arrive.
        BackpressureHelper.produced(this, processed);
      }
      // every stored channel that was not matched by an incoming one gets removed
      for (Int2ObjectMap.Entry<ChannelMainView> entry : ww.channels.int2ObjectEntrySet()) {
        int key = entry.getIntKey();
        if (!seen.contains(key)) {
          ChannelMainView channel = entry.getValue();
          // Stored views must carry a row id other than -1; otherwise onComplete throws
          // IllegalStateException.
          checkState(channel.getRowId() != -1L, "New entry should be built on top of existing");
          pendingTasks.add(new TaskChannelRemove(channel));
        }
      }
      QueueDrainHelper.postComplete(downstream, pendingTasks, this, this);
    }

    @Override
    public void onError(Throwable t) {
      pendingTasks.clear();
      downstream.onError(t);
    }

    @Override
    public void onNext(ChannelModel element) {

      final ChannelTask task;

      Uri uri = Uri.parse(element.uri());
      String scheme = uri.getScheme();
      // getScheme returns null for a URI without a scheme, which isNullOrEmpty treats as unknown;
      // the lowercase form is matched, so letter case does not matter.
      boolean knownScheme = !Strings.isNullOrEmpty(scheme)
          && StreamTypeUtils.protocolSchemes.contains(scheme.toLowerCase());
      if (!knownScheme || StreamTypeUtils.streamSchemes.contains(scheme.toLowerCase())) {
        int category;
        // Reason 5 needs a scheme in both sets; a URI without a scheme, such as a bare path, gets
        // 4.
        if (knownScheme) {
          category = 5;
        } else {
          category = 4;
        }

        checkArgument(category == 4 || category == 5);
        task = new TaskChannelIgnore(category, element);
      } else {
        // key of the channel by its title
        int channelKey = channelKeyMapper.nextKey(channelKeyMapper.message, element.title());
        ChannelMainView channel = ww.channels.get(channelKey);
        // No stored view has this key, so a new view is built from an empty builder with channel
        // id and type -1, and the key is not added to seen.
        if (channel == null) {
          String sortKey = streamIdResolver.sortKey(element);

          ChannelMainView mainView = MediaItemBuilder.buildMediaItem(
              new ChannelProgram.Builder().setChannelId(-1).setType(-1),
              element,
              sharedViewHash,
              tunerType,
              sortKey
          );

          task = new TaskChannelAdd(
              element,
              sharedView,
              mainView);
        } else {
          // mark the channel key as seen
          seen.add(channelKey);
          // the stored channel already carries the current shared view hash
          boolean incrementalUpdate = sharedViewHash == channel.getVersionNumber();
          String sortKey = streamIdResolver.sortKey(element);

          // The check below relies on rebuilding from the stored view's builder to keep a row id
          // other than -1.
          ChannelMainView mainView = MediaItemBuilder.buildMediaItem(
              channel.getAppLinkBuilder(),
              element,
              sharedViewHash,
              tunerType,
              sortKey
          );
          // Both conditions are needed: an equal view with an older version still becomes an
          // update that carries the shared view.
          if (incrementalUpdate && mainView.equals(channel)) {
            checkState(channel.getRowId() != -1L, "New entry should be built on top of existing");
            task = new TaskChannelUnchanged(element, channel);
          } else {
            // the shared view is only passed when its hash has changed
            checkState(mainView.getRowId() != -1L, "New entry should be built on top of existing");
            task = new TaskChannelUpdate(
                element,
                mainView,
                incrementalUpdate ? null : sharedView,
                channel);
          }
        }
      }

      emitted++;
      downstream.onNext(task);
    }

    @Override
    public void onSubscribe(Subscription s) {
      Subscriber<? super ChannelTask> a = this.downstream;
      if (!SubscriptionHelper.validate(this.s, s)) {
        return;
      }
      this.s = s;
      // The stored views are fetched with blockingGet on the subscribing thread before the
      // downstream is subscribed, so onNext and onComplete can rely on the lookup and the seen set
      // existing.
      final List<ChannelMainView> entries;
      try {
        // A second subscription of the same subscriber fails here and is reported downstream as an
        // error.
        checkState(ww == null);
        entries = existingEntries.blockingGet();
        // Collecting entry list
        ww = new TaggedWrapper(entries);
        seen = new IntOpenHashSet(entries.size());
      } catch (Throwable ex) {
        Exceptions.throwIfFatal(ex);
        // The upstream is cancelled, and the downstream gets an empty subscription first because
        // onError may only follow onSubscribe.
        s.cancel();
        a.onSubscribe(EmptySubscription.INSTANCE);
        a.onError(ex);
        return;
      }
      a.onSubscribe(this);
    }

    @Override
    public void request(long n) {
      // Requests go upstream until completion; after that, postCompleteRequest adds them to the
      // drain of removal tasks.
      if (!QueueDrainHelper.postCompleteRequest(n, downstream, pendingTasks, this, this)) {
        s.request(n);
      }
    }

    @Override
    public void cancel() {
      // Setting done stops a running completion drain, which reads it through getAsBoolean.
      done = true;
      s.cancel();
    }
  }
}
