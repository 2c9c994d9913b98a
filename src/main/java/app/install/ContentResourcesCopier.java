package app.install;

import android.content.Context;
import android.net.Uri;


import by.rennelor.uri.UriUtils;

import analytics.Analytics;

import app.playback2.InitTask;
import app.functions2.SwitchFunction;

import epg.EpgResource;

import java.io.File;
import java.io.IOException;
import java.util.List;

import io.reactivex.rxjava3.core.Single;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOCase;

/**
 * Copies content:// resources as files and tells whether a path lies in the "copies" directory.
 */
public final class ContentResourcesCopier {

    public static final Logger logger = LoggerFactory.getLogger("ContentResourcesCopier");

    public static Single<Uri> copyIfContentUri(Context context, Uri src) {
        if (!UriUtils.isContentUri(src)) {
            // no need to copy - just return as is
            return Single.just(src);
        }

        Single copied = Single.fromCallable(
            new InitTask(7)
        );
        return copied.flatMap(new SwitchFunction(17, context, src));
    }

    /**
     * Check if the given file path is in the copies dir
     */
    public static boolean isInCopiesDirectory(String filePath) {
        // The copies directory and the checked path both go through FilenameUtils.normalize, so the prefix
        // comparison below sees them in the same form.
        final String copiesDir = FilenameUtils.normalize(
            new File(Analytics.instance.component.getFilesDir(), "copies").getPath());

        // On IOException the failure is logged and reported, and the path is treated as outside
        // the copies directory.
        try {
            return directoryContains(FilenameUtils.normalize(filePath), copiesDir);
        } catch (IOException e) {
            logger.error("Error while checking {} against {}", filePath, copiesDir);
            Analytics.hub().notifyError(e);
            return false;
        }
    }

    /**
     * Tells whether or not the path {@code child} lies inside
     * the directory path specified by {@code parent}.
     *
     * @param child  the normalized path to be checked
     * @param parent the normalized directory path to be checked against
     * @return {@code true} if {@code child} starts with {@code parent} and is not equal to it.
     * @throws IOException           if an I/O error occurs
     * @throws IllegalArgumentException if the parent directory is {@code null}
     */
    private static boolean directoryContains(String child, String parent) throws IOException {
        if (parent == null)
            throw new IllegalArgumentException("Directory must not be null");
        boolean result = false;
        // A null child is reported as not contained instead of failing.
        if (child != null) {
            IOCase system = IOCase.SYSTEM;
            if (!system.checkEquals(parent, child)) {
                // This is a prefix test over the parent's length, and case is ignored when
                // system.isCaseSensitive() is false.
                result = child.regionMatches(!system.isCaseSensitive(), 0, parent, 0, parent.length());
            }
        }
        return result;
    }

    /**
     * Pairs the playlist URI with its EPG sources so they pass through the copy step together.
     */
    public static final class CopySource {
        public final List<EpgResource<Uri>> sources;
        public final Uri uri;

        public CopySource(Uri uri, List<EpgResource<Uri>> sources) {
            this.uri = uri;
            this.sources = sources;
        }
    }
}
