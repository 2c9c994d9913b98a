/*
 * Measures elapsed uptime in milliseconds over one or more start and stop intervals. startedAt is
 * zero while stopped, and accumulatedMillis holds the finished intervals.
 */
package app.util;

import android.os.SystemClock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Stopwatch {
	public static final Logger logger = LoggerFactory.getLogger("Timing");

	public long startedAt;
	public long accumulatedMillis;


	public final long elapsedMillis() {
		if (isRunning()) {
			// Example: 300 accumulated, started at 1000 and now 1250 gives 550.
			return accumulatedMillis + Math.max(0L, SystemClock.uptimeMillis() - startedAt);
		}
		return accumulatedMillis;
	}


	public final boolean isRunning() {
		return startedAt != 0;
	}


	// When resume is false, the previously accumulated time is discarded.
	public final void start(boolean resume) {
		if (startedAt != 0) {
			Long startedAt = this.startedAt;
			logger.warn("Timing is started already. Started: {}", startedAt);
		}
        // Starting while already running resets the start point and discards the running interval.
        this.startedAt = SystemClock.uptimeMillis();
		if (!resume) {
			accumulatedMillis = 0;
		}
	}

	public final void stop() {
		if (startedAt == 0) {
			logger.warn("Timing wasn't started. Ignore.");
			return;
		}
		accumulatedMillis += Math.max(0L, SystemClock.uptimeMillis() - startedAt);
		startedAt = 0;
	}
}
