package app.tvinput;

import by.rennelor.iptv4atv.tvinput.service.TvSession;

import rxutils.HandlerUtils;
import servicetasks.ServiceTask;
import app.task.TaskRunnable;

public final class ServiceRunnable implements TaskRunnable {

  public final TvSession service;

  public ServiceRunnable(TvSession service) {
    this.service = service;
  }

  @Override
  public final void run() {
    final BaseTvSession service = this.service;
    // Posted to the session's handler rather than run inline, so the task executes on that
    // handler's thread.
    HandlerUtils.post(new ServiceTask(service, 5), service.handler, null);
  }
}
