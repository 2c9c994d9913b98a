package v3;

/**
 * What part of the TV content changed; posted on the app's event relay after an installation or a
 * catch-up update.
 */
public enum ChangeEvent {
    CHANNELS_CHANGED,
    PROGRAMS_CHANGED
}
