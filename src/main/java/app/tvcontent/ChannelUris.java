/*
 * Builds the TV provider channel URIs and queries channels through TvDao, choosing the URI by
 * whether previews are supported.
 */
package app.tvcontent;

import android.media.tv.TvContract;
import android.net.Uri;

import by.rennelor.iptv4atv.tvinput.tvcontract.db.TvDao;

import io.reactivex.rxjava3.core.Single;

import device.BuildFlags;

import org.slf4j.Logger;

public final class ChannelUris {

    public static final Uri channelsUri = TvContract.Channels.CONTENT_URI;

    /**
     * Both variants add a preview query parameter, true or false, to the channels content URI.
     */
    public static final Uri previewUri = channelsUri.buildUpon()
        .appendQueryParameter("preview", String.valueOf(true))
        .build();

    public static final Uri nonPreviewUri = channelsUri.buildUpon()
        .appendQueryParameter("preview", String.valueOf(false))
        .build();

    /**
     * When BuildFlags.SUPPORTS_PREVIEWS is off, asking for previews throws
     * IllegalArgumentException, and any other call uses the plain channels URI.
     */
    public static Single queryChannels(
            TableDefinition browsable,
            boolean isPreview,
            Logger log) {

        if (isPreview && !BuildFlags.SUPPORTS_PREVIEWS) {
            throw new IllegalArgumentException("Channels previews are not available");
        }

        return TvDao.queryList(
                BuildFlags.SUPPORTS_PREVIEWS ?
                        (isPreview ? previewUri : nonPreviewUri) :
                        channelsUri,
                null,
            browsable,
                log
        );
    }
}
