/*
 * Writes an input stream into a new file inside a directory. The name comes from the content
 * provider's display name, or else from the uri, Content-Disposition and content type, with a
 * number added until no file of that name exists. Also holds the logger and uri-masking Function
 * that the other fileaccess classes share, and the FileInfo abstraction.
 */
package fileaccess;

import android.content.Context;
import android.net.Uri;

import app.util.MimeTypeUtils;

import by.rennelor.uri.UriUtils;

import org.apache.commons.lang3.StringUtils;

import com.google.common.base.Function;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Comparator;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.apache.commons.io.IOUtils;

public final class UriFiles {
  public static final Logger log = LoggerFactory.getLogger("UriFileAccess");

  /**
   * Masks each uri string before it is logged, as in the redirect history built by
   * UriDownloadTask.
   */
  public static final Function<String, String> uriToStringFunction = new Function<String, String>() {
        @Override
        public String apply(String uri) {
          return UriMasker.maskUriString(uri).toString();
        }
      };

  private static final Comparator<FileInfo> timestampComparator =
      (first, second) -> Long.compare(first.getLastModified(), second.getLastModified());

  public static File saveUriToFile(Context context, File dstDir, Uri uri, InputStream in, String contentDisposition, String contentType) throws IOException {
    String filename = null;
    if (UriUtils.isContentUri(uri)) {
      filename = ContentResolverUtils.queryColumnString(context, uri, "_display_name", null, null);
      if (!StringUtils.isEmpty(filename)) {
        log.debug("Got filename from display name: [{}]", filename);
      }
    }

    // An empty display name is kept, because only null triggers the guess.
    if (filename == null) {
      filename = MimeTypeUtils.guessFileName(uri, contentDisposition, contentType);
    }

    if (filename != null) {
      // only the last path segment is used as the name of the file
      filename = new File(filename).getName();
    }

    log.debug("File [{}] will be saved in [{}] using name [{}]", UriMasker.maskUri(uri), dstDir, filename);

    // pick the first name that does not exist yet: name, name1, name2, ...
    int suffix = -1;
    Object file;
    // The first try is the name itself; after that the number goes before the first dot, so
    // "list.m3u" gives "list1.m3u", then "list2.m3u", and "a.tar.gz" gives "a1.tar.gz". A name
    // without a dot gets the number appended. A null name makes new File(dstDir, null) throw
    // NullPointerException.
    do {
      if (suffix == -1) {
        file = new File(dstDir, filename);
        suffix = 1;
      } else {
        int idx = filename.indexOf('.');
        String mutatedFilename = idx != -1
            ? String.format(Locale.US, "%s%d%s", filename.substring(0, idx), suffix, filename.substring(idx))
            : filename + suffix;
        file = new File(dstDir, mutatedFilename);
        ++suffix;
      }
    } while (((File) file).exists());

    File dstFile = (File) file;
    // Canonical paths resolve "..", so a name that lands outside dstDir is rejected before
    // anything is written.
    ensureInsideDir(dstDir, dstFile);
    if (dstFile.exists()) {
      if (dstFile.isDirectory()) {
        throw new IOException("File '" + dstFile + "' exists but is a directory");
      }
      if (!dstFile.canWrite()) {
        throw new IOException("File '" + dstFile + "' cannot be written to");
      }
    } else {
      File parentFile = dstFile.getParentFile();
      if (parentFile != null && !parentFile.mkdirs() && !parentFile.isDirectory()) {
        throw new IOException("Directory '" + parentFile + "' could not be created");
      }
    }

    // false opens the file to overwrite rather than append. The caller owns in and closes it.
    try (final FileOutputStream out = new FileOutputStream(dstFile, false)) {

      // IOUtils.copy returns -1 for streams over 2 GB, so the logged size can be -1.
      int saved = IOUtils.copy(in, out);

      out.flush();

      log.debug("Uri [{}] saved to file [{}]. Size: {} bytes", UriMasker.maskUri(uri), dstFile, saved);
    }

    return dstFile;
  }

  private static void ensureInsideDir(File dir, File file) throws IOException {
    // A null dir stands for the working directory. The added separator stops a sibling such as
    // "/data/dirX" from matching "/data/dir".
    String dirPath = (dir != null ? dir : new File("")).getCanonicalPath();
    String filePath = file.getCanonicalPath();
    String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
    if (!filePath.startsWith(prefix)) {
      throw new IOException("File '" + file + "' is outside of directory '" + dir + "'");
    }
  }

  /* Inner Classes */
  public abstract static class FileInfo {
    public abstract File getFile();

    public abstract long getSize();

    public abstract long getLastModified();
  }
}
