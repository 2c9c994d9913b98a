/*
 * Routes one RxJava value to a debug notification sink, picking the action by the id fixed at
 * construction. Id 0 shows the incoming Float as a volume level, and id 2 turns an IntProvider
 * value into a memory trim level. All other ids ignore the argument and show fixed sample
 * recovery, volume, info, warning or error notices.
 */
package app.tvinput;

import tvinput.IntProvider;
import app.debugview.NotificationsController;
import app.error.ErrorMessage;
import io.reactivex.rxjava3.functions.Consumer;
import app.memory.TrimLevel;
import app.playback.ErrorRecoverPlan;

public final class DebugMessageConsumer implements Consumer {
  public final int id;
  public final NotificationsController sink;

  public DebugMessageConsumer(NotificationsController sink, int id) {
    this.sink = sink;
    this.id = id;
  }

  @Override
  public final void accept(Object arg) {
    // Any id outside 0 to 6, negatives included, falls to default and shows the fatal error.
    switch (id) {
      case 0:
        //---------------------------------------
        // VALUES
        //---------------------------------------
        sink.showVolume((Float)arg);
        break;
      // The recovery plan is built from fixed sample values; the argument is not read.
      case 1:
        //---------------------------------------
        // Recovery
        //---------------------------------------
        sink.showRecovery(new ErrorRecoverPlan(new Throwable("Warning Throwable"), true, 3, -1, 1));
        break;
      case 2:
        //---------------------------------------
        // TRIM
        //---------------------------------------
        TrimLevel level = TrimLevel.fromLevel(((IntProvider) arg)
            .getValue());
        // The raw int from the IntProvider is mapped through TrimLevel.fromLevel; an argument of
        // another type fails the cast with ClassCastException.
        sink.onMemoryTrim(level);
        break;
      case 3:
        //---------------------------------------
        // VALUE
        //---------------------------------------
        sink.showVolume(0.8f);
        break;
      case 4:
        //---------------------------------------
        // MESSAGES
        //---------------------------------------
        sink.showInfo("Info message");
        break;
      case 5:
        sink.showWarning(ErrorMessage.create(new Throwable("Warning Throwable")));
        break;
      case 6:
        sink.showError(ErrorMessage.create(new Throwable("Error Throwable")), false);
        break;
      default:
        // Default passes true as the second flag, where case 6 passes false, so only this branch
        // marks its error as fatal.
        sink.showError(ErrorMessage.create(new Throwable("Fatal Throwable")), true);
        break;
    }
  }
}
