package app.tvinput;

import epg.TimedProgram;

import java.util.concurrent.TimeUnit;

import model.Channel;

import org.slf4j.Logger;

import recordings.RecordingScheduler;
import tuning.TuneRequest;

/**
 * kind picks the mapping. time is the lookup instant for kinds 0 to 2 and a millisecond amount for
 * the default.
 */
public final class ProgramsFunction implements qh.j_2 {

  public final int kind;
  public final long time;

  public ProgramsFunction(int i, long time) {
    this.kind = i;
    this.time = time;
  }

  @Override
  @SuppressWarnings({"unchecked", "rawtypes"})
  public final Object apply(Object obj) {
    final long time = this.time;
    switch (kind) {
      case 0: {
        // Defers to kind 1 with the same time to pick the program covering it from the loaded
        // list.
        final mh.n_2 maybe = ((mh.c0_2) obj).r();
        final xh.m_2 lookup = new xh.m_2<>(maybe, new ProgramsFunction(1, time));
        return new xh.b_2<>(lookup);
      }
      case 1: {
        final TimedProgram program = ProgramsTable.findAt((sb.z_2) obj, time);
        // A missing program is never wrapped; the fixed xh.h_2.a value is returned instead.
        return program == null ? xh.h_2.a : mh.n_2.j(program);
      }
      case 2: {
        final Channel channel = (Channel) obj;
        final Logger logger = TuneTracker.LOG;
        return new TuneRequest(time, channel, null);
      }
      default: {
        final Reconnector.Attempt attempt = (Reconnector.Attempt) obj;
        final Logger logger = RecordingScheduler.LOG;
        // The attempt itself is not used. Only time, in milliseconds, shapes the result.
        return mh.u_2.M(time, TimeUnit.MILLISECONDS, mi.a_2.b);
      }
    }
  }
}
