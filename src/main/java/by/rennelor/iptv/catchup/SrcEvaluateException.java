/*
 * Checked exception that carries a message and, optionally, the exception that caused it.
 */
package by.rennelor.iptv.catchup;

public final class SrcEvaluateException extends Exception {

    public SrcEvaluateException(String msg) {
        super(msg);
    }

    public SrcEvaluateException(String msg, Exception cause) {
        super(msg, cause);
    }
}
