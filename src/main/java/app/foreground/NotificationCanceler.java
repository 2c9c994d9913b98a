/*
 * Runnable that, when run, cancels the notification with the stored id through the given
 * SystemForegroundService's NotificationManager; it holds no other state.
 */
package app.foreground;

import androidx.work.impl.foreground.SystemForegroundService;

public final class NotificationCanceler implements Runnable {

    public final SystemForegroundService service;
    public final int notificationId;

    public NotificationCanceler(SystemForegroundService service, int id) {
        this.service = service;
        this.notificationId = id;
    }

    @Override
    public void run() {
        service.getSystemService(android.app.NotificationManager.class).cancel(notificationId);
    }
}
