/*
 * Keeps one process-wide lock as a start timestamp in a static field, guarded by the class
 * monitor, where 0 means unlocked. acquire calls the constructor, which records the time or throws
 * AlreadyLockedException if a timestamp is already set. If the held lock is over thirty minutes
 * old, acquire clears it and locks again; otherwise it rethrows. release clears the timestamp
 * without checking who holds it, so each successful acquire needs exactly one release.
 */
package by.rennelor.iptv4atv.tvinput.tvcontract;

import app.playback.TimeFormat;

import com.google.common.base.Preconditions;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Installation lock.
 * <p>
 * Lock is being automatically removed if time passed from the last lock up - is more than 30 min.
 */
public final class InstallationLock {

  public static final Logger logger = LoggerFactory.getLogger("InstallationLock");

  public static final long lockTimeoutMs = TimeUnit.MINUTES.toMillis(30);

  /**
   * Timestamp of the current acquired lock;
   */
  public static long lockedAt = 0;

  public static InstallationLock acquire()
          throws AlreadyLockedException {
    long nowMs = System.currentTimeMillis();
    try {
      return new InstallationLock(nowMs);
    } catch (AlreadyLockedException e) {
      // try to steal lock.
      long ageMs = Math.abs(nowMs - e.lockedAt);
      // Example: locked at 10:00 and now 10:31 gives an age of 31 min, above 30, so the lock is
      // stolen. Because of Math.abs, a clock set back by more than 30 min also counts as stale.
      if (ageMs > lockTimeoutMs) {
        synchronized (InstallationLock.class) {
          // Clear only if the timestamp still matches the one in the exception. If another thread
          // has since taken a new lock, the constructor below throws again rather than stealing
          // it.
          if (lockedAt == e.lockedAt) {
            logger.warn("Already locked for {}. Steal lock.", TimeFormat.formatSeconds(ageMs, false));
            lockedAt = 0;
          }
          return new InstallationLock(nowMs);
        }
      }

      throw e;
    }
  }

  public static void release() {
    synchronized (InstallationLock.class) {
      logger.trace("Unlocking from: {}", lockedAt);
      lockedAt = 0;
    }
  }

  public InstallationLock(long nowMs)
          throws AlreadyLockedException {
    // 0 is the unlocked marker, so a lock cannot be recorded at time 0.
    Preconditions.checkArgument(nowMs != 0);

    synchronized (InstallationLock.class) {
      if (lockedAt != 0) {
        throw new AlreadyLockedException(lockedAt);
      }

      lockedAt = nowMs;
      logger.trace("Locked with: {}", lockedAt);
    }
  }

  public static final class AlreadyLockedException extends Exception {

    public final long lockedAt;

    public AlreadyLockedException(long lockedAt) {
      super("Already locked for " + TimeFormat.formatSeconds(System.currentTimeMillis() - lockedAt, false));
      this.lockedAt = lockedAt;
    }
  }
}
