/*
 * Wraps the metric counting and event filtering used by CatchupRecPublisher into one class whose
 * behaviour is picked by the constructor's kind. As a Consumer it adds success counts or one error
 * to the owner's publishTrace. As a Predicate it filters playback events. Kind 0 keeps active
 * auto-added playback that has moved far enough from the program start. Other kinds keep ended
 * sessions on channels with catch-up options. The owner's publishTrace and activeCatchupConfig()
 * are the only shared state it reads.
 */
package app.catchup;

import com.pushtorefresh.storio3.contentresolver.operations.put.PutResult;
import app.tvcontent.ProgramDetailsValue;
import app.tvcontent.RecordingBase;
import app.tvinput.SessionPlaybackPosition;

import by.rennelor.iptv4atv.tvinput.service.configs.CatchupConfig;
import by.rennelor.soltedor.R;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Predicate;
import java.util.List;
import java.util.Objects;

import org.joda.time.Duration;

import tuning.TuningInfo;

/**
 * Predicates and consumers of {@link CatchupRecPublisher}, selected by {@code kind}.
 */
public final class AutoPublisherAction implements Predicate, Consumer {

  /**
   * accept: kind 0 adds unmarked, 2 adds removed, 4 adds added; 1, 3 and others count errors.
   * test: kind 0 selects auto-added playback far from its start; others select ended sessions
   * whose channel has catch-up.
   */
  public final int kind;
  public final CatchupRecPublisher owner;

  public AutoPublisherAction(CatchupRecPublisher owner, int kind) {
    this.kind = kind;
    this.owner = owner;
  }

  @Override
  public void accept(Object o) {
    // The cast on each branch assumes the stream this instance is attached to; a mismatched kind
    // throws ClassCastException. RecordingWorkPlanner uses 0 for update results, 1 and 5 for
    // errors and 4 for added totals.
    switch (kind) {
      case 0: {
        PutResult result = (PutResult) o;
        // A put of one recording that changed one row adds 1 to the unmarked counter.
        long unmarked = result.numberOfRowsUpdated().intValue();
        owner.publishTrace.addCounter(R.string.fb_perf_recordings_auto_publisher_auto_unmarked, unmarked);
        return;
      }
      case 1: {
        Throwable err = (Throwable) o;
        // The throwable is only cast, not inspected: every error adds exactly 1 regardless of its
        // type.
        owner.publishTrace.incrementMetric(R.string.fb_perf_recordings_auto_publisher_errors, 1L);
        return;
      }
      case 2: {
        List deleted = (List) o;
        // The counter grows by the list's size, so an empty list adds 0.
        long removed = deleted.size();
        owner.publishTrace.addCounter(R.string.fb_perf_recordings_auto_publisher_removed, removed);
        return;
      }
      case 3: {
        Throwable err = (Throwable) o;
        owner.publishTrace.incrementMetric(R.string.fb_perf_recordings_auto_publisher_errors, 1L);
        return;
      }
      case 4: {
        Integer integer = (Integer) o;
        long added = integer.intValue();
        owner.publishTrace.addCounter(R.string.fb_perf_recordings_auto_publisher_added, added);
        return;
      }
      default: {
        Throwable err = (Throwable) o;
        owner.publishTrace.incrementMetric(R.string.fb_perf_recordings_auto_publisher_errors, 1L);
        return;
      }
    }
  }

  @Override
  public boolean test(Object o) {
    boolean result = false;
    switch (kind) {
      case 0: {
        SessionPlaybackPosition.PlaybackEvent playbackEvent = (SessionPlaybackPosition.PlaybackEvent) o;
        // Events must be active, carry a position, have a session with a time-shift program and
        // that program must be auto-added; any missing step leaves result false.
        if (playbackEvent.isActive()) {
          long position = playbackEvent.getPosition();
          // skip events without a known position
          if (position != -9223372036854775807L) {
            TuningInfo session = playbackEvent.getSession();
            // A null session or time-shift program here throws NullPointerException instead of
            // filtering the event out.
            Objects.requireNonNull(session);
            RecordingBase recording = session.getTimeShiftProgram();
            Objects.requireNonNull(recording);
            if (recording.isAutoAdded()) {
              // Without an active catch-up config or a threshold, the event is rejected.
              CatchupConfig config = owner.activeCatchupConfig();
              if (config != null) {
                Duration threshold = config.keepWatchedRecordingsAutoThreshold();
                if (threshold != null
                    && Math.abs(position - ((ProgramDetailsValue) recording).startTime) >= threshold.getMillis()) {
                  result = true;
                }
              }
            }
          }
        }
        return result;
      }
      default: {
        SessionPlaybackPosition.PlaybackEvent playbackEvent = (SessionPlaybackPosition.PlaybackEvent) o;
        // The null check comes first so a session-less event is rejected rather than failing in
        // requireNonNull.
        if (playbackEvent.getSession() != null && !playbackEvent.isActive()) {
          TuningInfo session = playbackEvent.getSession();
          Objects.requireNonNull(session);
          // The channel qualifies only when its options carry a non-null catch-up setting.
          if (session.getChannelInfo().getOptions().getCatchup() != null) {
            result = true;
          }
        }
        return result;
      }
    }
  }
}
