/*
 * Abstract read-only view of a bug report's username, email and message, implemented by BugReport.
 */
package app.functions2;

public abstract class BugReportFields {

    public BugReportFields() {
    }

    public abstract String getUsername();

    public abstract String getEmail();

    public abstract String getMessage();
}
