package app.catchup;

import analytics.Analytics;

import app.core.CallbackRouter;
import app.settings.AutoRecordingPrefs;
import app.tracing.Traces;
import app.tvcontent.ChannelPlaybackView;
import app.tvcontent.ContentRow;
import app.tvcontent.RecordingBase;

import bi.m_2;

import by.rennelor.iptv4atv.tvinput.service.configs.CatchupConfig;
import by.rennelor.iptv4atv.tvinput.tvcontract.db.TvDao;
import by.rennelor.soltedor.R;

import common.Assertions;

import content.RecordingUris;

import mh.c0_2;
import mh.u_2;

import planning.PlannedRecordingsCollector;

import recordings.RecordingTasksProducer;

import vh.l_2;

import zh.e1_2;
import zh.s0;

public final class RecordingWorkPlanner implements qh.j_2 {

  public final int kind;
  public final CatchupRecPublisher owner;

  public RecordingWorkPlanner(CatchupRecPublisher owner, int kind) {
    this.kind = kind;
    this.owner = owner;
  }

  @Override
  public final Object apply(Object o) {
    // Kind 0 drops the auto mark of a recording and ends with its id. Other kinds plan purge and
    // add work for a SourceHolder.
    switch (kind) {
      case 0: {
        RecordingBase originalRecording = (RecordingBase) o;
        // Callers must pass only auto-added recordings.
        Assertions.checkState(originalRecording.isAutoAdded());

        // drop the auto-added mark.
        ContentRow recording;
        // The rebuild also sets inputId to this device's id, and -1 in addedAutoMillis clears the
        // mark.
        if (originalRecording.isAutoAdded()) {
          RecordingBase.Builder builder = new RecordingBase.Builder(originalRecording);
          builder.inputId = owner.deviceId;
          builder.addedAutoMillis = -1L;
          recording = (RecordingBase) builder.build();
        } else {
          recording = originalRecording;
        }

        // Unmarked counts go through kind 0 and errors through kind 1. The supplier yields the
        // original recording's id.
        c0_2 updated = TvDao.update(RecordingUris.toUri(recording.getId()), recording, RecordingBase.ROW_MAPPER);
        m_2 logged = new m_2<>(updated, CallbackRouter.METHOD_REFERENCE_FOR_ANALYZER);
        m_2 counted = new m_2<>(logged, new AutoPublisherAction(owner, 0));
        c0_2 traced = new bi.j_2<>(counted, new AutoPublisherAction(owner, 1))
            .g(Traces.wrap(Analytics.getInstance().newTrace(R.string.fb_perf_recordings_drop_auto_mark_trace),
                null));
        return new l_2<>(traced).j(() -> originalRecording.getId());
      }
      default: {
        CatchupRecPublisher.SourceHolder task = (CatchupRecPublisher.SourceHolder) o;
        // Both special values are resolved first, so a config default of -1 also reaches the
        // purge-only branch.
        int recentCount = (Integer) owner.timer.value.get();
        // -2: take the default of the catch-up config, -1 without one
        if (recentCount == -2) {
          CatchupConfig config = owner.activeCatchupConfig();
          if (config != null) {
            recentCount = config.recordingAutoPrefDefault();
          } else {
            recentCount = -1;
          }
        }
        String autoString = AutoRecordingPrefs.toAutoRecordingString(recentCount);

        CatchupRecPublisher.LOG.debug("Planning work for {}", autoString);
        mh.a_2 work;
        // -1: keep no channels and add nothing
        if (recentCount == -1) {
          // No channel is exempt and none is kept, and nothing is added.
          work = owner.purgeOldRecordings(null, 0);
        } else {
          mh.e_2[] steps = new mh.e_2[2];
          steps[0] = owner.purgeOldRecordings(task.getSource(), recentCount);
          CatchupConfig config = owner.activeCatchupConfig();
          mh.a_2 addRecordings;
          if (config == null) {
            // Without a catch-up config, the add step plans nothing.
            addRecordings = vh.i_2.a;
          } else {
            PlannedRecordingsCollector collector = new PlannedRecordingsCollector(CatchupRecPublisher.PLAN_HANDLER);
            ChannelPlaybackView channel = task.getSource();
            RecordingTasksProducer producer = new RecordingTasksProducer(owner.deviceId, config);
            s0 channels = u_2.x(channel);
            // One timestamp is shared by the whole plan.
            long now = System.currentTimeMillis();
            u_2 planned = u_2.Q(new zh.e0_2<>(channels, ch -> producer.produce((ChannelPlaybackView) ch, now)));
            zh.u_2 collected = new zh.u_2<>(planned, item -> collector.accept(item), sh.a_2.d_3, sh.a_2.c, sh.a_2.c);
            Integer seed = 0;
            if (seed == null) {
              throw new NullPointerException("seed is null");
            }
            // Sums the per-item Integers from 0; the total is counted through kind 4, and errors
            // go through kind 5, which is counted as errors.
            e1_2 total = new e1_2<>(collected, seed, (sum, added) -> (Integer) sum + (Integer) added);
            m_2 counted = new m_2<>(total, new AutoPublisherAction(owner, 4));
            c0_2 traced = new bi.j_2<>(counted, new AutoPublisherAction(owner, 5))
                .g(Traces.start(R.string.fb_perf_recordings_auto_add_trace,
                    added -> added));
            addRecordings = new l_2<>(traced).j(() -> task.getSource());
          }
          steps[1] = addRecordings;
          work = mh.a_2.f(steps);
        }
        return work;
      }
    }
  }
}
