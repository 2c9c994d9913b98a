/*
 * Keeps a channel-keyed map of playback views, sized from the current tune config, and wires two
 * event streams to it during construction. Memory-trim events, built from the trim source and the
 * distinct mapped config values, go to one CacheConsumer bound to this table. Filtered scan-change
 * events go to another, and errors on both streams are logged. Readers elsewhere lock on the map
 * itself.
 */
package app.tvinput;

import by.rennelor.iptv4atv.tvinput.service.configs.TuneConfig;
import by.rennelor.mem.MemoryTrimEvents;


import com.jakewharton.rxrelay3.BehaviorRelay;
import com.jakewharton.rxrelay3.PublishRelay;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.internal.functions.Functions;
import app.files.FunctionDispatcher;
import app.memory.TrimLevelSource;
import app.rx.LoggingErrorConsumerFactory;
import app.tvcontent.ChannelPlaybackView;

public final class TuneTable {
  public static final Logger log = LoggerFactory.getLogger("TuneTable");

  public final BehaviorRelay<TuneConfig> configs;
  public final Long2ObjectLinkedOpenHashMap<ChannelPlaybackView> levelState;
  public Disposable disposable;

  public TuneTable(
      BehaviorRelay<TuneConfig> configs,
      TrimLevelSource trimLevel,
      PublishRelay<Object> scanChanges) {

    this.configs = configs;
    // The initial capacity needs the configs relay to already hold a value.
    levelState = new Long2ObjectLinkedOpenHashMap<>(computeBufferLevel());

    Observable distinctConfigs = configs.map(new FunctionDispatcher(28)).distinctUntilChanged();
    PublishRelay trims = new MemoryTrimEvents(
        trimLevel,
        distinctConfigs,
        log)
        .memoryTrims;

    Observable trimLevels = trims.hide();
    Action onComplete = Functions.EMPTY_ACTION;
    trimLevels.subscribe(
        new CacheConsumer(this, 1),
        LoggingErrorConsumerFactory.create(log, "trim events", null),
        onComplete);

    // Only scan changes that pass DispatchAdapter(2) reach the consumer.
    scanChanges.filter(new DispatchAdapter(2))
        .subscribe(new CacheConsumer(this, 0), LoggingErrorConsumerFactory.create(log, "TIF DB changes", null), onComplete);
  }

  /**
   * Capacity is the prefetch entry count plus ten, so 20 entries give 30. It throws
   * NullPointerException when the relay has no value yet.
   */
  public final int computeBufferLevel() {
    TuneConfig config = configs.getValue();
    Objects.requireNonNull(config);
    return config.getPrefetchEntries() + 10;
  }
}
