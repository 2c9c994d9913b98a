package billing;

import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;

import com.google.common.base.Strings;

import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

public final class SkuSelector {

    /**
     * Group 1 is everything before the last parenthesised part. For example, "Monthly (App)" gives
     * "Monthly ".
     */
    public static final Pattern TITLE_PATTERN = Pattern.compile("^(.+)\\(.*\\)");

    /**
     * Returns the first SKU in iteration order that passes isAvailable, or null when none does.
     */
    public static SkuDetails findFirstAvailable(Collection<SkuDetails> skus,
                                                List<PurchaseHistoryRecord> skuHistoryList) {
        for (SkuDetails sku : skus) {

            if (isAvailable(sku, skuHistoryList)) {
                return sku;
            }
        }

        return null;
    }

    /**
     * Checks if a sku could be used for signing up
     * <p>
     * Criterias:
     * - has an introductory price
     * - hadn't been already bought
     *
     * @param sku            to check
     * @param skuHistoryList to check with
     * @return true if a sku is available now
     */
    public static boolean isAvailable(SkuDetails sku, Collection<PurchaseHistoryRecord> skuHistoryList) {
        // A missing introductory price reads as "". A SKU whose price is null or empty is never
        // available.
        if (Strings.isNullOrEmpty(sku
                .getIntroductoryPrice())) {
            return false;
        }

        String match = sku.getSku();
        boolean matchFound = false;

        // Any history record that contains the SKU makes it unavailable. An empty history leaves
        // every SKU with an intro price available.
        outer:
        for (PurchaseHistoryRecord record : skuHistoryList) {
            for (String recordSku : record.getSkus()) {
                if (recordSku.equals(match)) {
                    matchFound = true;
                    break outer;
                }
            }
        }

        return !matchFound;
    }

    // The billing and setup screens ask under these names.

    /** Same as findFirstAvailable: the SKU to offer to a new subscriber. */
    public static SkuDetails findSkuToOffer(Collection<SkuDetails> skus, List<PurchaseHistoryRecord> skuHistoryList) {
        return findFirstAvailable(skus, skuHistoryList);
    }

    /** Same as isAvailable: the introductory price applies to this user. */
    public static boolean isIntroductoryPriceEligible(SkuDetails sku, Collection<PurchaseHistoryRecord> skuHistoryList) {
        return isAvailable(sku, skuHistoryList);
    }

    /** Same as isAvailable. */
    public static boolean isPurchasable(SkuDetails sku, Collection<PurchaseHistoryRecord> skuHistoryList) {
        return isAvailable(sku, skuHistoryList);
    }
}
