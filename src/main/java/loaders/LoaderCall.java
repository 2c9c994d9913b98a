package loaders;

import io.reactivex.rxjava3.functions.Supplier;

import java.io.File;

import org.apache.commons.compress.archivers.zip.ZipFile;
import org.slf4j.helpers.LimitEntriesLogger;

/**
 * Opens a file when called. Kind 1 opens it as a zip file whose entry names are in the given
 * encoding ("unspecified" or null: the zip's own, UTF-8 by default). The caller closes it.
 */
public final class LoaderCall implements Supplier<Object> {

    public final int kind;
    public final LimitEntriesLogger logger;
    public final File file;
    public final String encoding;

    public LoaderCall(int kind, LimitEntriesLogger logger, File file, String encoding) {
        this.kind = kind;
        this.logger = logger;
        this.file = file;
        this.encoding = encoding;
    }

    @Override
    public Object get() throws Exception {
        logger.force().trace("Opening zip file {} (encoding: {})", file, encoding);
        if (encoding == null || "unspecified".equals(encoding)) {
            return new ZipFile(file);
        }
        return new ZipFile(file, encoding);
    }
}
