package app.catchup2;

import android.net.Uri;

import app.tvcontent.Catchup;
import by.rennelor.iptv.catchup.SrcEvaluateException;
import checks.Assertions;
import app.util.StringUtils;
import work.impl.MiscUtils;

/**
 * Adds {@code utc} (start) and {@code lutc} (now) query parameters, in seconds,
 * to the catchup source or, if there is none, to the stream uri.
 */
public final class UtcCatchupSource implements CatchupSource {

    @Override
    public final Uri buildCatchupUri(Uri streamSrc, Catchup catchup, CatchupTimeRange timeRange)
            throws SrcEvaluateException {
        // Only catchup type 2 is accepted.
        Assertions.checkState(catchup.getType() == 2);

        String source = catchup.getSource();
        // The catchup source is used as given, with no placeholder evaluation; a null or empty
        // source keeps the stream uri.
        if (!StringUtils.isNullOrEmpty(source)) {
            try {
                streamSrc = Uri.parse(source);
            } catch (Exception ex) {
                throw new SrcEvaluateException(MiscUtils.concatStrings(
                        "Failed to parse catchup source: ", source),
                        ex);
            }
        }

        // Values are seconds: a start of 5000 ms gives utc=5. Existing query parameters stay; a
        // utc or lutc already present gets a second copy.
        return streamSrc.buildUpon()
                .appendQueryParameter("utc", CatchupTemplate.formatSeconds(timeRange.start))
                .appendQueryParameter("lutc", CatchupTemplate.formatSeconds(timeRange.now))
                .build();
    }
}
