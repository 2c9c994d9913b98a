/*
 * Turns a Play Billing response code into a label for messages and logs that holds both the
 * constant name and the raw number, so codes outside the known set still show their value.
 */
package support.billing;

/**
 * Readable names of the Play Billing response codes, for messages and logs.
 */
public final class BillingUtils {

    private BillingUtils() {
    }

    /**
     * Gives the constant name with the code, e.g. "ITEM_ALREADY_OWNED (7)"; an unknown code gives
     * "UNKNOWN (code)".
     */
    public static String describeResponseCode(int responseCode) {
        String name;
        // Each code from -3 to 8 sets its own name, and any other value falls to UNKNOWN, so the
        // method never throws.
        switch (responseCode) {
            case -3:
                name = "SERVICE_TIMEOUT";
                break;
            case -2:
                name = "FEATURE_NOT_SUPPORTED";
                break;
            case -1:
                name = "SERVICE_DISCONNECTED";
                break;
            case 0:
                name = "OK";
                break;
            case 1:
                name = "USER_CANCELED";
                break;
            case 2:
                name = "SERVICE_UNAVAILABLE";
                break;
            case 3:
                name = "BILLING_UNAVAILABLE";
                break;
            case 4:
                name = "ITEM_UNAVAILABLE";
                break;
            case 5:
                name = "DEVELOPER_ERROR";
                break;
            case 6:
                name = "ERROR";
                break;
            case 7:
                name = "ITEM_ALREADY_OWNED";
                break;
            case 8:
                name = "ITEM_NOT_OWNED";
                break;
            default:
                name = "UNKNOWN";
                break;
        }
        // The number is appended even to known names, e.g. -1 gives "SERVICE_DISCONNECTED (-1)".
        return name + " (" + responseCode + ")";
    }
}
