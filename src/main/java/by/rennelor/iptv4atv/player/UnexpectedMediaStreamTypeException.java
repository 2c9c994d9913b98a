package by.rennelor.iptv4atv.player;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

/**
 * Thrown when a media stream turns out to be of another type than expected.
 */
public final class UnexpectedMediaStreamTypeException extends IOException {

    /**
     * May be null when no particular type was expected.
     */
    public final String expectedType;

    public final String actualType;

    public UnexpectedMediaStreamTypeException(
            @NonNull String message,
            @Nullable String expectedType,
            @NonNull String actualType) {

        super(message);
        this.expectedType = expectedType;
        this.actualType = actualType;
    }
}
