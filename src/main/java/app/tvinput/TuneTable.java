package app.tvinput;

import by.rennelor.iptv4atv.tvinput.service.configs.TuneConfig;
import by.rennelor.mem.MemoryTrimEvents;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import collections.LongLruCache;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.internal.functions.Functions;
import app.files.FunctionDispatcher;
import app.memory.TrimLevelSource;
import app.rx.LoggingErrorConsumerFactory;
import app.tvcontent.ChannelPlaybackView;

public final class TuneTable {
  public static final Logger log = LoggerFactory.getLogger("TuneTable");

  public final gg.b_2<TuneConfig> configs;
  public final LongLruCache<ChannelPlaybackView> levelState;
  public uh.f_2 subscription;

  public TuneTable(
      gg.b_2<TuneConfig> configs,
      TrimLevelSource trimLevel,
      gg.c_2<Object> scanChanges) {

    this.configs = configs;
    // Cache capacity is taken from the current config when the table is built: bufferSeconds + 10,
    // so 20 seconds gives 30 entries.
    levelState = new LongLruCache<>(computeBufferLevel(), 0);

    Observable distinctConfigs = new zh.w0_2<>(configs, new FunctionDispatcher(28)).n();
    gg.c_2 trims = new MemoryTrimEvents(
        trimLevel,
        distinctConfigs,
        log)
        .trims;

    Observable trimLevels = new zh.n0_2<>(trims);
    Action onComplete = Functions.EMPTY_ACTION;
    // Errors from trim events and from TIF database changes are logged by their error consumers
    // rather than rethrown.
    trimLevels.subscribe(
        new CacheConsumer(this, 1),
        LoggingErrorConsumerFactory.create(log, "trim events", null),
        onComplete);

    new zh.a0_2<>(scanChanges, new TuneFunctions(2))
        .subscribe(new CacheConsumer(this, 0), LoggingErrorConsumerFactory.create(log, "TIF DB changes", null), onComplete);
  }

  public final int computeBufferLevel() {
    TuneConfig config = configs.U();
    // A config must already be available. Building the table before the first config arrives
    // throws NullPointerException.
    Objects.requireNonNull(config);
    return config.getBufferSeconds() + 10;
  }
}
