package by.rennelor.bugreport.data;

/**
 * The body of a bug report registration request: who sends it, how to answer, the text and the
 * attachment.
 */
public abstract class RequestRegisterBugReport {

    /** The attachment. */
    public abstract String a();

    /** The e-mail address. */
    public abstract String b();

    /** The message. */
    public abstract String c();

    /** The user name. */
    public abstract String d();

    public final String username() {
        return d();
    }

    public final String email() {
        return b();
    }

    public final String message() {
        return c();
    }

    public final String attachment() {
        return a();
    }
}
