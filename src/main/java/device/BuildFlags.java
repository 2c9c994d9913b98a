package device;

import android.os.Build;

/**
 * Build-time switches. The platform ones follow the API level that brought the feature; the debug
 * ones are off in this build.
 */
public final class BuildFlags {
    private static final int SDK = Build.VERSION.SDK_INT;

    public static final boolean DEBUG = false;
    public static final boolean DEBUG_CHECKS = false;
    public static final boolean FORCE_FIRST_RUN = false;
    public static final boolean COUNT_WARNINGS = false;
    public static final boolean COUNT_RECOVERED = false;
    /** Read once by ExternalAppUtils' static block; follows DEBUG. */
    public static final boolean enabled = DEBUG;

    /** Toasts with a custom view are blocked for apps targeting API 30 and later. */
    public static final boolean ALLOW_CUSTOM_TOASTS = SDK < Build.VERSION_CODES.R;
    /** The file picker of the app itself; TV devices often have no system document picker. */
    public static final boolean USE_EMBEDDED_PICKER = true;
    public static final boolean USE_CONTENT_RESOLVER = true;

    public static final boolean OVERLAY_VIEW_IS_SUPPORTED = SDK >= Build.VERSION_CODES.LOLLIPOP;
    public static final boolean OVERLAY_LAYOUT_SUPPORTED = SDK >= Build.VERSION_CODES.N;
    public static final boolean ENABLED = SDK >= Build.VERSION_CODES.N;
    public static final boolean SUPPORTS_PIXEL_ASPECT = SDK >= Build.VERSION_CODES.LOLLIPOP;
    public static final boolean TIME_SHIFT_IS_SUPPORTED = SDK >= Build.VERSION_CODES.M;
    public static final boolean HAS_APP_LINKS = SDK >= Build.VERSION_CODES.M;
    public static final boolean APPLINK_ENABLED = HAS_APP_LINKS;
    public static final boolean RECORDINGS_API = SDK >= Build.VERSION_CODES.N;
    public static final boolean SUPPORTS_RECORDINGS = RECORDINGS_API;
    public static final boolean RECORDING_ALLOWED = RECORDINGS_API;
    public static final boolean SUPPORTS_RECORDING_PROHIBITED = RECORDINGS_API;
    public static final boolean HAS_INTERNAL_PROVIDER_FLAGS = SDK >= Build.VERSION_CODES.N;
    public static final boolean LOGO_HASH_UPDATE = HAS_INTERNAL_PROVIDER_FLAGS;
    public static final boolean SUPPORTS_PREVIEWS = SDK >= Build.VERSION_CODES.O;
    public static final boolean SUPPORTS_REMINDERS = SUPPORTS_PREVIEWS;
    /** Scale modes other than 0 are done by laying out the overlay. */
    public static final boolean scaleModesSupported = OVERLAY_LAYOUT_SUPPORTED;
    public static final boolean recordingsSupported = SUPPORTS_RECORDINGS;
    /** Recordings are played by the app's own player, so they follow the recordings API. */
    public static final boolean ExoPlayerSupportsRecordingsPlayback = SUPPORTS_RECORDINGS;
    public static final boolean previewsSupported = SUPPORTS_PREVIEWS;
    public static final boolean previewsEnabled = SUPPORTS_PREVIEWS;
    /** Catch-up is played through the time-shift API. */
    public static final boolean catchupSupported = TIME_SHIFT_IS_SUPPORTED;
    public static final boolean stickyPreviewsSupported = SUPPORTS_PREVIEWS;
}
