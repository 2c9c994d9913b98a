/*
 * Checked exception that wraps the cause of a failed bug report registration.
 */
package by.rennelor.bugreport;

final class BugReportRegistrationException extends Exception {

    public BugReportRegistrationException(Exception cause) {
        super("Failed to register bug report", cause);
    }
}
