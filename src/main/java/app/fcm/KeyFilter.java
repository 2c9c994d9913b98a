package app.fcm;

import io.reactivex.rxjava3.functions.Predicate;

/**
 * Predicate on a key, picked by kind. Kind 0 passes an FcmPayload whose data holds the key, so a
 * handler sees only the messages that carry its own key.
 */
public final class KeyFilter implements Predicate {

    public final String key;
    public final int kind;

    public KeyFilter(String key, int kind) {
        this.key = key;
        this.kind = kind;
    }

    @Override
    public boolean test(Object value) {
        switch (kind) {
            case 0:
                return ((FcmPayload) value).getData().containsKey(key);
            default:
                throw new IllegalStateException("Unknown kind: " + kind);
        }
    }
}
