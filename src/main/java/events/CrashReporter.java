package events;

/**
 * Receives the errors that AnalyticsHub.notifyError hands to every error listener.
 */
public interface CrashReporter {

    void report(Throwable ex);
}
