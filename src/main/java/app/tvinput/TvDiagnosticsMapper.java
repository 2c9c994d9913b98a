/*
 * Small mapping functions for debug and session streams, chosen by the id given at construction.
 * They unwrap pairs and configs into flags, take the time-shift program or a catch-up task from a
 * playback event, and read and format memory stats. Others split text into lines, pace those
 * lines, and format playback times and selections. Ids with no case of their own, such as 3, 5 and
 * 19 to 26, reach the default branch, which expects a LongCollection and maps a query of preview
 * programs through a BoundFunction over it.
 */
package app.tvinput;

import android.media.tv.TvContract;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.util.Pair;

import app.functions.BoundFunction;
import by.rennelor.iptv4atv.tvinput.service.TvSessionMemoryTrimmerConfig;
import by.rennelor.iptv4atv.tvinput.service.configs.AutoValueRecent;
import by.rennelor.iptv4atv.tvinput.service.configs.CatchupConfig;
import by.rennelor.iptv4atv.tvinput.service.configs.EpgInfoPublisherConfig;
import by.rennelor.iptv4atv.tvinput.service.configs.PreviewsConfig;
import by.rennelor.iptv4atv.tvinput.service.configs.TimeShiftConfig;
import by.rennelor.iptv4atv.tvinput.tvcontract.db.TvDao;
import app.catchup.ChannelTask;
import io.reactivex.rxjava3.schedulers.Schedulers;
import it.unimi.dsi.fastutil.longs.LongCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import app.debugview.DebugOverlayViewModel;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Timed;
import app.memory.MemoryStats;
import app.memory.MemoryStatsReader;
import app.memory.TrimLevel;
import app.playback.PlaybackSelection2;
import app.playback.TimeFormat;
import app.playback2.PlaybackTimes;
import app.dispatch.ObsoletePreviews;
import app.progress.ProgressCounters;
import com.google.common.base.Optional;
import app.util.StringUtils;
import tuning.TuningInfo;
import app.tvcontent.ChannelPlaybackView;
import app.tvcontent.Preview;
import checks.Assertions;
import com.google.common.base.Predicates;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

public final class TvDiagnosticsMapper implements Function {

  public final int id;

  public TvDiagnosticsMapper(int id) {
    this.id = id;
  }

  @Override
  public final Object apply(Object arg) {
    switch (id) {
      // Pairs the channel with false; case 1 undoes this by taking first.
      case 0: return Pair.create((ChannelPlaybackView)arg, false);
      case 1: return ((Pair) arg).first;
      case 2: {
        Optional result = (Optional) arg;
        // An absent Optional gives a null config and so another absent result.
        TvSessionMemoryTrimmerConfig config = (TvSessionMemoryTrimmerConfig) result.orNull();
        return Optional.fromNullable(config != null ? config.processing() : null);
      }
      case 4: {
        TimeShiftConfig config = (TimeShiftConfig)arg;
        CatchupConfig catchup = config.getCatchup();
        // True only when catch-up, recording and automatic recording are all enabled.
        return catchup.enabled() && catchup.recording() && catchup.recordingAuto();
      }
      case 6: return ((EpgInfoPublisherConfig) arg).enabledForChannels();
      case 7: return ((EpgInfoPublisherConfig) arg).enabledForPrograms();
      case 8: return ((AutoValueRecent) ((PreviewsConfig) arg).getRecent()).enabled;
      case 9: {
        SessionPlaybackPosition.PlaybackEvent event = (SessionPlaybackPosition.PlaybackEvent) arg;
        TuningInfo tuningInfo = event.getSession();
        // Fails with NullPointerException if the event carries no session.
        Objects.requireNonNull(tuningInfo);
        return tuningInfo.getTimeShiftProgram();
      }
      case 10: {
        // Null entries are dropped first, since ImmutableList.copyOf throws on nulls.
        return ImmutableList.copyOf(Iterables.filter((Iterable) arg, Predicates.notNull()));
      }
      case 11: {
        SessionPlaybackPosition.PlaybackEvent event = (SessionPlaybackPosition.PlaybackEvent)arg;
        TuningInfo tuningInfo = event.getSession();
        Objects.requireNonNull(tuningInfo);

        ChannelPlaybackView channel = tuningInfo.getChannelInfo();
        // The channel must have a source set in its options, or checkState throws.
        Assertions.checkState(channel.getOptions().getSrc() != null);

        return new ChannelTask(channel);
      }
      case 12: return MemoryStatsReader.read();
      case 13: return formatMemoryInfo((MemoryStats) arg);
      case 14: {
        String data = (String)arg;
        return Flowable.fromArray(
            StringUtils.NEWLINES.split(data, 0));
      }
      case 15: {
        // The delay is 300 minus the Timed time, floored at zero: a time of 120 gives a 180 ms
        // timer, and 450 gives none.
        long diff = MIN_LINE_PERIOD_MS - ((Timed<String>) arg).time();
        return Flowable.timer(Math.max(0L, diff), TimeUnit.MILLISECONDS, Schedulers.computation());
      }
      case 16: return ((Timed<String>) arg).value();
      case 17: return ((PlaybackSelection2) arg).describe();
      case 18: return formatPlaybackTimes((PlaybackTimes) arg);
      case 27: return ((Pair<Float, Float>) arg).first;
      case 28: return ((ProgressCounters)arg).snapshot()
        .stats;
      // Runs for every id without its own case; the argument must be a LongCollection or the cast
      // throws.
      default: {
        LongCollection collection = (LongCollection) arg;
        Single programs = TvDao.queryList(TvContract.PreviewPrograms.CONTENT_URI, null, Preview.view, ObsoletePreviews.logger);
        BoundFunction mapper = new BoundFunction(collection, 20);
        return programs.map(mapper);
      }
    }
  }

  private static SpannableStringBuilder formatMemoryInfo(MemoryStats stats) {
    SpannableStringBuilder builder = new SpannableStringBuilder();
    int trimLevel = stats.getLastTrimLevel();
    // Level 0 shows "unknown"; any other level is named through TrimLevel.
    String trimLevelText = trimLevel == 0 ? "unknown" : TrimLevel.fromLevel(trimLevel).toString();
    // Available memory is divided by 1048576 to match the Mb label, so 3221225472 shows as 3072Mb;
    // the device totals are printed as returned.
    builder.append("Available: ").append(Assertions.highlight(stats.getAvailMem() / 1048576L + "Mb")).append(" (total:")
        .append(Assertions.highlight(stats.getDevice().getTotalMem() + "Mb")).append(")\n").append("Threshold: ")
        .append(Assertions.highlight(stats.getDevice().getThreshold() + "Mb")).append(" LMC: ")
        .append(Assertions.highlight(stats.getDevice().getLargeMemoryClass() + "Mb"))
        .append("\n").append("Last trim level: ").append(Assertions.highlight(trimLevelText)).append("\n");
    // API 23 and later show the heap summary through parseKilobytes; older devices show the
    // process memory breakdown through formatKilobytes.
    if (Build.VERSION.SDK_INT >= 23) {
      MemoryStats.HeapSummary detailed = stats.getSummary();
      builder.append("java-heap: ").append(Assertions.highlight(DebugOverlayViewModel.parseKilobytes(detailed.getJavaHeap())))
          .append(" (native: ").append(Assertions.highlight(DebugOverlayViewModel.parseKilobytes(detailed.getNativeHeap())))
          .append(")\n").append("total-pss: ")
          .append(Assertions.highlight(DebugOverlayViewModel.parseKilobytes(detailed.getTotalPss()))).append("\n")
          .append("private-other: ")
          .append(Assertions.highlight(DebugOverlayViewModel.parseKilobytes(detailed.getPrivateOther())));
    } else {
      MemoryStats.ProcessMemory legacy = stats.getProcessMemory();
      builder.append("totalPss: ").append(Assertions.highlight(DebugOverlayViewModel.formatKilobytes(legacy.getTotalPss())))
          .append("\n").append("totalPrivateDirty: ")
          .append(Assertions.highlight(DebugOverlayViewModel.formatKilobytes(legacy.getTotalPrivateDirty()))).append("\n")
          .append("totalSharedDirty: ")
          .append(Assertions.highlight(DebugOverlayViewModel.formatKilobytes(legacy.getTotalSharedDirty()))).append("\n")
          .append("totalPrivateClean: ")
          .append(Assertions.highlight(DebugOverlayViewModel.formatKilobytes(legacy.getTotalPrivateClean()))).append("\n")
          .append("totalSharedClean: ")
          .append(Assertions.highlight(DebugOverlayViewModel.formatKilobytes(legacy.getTotalSharedClean())));
    }
    return builder;
  }

  private static SpannableStringBuilder formatPlaybackTimes(PlaybackTimes times) {
    // The end time is shown as Pos and the start time as buf, following the variable names below.
    long position = times.getEndTimeMs();
    long buffered = times.getStartTimeMs();
    long duration = times.getDurationMs();
    return new SpannableStringBuilder().append("Pos: ").append(Assertions.highlight(TimeFormat.formatSeconds(position, false)))
        .append(", buf: ").append(Assertions.highlight(TimeFormat.formatSeconds(buffered, false))).append(", dur: ")
        .append(Assertions.highlight(TimeFormat.formatSeconds(duration, false)));
  }

  // restrict frequency of lines rendering to 300ms
  private static final long MIN_LINE_PERIOD_MS = 300L;
}
