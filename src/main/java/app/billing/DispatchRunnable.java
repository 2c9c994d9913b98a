/*
 * Runs one of several deferred actions against a single target, chosen by the kind fixed at
 * construction: dropping a billing service connection, failing a timed-out RPC task, dispatching a
 * pending call, reporting a failed client connection, running a wrapped Runnable at default
 * priority, recording that the app went to the background, or force-releasing a wake lock. The
 * target must have the type its kind expects, or run() throws ClassCastException. The one-argument
 * constructor sets kind 5, and every kind outside 0, 1, 2, 4, 5 and 6 falls to the wake-lock
 * branch.
 */
package app.billing;

import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.BillingResults;
import com.google.android.gms.common.api.internal.ClientConnection;
import com.google.android.gms.common.api.internal.ConnectionHandler;
import com.google.android.gms.common.api.internal.PendingCall;
import com.google.android.gms.internal.measurement.MeasurementFeatureFlags;
import com.google.android.gms.tasks.TaskCompletionSource;

import connection.ConnectionStatus;
import handlers.BillingResultHandler;
import helpers.ArrayUtils;

import java.io.IOException;

import measurement.BackgroundTask;
import measurement.EventLogger;
import measurement.MeasurementApp;
import measurement.MeasurementFlags;
import measurement.MeasurementLog;
import measurement.MeasurementPreferences;
import measurement.SessionService;
import measurement.SessionTracker;

import wakelock.TimedWakeLock;

public final class DispatchRunnable implements Runnable {

  public final Object target;
  public final int kind;

  public DispatchRunnable(Runnable target) {
    this.kind = 5;
    this.target = target;
  }

  public DispatchRunnable(Object target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void run() {
    switch (this.kind) {
      // Disconnect: resets the client to state 0 with no service, records a log event built from
      // the disconnected result, then tells the connection that setup finished with that same
      // result.
      case 0: {
        BillingServiceConnection connection = (BillingServiceConnection) this.target;
        connection.client.connectionState = 0;
        connection.client.service = null;
        BillingResultHandler billingResultHandler = connection.client.logger;
        BillingResult result = BillingResults.DISCONNECTED_RESULT;
        billingResultHandler.record(
            ArrayUtils.createLogEvent(24, 6, result)
        );
        connection.notifySetupFinished(result);
        return;
      }
      case 1: {
        TaskCompletionSource taskCompletionSource = (TaskCompletionSource) this.target;
        // trySetException returns false when the task has already completed, so the warning is
        // logged only when this timeout is what ends the task.
        if (taskCompletionSource.trySetException(new IOException("TIMEOUT"))) {
          Log.w("Rpc", "No response");
        }
        return;
      }
      case 2: {
        PendingCall call = (PendingCall) this.target;
        call.dispatch();
        return;
      }
      case 4: {
        ClientConnection connection = (ClientConnection) this.target;
        ConnectionHandler handler = (ConnectionHandler) connection.callbacks;
        // The failure is reported to the handler with status code 4.
        ConnectionStatus status = new ConnectionStatus(4);
        handler.onConnectionFailed(status);
        return;
      }
      case 5: {
        // Priority 0 is the platform's default thread priority, so the current thread is reset to
        // it before the wrapped task runs.
        android.os.Process.setThreadPriority(0);
        ((Runnable) this.target).run();
        return;
      }
      case 6: {
        BackgroundTask task = (BackgroundTask) this.target;
        BillingResultHandler handler = task.handler;
        long timestamp = task.eventTimeMillis;
        ((SessionService) handler.target).checkOnWorkerThread();
        MeasurementLog log = ((SessionService) handler.target).app.log;
        MeasurementApp.checkLogInitialized(log);
        log.debug.log("Application going to the background");
        MeasurementPreferences preferences = ((SessionService) handler.target).app.preferences;
        MeasurementApp.checkPreferencesInitialized(preferences);
        // Both the stored preference and the in-memory service flag are marked as backgrounded
        // before any session or event work is done.
        preferences.backgrounded.set(true);
        SessionService service = (SessionService) handler.target;
        service.checkOnWorkerThread();
        service.inBackground = true;
        // Unless session tracking is skipped, the pending session timer is cancelled and the
        // tracker is updated with the task's elapsed time, with both flags false.
        if (!((SessionService) handler.target).app.config.skipsSessionTracking()) {
          SessionTracker sessionTracker = ((SessionService) handler.target).sessionTracker;
          long elapsed = task.elapsedMillis;
          sessionTracker.timer.cancel();
          ((SessionService) handler.target).sessionTracker.update(elapsed, false, false);
        }
        MeasurementFeatureFlags.query();
        // With this flag on, only a verbose log line carrying the timestamp is written and no
        // event is sent; otherwise an _ab event with origin auto and an empty bundle is logged at
        // the task's timestamp.
        if (((SessionService) handler.target).app.config.getFlag(null, MeasurementFlags.SKIP_BACKGROUND_EVENT)) {
          MeasurementLog timestampLog = ((SessionService) handler.target).app.log;
          MeasurementApp.checkLogInitialized(timestampLog);
          Long timestampValue = timestamp;
          timestampLog.verbose.logValue(timestampValue, "Application backgrounded at: timestamp_millis");
          return;
        }
        EventLogger eventLogger = ((SessionService) handler.target).app.eventLogger;
        MeasurementApp.checkLoggerInitialized(eventLogger);
        eventLogger.logEvent("auto", "_ab", new Bundle(), timestamp);
        return;
      }
      default: {
        TimedWakeLock wakeLock = (TimedWakeLock) this.target;
        // Holding the wake lock's monitor keeps the held check and the release together. If
        // forceRelease leaves the lock held, the reference count is set to 1 so that release()
        // runs against a count of exactly one.
        synchronized (wakeLock.lock) {
          if (wakeLock.isHeld()) {
            Log.e("WakeLock", String.valueOf(wakeLock.tag).concat(" ** IS FORCE-RELEASED ON TIMEOUT **"));
            wakeLock.forceRelease();
            if (wakeLock.isHeld()) {
              wakeLock.refCount = 1;
              wakeLock.release();
            }
          }
          return;
        }
      }
    }
  }
}
