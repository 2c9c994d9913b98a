/*
 * IOException that records, alongside its message, the int stream type found and the int type that
 * was expected.
 */
package by.rennelor.iptv4atv.player.source;

import java.io.IOException;

public final class UnexpectedMediaStreamTypeException extends IOException {

    public final int actualType;
    public final int expectedType;

    public UnexpectedMediaStreamTypeException(String message, int actualType, int expectedType) {
        super(message);
        this.actualType = actualType;
        this.expectedType = expectedType;
    }
}
