package app.fcm;

import collections.MapFactory;

/**
 * Push message contents: an optional sender and string-to-string data.
 */
public abstract class FcmPayload {
    /**
     * The sender of the message.
     */
    public abstract String getFrom();

    /**
     * Map string to string.
     */
    public abstract MapFactory<String, String> getData();
}
