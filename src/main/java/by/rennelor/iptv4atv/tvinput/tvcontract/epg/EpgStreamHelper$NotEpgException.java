package by.rennelor.iptv4atv.tvinput.tvcontract.epg;

import work.impl.MiscUtils;

/**
 * Thrown when a file turns out not to be an EPG.
 */
public final class EpgStreamHelper$NotEpgException extends Exception {
    /**
     * The message reads File '<streamId>' is not EPG.
     */
    public EpgStreamHelper$NotEpgException(final String streamId) {
        super(MiscUtils.concatThreeStrings("File '", streamId, "' is not EPG"));
    }
}
