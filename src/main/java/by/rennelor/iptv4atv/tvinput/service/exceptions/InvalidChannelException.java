/*
 * Checked exception for an invalid channel id; the numeric id is kept in a public field alongside
 * the formatted message.
 */
package by.rennelor.iptv4atv.tvinput.service.exceptions;

import formatting.MessageFormatter;

public final class InvalidChannelException extends Exception {

    public final long channelId;

    public InvalidChannelException(long channelId) {
        super(MessageFormatter.concat("Invalid channel: ", channelId));
        this.channelId = channelId;
    }
}
