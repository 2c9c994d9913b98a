/*
 * Holds the four strings of a bug report registration and exposes them through the one-letter
 * accessors of RequestRegisterBugReport. The constructor rejects null for every field, which lets
 * equals and hashCode call methods on the fields without null checks. Equality is judged against
 * any RequestRegisterBugReport through its accessors.
 */
package bugreport;

import by.rennelor.bugreport.data.RequestRegisterBugReport;

public final class BugReportRequest extends RequestRegisterBugReport {

    public final String username;
    public final String email;
    public final String message;
    public final String attachment;

    /**
     * Each argument is checked before it is assigned, so a NullPointerException names the first
     * null field in parameter order.
     */
    public BugReportRequest(String username, String email, String message, String attachment) {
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
        if (attachment == null) {
            throw new NullPointerException("Null attachment");
        }
        this.attachment = attachment;
    }

    /**
     * The accessor mapping is d to username, b to email, c to message, and a to attachment; equals
     * uses the same mapping on the other object.
     */
    @Override
    public String d() {
        return username;
    }

    @Override
    public String b() {
        return email;
    }

    @Override
    public String c() {
        return message;
    }

    @Override
    public String a() {
        return attachment;
    }

    @Override
    public String toString() {
        return "RequestRegisterBugReport{"
                + "username=" + username + ", "
                + "email=" + email + ", "
                + "message=" + message + ", "
                + "attachment=" + attachment
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Because the comparison goes through the accessors, another RequestRegisterBugReport
        // subclass with the same four values counts as equal.
        if (o instanceof RequestRegisterBugReport) {
            RequestRegisterBugReport that = (RequestRegisterBugReport) o;
            return this.username.equals(that.d())
                    && this.email.equals(that.b())
                    && this.message.equals(that.c())
                    && this.attachment.equals(that.a());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Fields are mixed in declared order by multiplying by 1000003 and then XOR-ing in the
        // field's hash, so swapping two values changes the result; int overflow simply wraps.
        int h = 1;
        h *= 1000003;
        h ^= this.username.hashCode();
        h *= 1000003;
        h ^= this.email.hashCode();
        h *= 1000003;
        h ^= this.message.hashCode();
        h *= 1000003;
        h ^= this.attachment.hashCode();
        return h;
    }
}
