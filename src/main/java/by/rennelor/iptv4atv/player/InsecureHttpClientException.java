package by.rennelor.iptv4atv.player;

/**
 * Happens when insecure http client cannot be created.
 */
public class InsecureHttpClientException extends RuntimeException {

    /**
     * Unchecked, so it can leave client setup code without a throws clause; the cause is kept.
     */
    public InsecureHttpClientException(Throwable cause) {
        super("Failed to create insecure http client", cause);
    }
}
