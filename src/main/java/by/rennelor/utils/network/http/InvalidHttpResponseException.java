package by.rennelor.utils.network.http;

import java.io.IOException;

/**
 * An HTTP response with a status that the caller does not accept.
 */
public final class InvalidHttpResponseException extends IOException {

    /**
     * The response's status code; statusCode holds the same value.
     */
    public final int code;
    public final int statusCode;

    public InvalidHttpResponseException(int code, String message) {
        super("HTTP " + code + " " + message);
        this.code = code;
        this.statusCode = code;
    }
}
