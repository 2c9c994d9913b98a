/*
 * Turns a raw playlist source into a flow of per-channel tasks. The source is converted by
 * SwitchFunction, using the store and the playlist settings, into channel models. These pass a
 * group filter, and TaskToChannelOperator then maps each remaining channel to an add, update,
 * unchanged or ignore task, with removals appended at the end. Nothing runs until the returned
 * Flowable is subscribed.
 */
package tvinput.task;

import app.dispatch.CallbackDispatcher;
import app.functions2.SwitchFunction;
import app.iptv.playlist.ChannelModel;
import app.playlist.PlaylistSettingsBase;
import app.tvcontent.ChannelAppLinks;
import app.tvcontent.ChannelMainView;
import app.tvinput.tasks.DispatchingCallback;

import com.google.common.collect.ImmutableList;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableConverter;
import io.reactivex.rxjava3.core.ObservableTransformer;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Predicate;

import java.util.AbstractCollection;


public final class ChannelTaskFunction implements ObservableConverter<Object, Flowable<ChannelTask>> {
  public final PlaylistSettingsBase playlistSettings;
  public final ObservableTransformer store;
  public final ChannelAppLinks sharedView;
  public final Single<ImmutableList<ChannelMainView>> viewsProvider;

  public ChannelTaskFunction(
      ChannelAppLinks sharedView,
      PlaylistSettingsBase playlistSettings,
      ObservableTransformer store,
      Single<ImmutableList<ChannelMainView>> viewsProvider
  ) {
    this.playlistSettings = playlistSettings;
    this.store = store;
    this.sharedView = sharedView;
    this.viewsProvider = viewsProvider;
  }

  @Override
  @SuppressWarnings({"unchecked", "rawtypes"})
  public Flowable<ChannelTask> apply(Observable source) {
    // Each subscription to the returned flow gets a new TaskToChannelSubscriber through lift, so
    // the matching state is never shared between subscriptions.
    PlaylistSettingsBase playlistSettings = this.playlistSettings;
    Flowable<ChannelModel> parsedFlow =
        (Flowable<ChannelModel>) source.to(new SwitchFunction(8, store, playlistSettings));
    AbstractCollection excludeGroups = playlistSettings.getExcludeGroups();
    Predicate filter = excludeGroups.isEmpty()
        ? new DispatchingCallback(1)
        : new CallbackDispatcher(excludeGroups, 16);

    return parsedFlow
        .filter(filter)
        .lift(new TaskToChannelOperator(sharedView, playlistSettings, viewsProvider));
  }

}
