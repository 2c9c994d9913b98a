/*
 * Rx function chosen by kind, with time as its one parameter. Kind 0 turns a Single list of
 * programs into a cached Maybe by flat-mapping it through kind 1, which looks up the program
 * covering time with ProgramsTable.findAt. Kind 2 wraps a channel into a TuningInfoValue for time.
 * Any other kind ignores its input and returns a timer.
 */
package app.tvinput;


import com.google.common.collect.ImmutableList;
import app.media.TimeWindow;


import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleConverter;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.util.concurrent.TimeUnit;

import app.tvcontent.ChannelPlaybackView;

import org.slf4j.Logger;

import app.playback.RecoverController;
import app.playback.RecoverPlan;
import tuning.TuningInfoValue;

public final class ProgramsFunction implements Function, SingleConverter {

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
        final Maybe maybe = ((Single) obj).toMaybe();
        final Maybe lookup = maybe.flatMap(new ProgramsFunction(1, time));
        // cache shares one run of the upstream among all subscribers and replays the program, or
        // the emptiness, to late ones.
        return lookup.cache();
      }
      case 1: {
        final TimeWindow program = ProgramsTable.findAt((ImmutableList) obj, time);
        // A missing program is never wrapped; the fixed Maybe.empty() value is returned instead.
        return program == null ? Maybe.empty() : Maybe.just(program);
      }
      case 2: {
        final ChannelPlaybackView channel = (ChannelPlaybackView) obj;
        final Logger logger = TuneTable.log;
        return new TuningInfoValue(time, channel, null);
      }
      default: {
        final RecoverPlan attempt = (RecoverPlan) obj;
        final Logger logger = RecoverController.LOG;
        // Here time is a delay in milliseconds: 500 emits a single 0L after half a second on the
        // computation scheduler.
        return Observable.timer(time, TimeUnit.MILLISECONDS, Schedulers.computation());
      }
    }
  }

  /** Lets a Single of programs be converted with Single.to, through the same kinds as apply. */
  @Override
  public final Object apply(Single upstream) {
    return apply((Object) upstream);
  }
}
