package by.rennelor.utils.network.http;

import java.io.IOException;

/**
 * An HTTP response whose content type the caller does not accept.
 */
public final class UnsupportedContentTypeException extends IOException {
}
