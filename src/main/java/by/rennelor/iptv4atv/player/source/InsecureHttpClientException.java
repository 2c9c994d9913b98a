/*
 * Unchecked wrapper for a GeneralSecurityException raised while setting up trust-all TLS for a
 * client.
 */
package by.rennelor.iptv4atv.player.source;

import java.security.GeneralSecurityException;

class InsecureHttpClientException extends RuntimeException {

    public InsecureHttpClientException(GeneralSecurityException e) {
        super("Failed to create insecure http client", e);
    }
}
