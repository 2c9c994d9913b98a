/*
 * Immutable FCM message value holding the sender and its string data map, with equality and
 * hashing over both fields.
 */
package app.fcm;

import com.google.common.collect.ImmutableMap;

public final class FcmMessage extends FcmPayload {
    public final String from;
    public final ImmutableMap<String, String> data;

    public FcmMessage(String from, ImmutableMap<String, String> data) {
        this.from = from;
        // The sender may be null but data may not.
        if (data == null) {
            throw new NullPointerException("Null data");
        }
        this.data = data;
    }

    @Override
    public final ImmutableMap<String, String> getData() {
        return data;
    }

    @Override
    public final String getFrom() {
        return from;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Equality accepts any FcmPayload, not only FcmMessage, comparing the sender null-safely
        // and the data maps by content.
        if (o instanceof FcmPayload) {
            FcmPayload that = (FcmPayload) o;
            return (from == null ? that.getFrom() == null : from.equals(that.getFrom()))
                    && data.equals(that.getData());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // A null sender hashes as 0; both fields feed the hash, matching the fields that equals
        // compares.
        return ((from == null ? 0 : from.hashCode()) ^ 1000003) * 1000003 ^ data.hashCode();
    }

    @Override
    public final String toString() {
        return "FcmMessage{from=" + from + ", data=" + data + "}";
    }
}
