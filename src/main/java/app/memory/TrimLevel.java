package app.memory;

import android.content.ComponentCallbacks2;

import java.util.Locale;

/**
 * The memory trim levels the platform hands to {@link ComponentCallbacks2#onTrimMemory(int)}.
 */
public enum TrimLevel {
    RUNNING_MODERATE(ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE),
    RUNNING_LOW(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW),
    RUNNING_CRITICAL(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL),
    UI_HIDDEN(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN),
    BACKGROUND(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND),
    MODERATE(ComponentCallbacks2.TRIM_MEMORY_MODERATE),
    COMPLETE(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);

    /** The platform's level number. */
    public final int value;

    TrimLevel(int value) {
        this.value = value;
    }

    /**
     * Throws IllegalArgumentException for a number that is no platform level, 0 ("unknown")
     * included.
     */
    public static TrimLevel fromLevel(int value) {
        for (TrimLevel level : values()) {
            if (level.value == value) {
                return level;
            }
        }
        throw new IllegalArgumentException("Unknown trim level: " + value);
    }

    /**
     * The name the configs list the level under (cfg_memory_trim_watcher, cfg_memory_trim_tv_session),
     * e.g. "running-low".
     */
    @Override
    public String toString() {
        return name().toLowerCase(Locale.ROOT).replace('_', '-');
    }
}
