/*
 * Turns work items from CatchupRecPublisher into Completables, with behaviour chosen by kind. Kind
 * 0 takes an auto-added recording and rewrites its row without the auto mark, counting and tracing
 * the update through AutoPublisherAction. Other kinds take a channel SourceHolder and read the
 * auto-recording preference from the owner's timer. They then either purge everything or purge
 * down to that many channels and produce new recordings for the channel. Each returned Completable
 * runs only when subscribed.
 */
package app.catchup;

import analytics.Analytics;

import app.core.CallbackRouter;
import app.settings.AutoRecordingPrefs;
import app.tracing.Traces;
import app.tvcontent.ChannelPlaybackView;
import app.tvcontent.RecordingBase;


import by.rennelor.iptv4atv.tvinput.service.configs.CatchupConfig;
import by.rennelor.iptv4atv.tvinput.tvcontract.db.TvDao;
import by.rennelor.soltedor.R;

import checks.Assertions;

import content.RecordingUris;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Function;

import planning.PlannedRecordingsCollector;

import recordings.RecordingTasksProducer;

public final class RecordingWorkPlanner implements Function {



  public final int kind;
  public final CatchupRecPublisher owner;

  public RecordingWorkPlanner(CatchupRecPublisher owner, int kind) {
    this.kind = kind;
    this.owner = owner;
  }

  @Override
  public final Object apply(Object o) {
    switch (kind) {
      case 0: {
        RecordingBase originalRecording = (RecordingBase) o;
        // Rows that are not auto-added are written back unchanged in the else branch.
        Assertions.checkState(originalRecording.isAutoAdded());

        // drop the auto-added mark.
        RecordingBase recording;
        if (originalRecording.isAutoAdded()) {
          RecordingBase.Builder builder = new RecordingBase.Builder(originalRecording);
          // The copy is also re-attributed to the owner's deviceId as its input id; -1 in
          // addedAutoMillis is what clears the auto mark.
          builder.inputId = owner.deviceId;
          builder.addedAutoMillis = -1L;
          recording = (RecordingBase) builder.build();
        } else {
          recording = originalRecording;
        }

        Single updated = TvDao.update(RecordingUris.toUri(recording.getId()), recording, RecordingBase.MAPPER);
        Single logged = updated.doOnSuccess(CallbackRouter.METHOD_REFERENCE_FOR_ANALYZER);
        // After the analyzer callback, the updated row count goes to the unmarked counter (kind
        // 0), and any failure adds one error (kind 1).
        Single counted = logged.doOnSuccess(new AutoPublisherAction(owner, 0));
        Single traced = counted.doOnError(new AutoPublisherAction(owner, 1))
            .compose(Traces.wrap(Analytics.perfTracer().newTrace(R.string.fb_perf_recordings_drop_auto_mark_trace),
                null));
        // ignoreElement drops the update result so the caller only sees completion or error.
        return traced.ignoreElement().doOnSubscribe(d -> originalRecording.getId());
      }
      default: {
        CatchupRecPublisher.SourceHolder task = (CatchupRecPublisher.SourceHolder) o;
        // The preference value is unboxed from Integer, so it must be present.
        int recentCount = (Integer) owner.timer.autoRecording.get();
        // -2: take the default of the catch-up config, -1 without one
        if (recentCount == -2) {
          CatchupConfig config = owner.activeCatchupConfig();
          if (config != null) {
            recentCount = config.recordingAutoPrefDefault();
          } else {
            recentCount = -1;
          }
        }
        // The string form is used only for the debug log line.
        String autoString = AutoRecordingPrefs.toAutoRecordingString(recentCount);

        CatchupRecPublisher.LOG.debug("Planning work for {}", autoString);
        Completable work;
        // -1: keep no channels and add nothing
        if (recentCount == -1) {
          // Passing a null channel and 0 keeps nothing.
          work = owner.purgeOldRecordings(null, 0);
        } else {
          CompletableSource[] steps = new CompletableSource[2];
          // Purge runs first; concatArray subscribes to the add step only after the purge
          // completes, so new recordings are not subject to this purge.
          steps[0] = owner.purgeOldRecordings(task.getSource(), recentCount);
          CatchupConfig config = owner.activeCatchupConfig();
          Completable addRecordings;
          if (config == null) {
            // Without an active catch-up config nothing is produced and the add step completes at
            // once.
            addRecordings = Completable.complete();
          } else {
            PlannedRecordingsCollector collector = new PlannedRecordingsCollector(CatchupRecPublisher.PLAN_HANDLER);
            ChannelPlaybackView channel = task.getSource();
            RecordingTasksProducer producer = new RecordingTasksProducer(owner.deviceId, config);
            Observable channels = Observable.just(channel);
            // The time is taken when the Completable is built, not when it is subscribed.
            long now = System.currentTimeMillis();
            Observable planned = Observable.wrap(channels.flatMapMaybe(ch -> producer.produce((ChannelPlaybackView) ch, now)));
            // collector.accept turns each produced item into the number of recordings it added.
            Observable collected = planned.map(item -> collector.accept(item));
            Integer seed = 0;
            if (seed == null) {
              throw new NullPointerException("seed is null");
            }
            // The per-item counts are summed from 0, so a channel that produces nothing reports 0
            // added.
            Single total = collected.reduce(seed, (sum, added) -> (Integer) sum + (Integer) added);
            Single counted = total.doOnSuccess(new AutoPublisherAction(owner, 4));
            // Kind 5 falls to AutoPublisherAction's default branch, which adds one error.
            Single traced = counted.doOnError(new AutoPublisherAction(owner, 5))
                .compose(Traces.tracedSingle(R.string.fb_perf_recordings_auto_add_trace,
                    null));
            addRecordings = traced.ignoreElement().doOnSubscribe(d -> task.getSource());
          }
          steps[1] = addRecordings;
          work = Completable.concatArray(steps);
        }
        return work;
      }
    }
  }
}
