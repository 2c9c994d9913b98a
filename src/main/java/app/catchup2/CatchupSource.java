package app.catchup2;

import android.net.Uri;

import app.tvcontent.Catchup;
import by.rennelor.iptv.catchup.SrcEvaluateException;

/**
 * Each implementation accepts one catchup type and throws SrcEvaluateException when a catchup
 * source cannot be turned into a uri.
 */
public interface CatchupSource {

    /**
     * Builds catchup uri.
     *
     * @param streamSrc    stream uri
     * @param catchup      catchup info object
     * @param timeRange    time range to play
     * @return catchup playback stream uri
     */
    Uri buildCatchupUri(Uri streamSrc, Catchup catchup, CatchupTimeRange timeRange)
            throws SrcEvaluateException;
}
