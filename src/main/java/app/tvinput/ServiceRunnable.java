/*
 * Task that, when run, passes a CallbackRunnable of kind 5 for the session to RxTrace.trace,
 * together with the Android main-thread scheduler and RxJava's default error consumer.
 */
package app.tvinput;

import by.rennelor.iptv4atv.tvinput.service.TvSession;

import app.rx.RxTrace;
import app.sharedconfig.CallbackRunnable;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.internal.functions.Functions;
import app.task.TaskRunnable;

public final class ServiceRunnable implements TaskRunnable {

  public final TvSession service;

  public ServiceRunnable(TvSession service) {
    this.service = service;
  }

  @Override
  public final void run() {
    final BaseTvSession service = this.service;
    RxTrace.trace(new CallbackRunnable(service, 5), AndroidSchedulers.mainThread(), Functions.ERROR_CONSUMER);
  }
}
