/*
 * Builds a catchup Uri by expanding CatchupTemplate macros. It first checks that the catchup type
 * matches the mode: type 1 for mode 0, and type 0 for any other mode.
 */
package app.catchup2;

import android.net.Uri;

import app.tvcontent.Catchup;
import by.rennelor.iptv.catchup.SrcEvaluateException;
import checks.Assertions;
import app.util.StringUtils;
import work.impl.MiscUtils;

/**
 * Mode 0 appends the evaluated catchup source to the stream uri;
 * any other mode evaluates the catchup source (or the stream uri if there is none) as a full template.
 */
public final class TemplateCatchupSource implements CatchupSource {

    public final int mode;
    public final CatchupTemplate owner;

    public TemplateCatchupSource(CatchupTemplate owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final Uri buildCatchupUri(Uri streamSrc, Catchup catchup, CatchupTimeRange timeRange)
            throws SrcEvaluateException {
        switch (mode) {
            case 0: {
                // Mode 0 needs a non-null source. For example, source "?s={utc}" with a start of
                // 1000 s yields the stream string followed by "?s=1000". Exceptions on this path
                // are not wrapped in SrcEvaluateException.
                Assertions.checkState(catchup.getType() == 1);

                String source = catchup.getSource();
                Assertions.checkNotNull(source);

                String absoluteSource = owner.applyPlaceholders(source, timeRange);

                return Uri.parse(streamSrc.toString() + absoluteSource);
            }

            default: {
                Assertions.checkState(catchup.getType() == 0);

                String source = catchup.getSource();
                if (!StringUtils.isNullOrEmpty(source)) {
                    try {
                        // A non-empty source replaces the stream uri entirely. Any exception while
                        // expanding or parsing it is rethrown as SrcEvaluateException naming the
                        // source.
                        streamSrc = Uri.parse(owner.applyPlaceholders(source, timeRange));
                    } catch (Exception ex) {
                        throw new SrcEvaluateException(MiscUtils.concatStrings(
                                "Failed to parse catchup source: ", source),
                                ex);
                    }
                }

                // This second expansion covers a null or empty source, where the stream uri itself
                // holds the macros. An already expanded source has had every registered token
                // replaced, so this pass leaves it unchanged.
                String absoluteCatchup = owner.applyPlaceholders(streamSrc.toString(), timeRange);

                return Uri.parse(absoluteCatchup);
            }
        }
    }
}
