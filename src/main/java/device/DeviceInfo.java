/*
 * Static fields read the device's Build properties once, when the class is initialized, and derive
 * brand and model flags from prefix or substring matches on them. Instances add the screen size
 * and input details the caller passes in. toString prints both groups together, one labelled line
 * each.
 */
package device;

import android.os.Build;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Build properties of the device together with display and input details collected at runtime.
 */
public final class DeviceInfo {

    public static final Logger LOGGER = LoggerFactory.getLogger("DeviceInfo");

    private static final boolean IS_GENERIC_BUILD = Build.FINGERPRINT != null && Build.FINGERPRINT.contains("generic");

    /**
     * If the os.version property is absent, the text "null" is concatenated in its place.
     */
    public static final String SYSTEM_VERSION
            = System.getProperty("os.version") + " (" + Build.VERSION.INCREMENTAL + ")";
    public static final int SDK_INT = Build.VERSION.SDK_INT;
    /**
     * DEVICE is trimmed of surrounding whitespace, while a null DEVICE stays null.
     */
    public static final String DEVICE = Build.DEVICE != null ? Build.DEVICE.trim() : null;
    public static final String PRODUCT = Build.PRODUCT;
    public static final String MODEL = Build.MODEL;
    public static final String MANUFACTURER = Build.MANUFACTURER;

    public static final String TAGS = Build.TAGS;

    public static final boolean IS_BRAVIA = MODEL != null && MODEL.contains("BRAVIA");
    private static final boolean IS_MIBOX = MODEL != null && MODEL.startsWith("MIBOX");

    private static final boolean IS_XIAOMI_TV = MODEL != null && MODEL.startsWith("MiTV");
    /**
     * The short-circuit on IS_XIAOMI_TV keeps MODEL non-null here; IS_MITV then covers every MiTV
     * model except those starting with MiTV-AESP.
     */
    private static final boolean DEFINITELY_NOT_XIAOMI_TV_IPTV = IS_XIAOMI_TV && MODEL.startsWith("MiTV-AESP");
    public static final boolean IS_MITV = IS_XIAOMI_TV && !DEFINITELY_NOT_XIAOMI_TV_IPTV;
    /**
     * Assigned in the static block below, which runs after the field initializers above it;
     * IS_CUSTOM_DEVICE is declared after that block so it reads the assigned value.
     */
    public static final boolean IS_PHILIPS_OR_TPM;

    public static final boolean IS_CHROMECAST = MODEL != null && MODEL.startsWith("Chromecast");
    /**
     * Case-insensitive match on the first six characters; a model shorter than six characters
     * never matches.
     */
    private static final boolean IS_SHIELD_TV = MODEL != null && MODEL.regionMatches(true, 0, "SHIELD", 0, 6);
    private static final boolean IS_AMAZON_TV = MODEL != null && MODEL.startsWith("AFT");
    public static final boolean IS_NOVEX_OR_DEXP;
    public static final boolean CHROMECAST_DETECTED = IS_CHROMECAST;
    /** Devices that ship without Live Channels preinstalled. */
    public static final boolean IS_CHROMECAST_COPY = CHROMECAST_DETECTED;
    /** Amazon devices have no system TV app to watch the installed channels in. */
    public static final boolean restricted = IS_AMAZON_TV;

    static {
        boolean isPhilips = false;
        if (MANUFACTURER != null) {
            // case-insensitive search for "PHILIPS" anywhere in the manufacturer name
            for (int offset = 0; offset <= MANUFACTURER.length() - 7; offset++) {
                // Offsets stop at length − 7 so the seven-character window stays inside the
                // string, and a name shorter than seven characters skips the loop; e.g.
                // "ABphilips" (length 9) tries offsets 0 to 2 and matches at 2.
                if (MANUFACTURER.regionMatches(true, offset, "PHILIPS", 0, 7)) {
                    isPhilips = true;
                    break;
                }
            }
        }
        // A model starting with TPM or QM also sets the flag, even without that manufacturer name.
        IS_PHILIPS_OR_TPM = isPhilips ||
                (Build.MODEL != null && (Build.MODEL.startsWith("TPM") || Build.MODEL.startsWith("QM")));

        String brand = Build.BRAND;
        // Brand prefixes are matched case-sensitively.
        IS_NOVEX_OR_DEXP = brand != null && (brand.startsWith("Novex") || brand.startsWith("Leff") || brand.startsWith("DEXP"));
    }

    /**
     * Devices with their own TV database handling (the Philips/TPM sets, whose database has trouble
     * with channel logos), where logos are not installed by default.
     */
    public static final boolean IS_CUSTOM_DEVICE = IS_PHILIPS_OR_TPM;

    public final int width;
    public final int height;
    public final boolean hasKeyboard;
    public final String navigation;
    public final String connection;

    /**
     * Argument order is width, height, navigation, connection, then the keyboard flag, which
     * differs from the field order.
     */
    public DeviceInfo(int width, int height, String navigation, String connection, boolean hasKeyboard) {
        this.width = width;
        this.height = height;
        this.hasKeyboard = hasKeyboard;
        this.navigation = navigation;
        this.connection = connection;
    }

    @Override
    public String toString() {
        // Static build values come first, then this instance's resolution, keyboard, navigation
        // and connection; lines are joined by newlines with none at the end, and null values print
        // as "null".
        StringBuilder sb = new StringBuilder();
        sb.append("System: ").append(SYSTEM_VERSION)
                .append("\nSdk: ").append(SDK_INT)
                .append("\nDevice: ").append(DEVICE)
                .append("\nProduct: ").append(PRODUCT)
                .append("\nManufacturer: ").append(MANUFACTURER)
                .append("\nModel: ").append(MODEL)
                .append("\nTags: ").append(TAGS)
                .append("\nResolution: ").append(width).append('x').append(height)
                .append("\nKeyboard: ").append(hasKeyboard ? "yes" : "no")
                .append("\nNavigation: ").append(navigation)
                .append("\nConnection: ").append(connection);

        return sb.toString();
    }
}
