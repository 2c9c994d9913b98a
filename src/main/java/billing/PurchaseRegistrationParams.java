/*
 * Immutable value holding the SKU, order id and purchase token of one purchase, and rejecting null
 * for any of them at construction. Equality accepts any PurchaseRegistration whose getters return
 * equal strings. The hash mixes the three strings with the multiplier 1000003, so equal values
 * hash alike.
 */
package billing;

public final class PurchaseRegistrationParams extends PurchaseRegistration {

    public final String sku;
    public final String orderId;
    public final String token;

    public PurchaseRegistrationParams(final String sku, final String orderId, final String token) {
        // Fields are checked in the order sku, orderId, token, so the exception message names the
        // first null one.
        if (sku == null) {
            throw new NullPointerException("Null sku");
        } else {
            this.sku = sku;
            if (orderId == null) {
                throw new NullPointerException("Null orderId");
            } else {
                this.orderId = orderId;
                if (token == null) {
                    throw new NullPointerException("Null token");
                } else {
                    this.token = token;
                }
            }
        }
    }

    @Override
    public final String getOrderId() {
        return this.orderId;
    }

    @Override
    public final String getSku() {
        return this.sku;
    }

    @Override
    public final String getToken() {
        return this.token;
    }

    @Override
    public final boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof PurchaseRegistration)) {
            return false;
        }

        // The cast is to the parent type, so the comparison goes through getters and also matches
        // other PurchaseRegistration implementations.
        final PurchaseRegistration that = (PurchaseRegistration) o;
        return this.sku.equals(that.getSku())
            && this.orderId.equals(that.getOrderId())
            && this.token.equals(that.getToken());
    }

    @Override
    public final int hashCode() {
        // Each field's hash is XORed into a running value that is multiplied by 1000003, so field
        // order matters: swapping sku and orderId normally changes the hash.
        return ((((this.sku.hashCode() ^ 1000003) * 1000003) ^ this.orderId.hashCode()) * 1000003)
            ^ this.token.hashCode();
    }

    @Override
    public final String toString() {
        return "PurchaseRegistrationParams{" +
            "sku=" + this.sku +
            ", orderId=" + this.orderId +
            ", token=" + this.token +
            '}';
    }
}
