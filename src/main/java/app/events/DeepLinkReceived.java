/*
 * Records a received link and an optional failure reason. The uri is required, and the IdSource
 * getters expose the uri as the name and the reason as the id.
 */
package app.events;

public final class DeepLinkReceived extends IdSource {

    /**
     * targetUri is stored as uri and failReason as errorMessage. A null uri throws
     * NullPointerException.
     */
    public DeepLinkReceived(String targetUri, String failReason) {
        if (targetUri == null) {
            throw new NullPointerException("Null uri");
        }
        this.uri = targetUri;
        this.errorMessage = failReason;
    }

    @Override
    public final String getId() {
        return errorMessage;
    }

    @Override
    public final String getName() {
        return uri;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other instanceof IdSource) {
            IdSource that = (IdSource) other;
            // Because getName returns the uri, the other side's name is compared with this uri and
            // its id with this error message, with a null-safe check on the message.
            String thatName = that.getName();
            return this.uri.equals(thatName)
                && (this.errorMessage == null
                    ? that.getId() == null
                    : this.errorMessage.equals(that.getId()));
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int h = 1000003;
        h ^= uri.hashCode();
        h *= 1000003;
        h ^= this.errorMessage == null ? 0 : this.errorMessage.hashCode();
        return h;
    }

    @Override
    public final String toString() {
        return "DeepLinkReceived{"
            + "uri=" + uri + ", "
            + "errorMessage=" + this.errorMessage
            + "}";
    }

    public final String uri;
    public final String errorMessage;
}
