package by.rennelor.utils.network.http;

import java.io.IOException;

/**
 * An HTTP response that carries no body to read.
 */
public final class EmptyResponseException extends IOException {
}
