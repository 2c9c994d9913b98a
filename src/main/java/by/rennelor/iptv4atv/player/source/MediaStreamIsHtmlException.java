/*
 * IOException with a fixed message for an HTML reply received in place of media.
 */
package by.rennelor.iptv4atv.player.source;

import java.io.IOException;

public final class MediaStreamIsHtmlException extends IOException {

    public MediaStreamIsHtmlException() {
        super("Server returned HTML page instead of media stream");
    }
}
