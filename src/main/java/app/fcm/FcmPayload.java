package app.fcm;

import com.google.common.collect.ImmutableMap;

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
    public abstract ImmutableMap<String, String> getData();
}
