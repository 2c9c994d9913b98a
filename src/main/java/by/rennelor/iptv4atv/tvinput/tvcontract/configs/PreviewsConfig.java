/*
 * Declares the single previews option, purgeObsolete, and a shared DEFAULT instance, a
 * PreviewsConfigValue constructed with true when the class is initialized.
 */
package by.rennelor.iptv4atv.tvinput.tvcontract.configs;

import configs.PreviewsConfigValue;
import com.squareup.moshi.JsonClass;

@JsonClass(generateAdapter = true)
public abstract class PreviewsConfig {

    public static final PreviewsConfigValue DEFAULT;

    static {
        // purgeObsolete is set
        if ((byte) (0 | 1) != 1) {
            throw new IllegalStateException("Missing required properties: purgeObsolete");
        }
        DEFAULT = new PreviewsConfigValue(true);
    }

    public abstract boolean purgeObsolete();
}
