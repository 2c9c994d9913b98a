/*
 * IOException with a fixed message for a server reply that has no body.
 */
package by.rennelor.iptv4atv.player.source;

import java.io.IOException;

public final class MediaStreamIsEmptyException extends IOException {

    public MediaStreamIsEmptyException() {
        super("Server returned empty response instead of media stream");
    }
}
