/*
 * Immutable bug-report value whose username, email and message are all required to be non-null.
 * BugReportFcmFeature builds one from stored preferences and an FCM payload, then passes it to
 * SendBugReportWorker.enqueue.
 */
package app.functions2;

import work.impl.MiscUtils;

public final class BugReport extends BugReportFields {
    public final String username;
    public final String email;
    public final String message;

    /**
     * Fields are checked in order, so the first null argument is named in the NullPointerException
     * message; empty strings are accepted.
     */
    public BugReport(String username, String email, String message) {
        if (username == null) {
            throw new NullPointerException("Null username");
        }
        this.username = username;
        if (email == null) {
            throw new NullPointerException("Null email");
        }
        this.email = email;
        if (message == null) {
            throw new NullPointerException("Null message");
        }
        this.message = message;
    }

    @Override
    public final String getEmail() {
        return email;
    }

    @Override
    public final String getMessage() {
        return message;
    }

    @Override
    public final String getUsername() {
        return username;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Equality works against any BugReportFields and compares the three getters.
        if (o instanceof BugReportFields) {
            BugReportFields that = (BugReportFields) o;
            return username.equals(that.getUsername())
                    && email.equals(that.getEmail())
                    && message.equals(that.getMessage());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Because the constructor rejects nulls, hashCode can call hashCode on every field
        // directly.
        return ((username.hashCode() ^ 0xf4243) * 1000003 ^ email.hashCode()) * 1000003 ^ message.hashCode();
    }

    @Override
    public final String toString() {
        return MiscUtils.appendAndBuild(new StringBuilder("BugReport{username=").append(username)
                .append(", email=").append(email)
                .append(", message="), message, "}");
    }
}
