package auth;

import java.util.Objects;

/**
 * Builds the int key of a channel from its primary and secondary keys.
 */
public final class KeyBuilder {

    public int keyOf(String primary, String secondary) {
        return Objects.hash(primary, secondary);
    }
}
