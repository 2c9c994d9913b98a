/*
 * Chooses a file name for a download from its content-disposition header, URL path and claimed
 * MIME type. A disposition name with an extension wins outright. Otherwise the last path segment
 * is used, then the extensionless disposition name, then "downloadfile". The extension is then
 * reconciled with one derived from the MIME type, through EXTENSIONS first and MimeTypeMap second.
 */
package app.util;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.common.collect.ImmutableMap;
import com.google.common.net.MediaType;

import fileaccess.UriMasker;

import org.apache.commons.io.FilenameUtils;

public final class MimeTypeUtils {
	public static final Logger logger = LoggerFactory.getLogger("MimeTypeUtils");
	public static final MediaType TEXT_MIME = MediaType.PLAIN_TEXT_UTF_8.withoutParameters();
	public static final MediaType HTML_MIME = MediaType.HTML_UTF_8.withoutParameters();


	/**
	 * Keys have no parameters, so lookups must strip them first; both gzip type spellings map to
	 * "gz".
	 */
	public static final ImmutableMap EXTENSIONS;

	static {
		ImmutableMap.Builder builderWithExpectedSize = ImmutableMap.builderWithExpectedSize(16);
		builderWithExpectedSize.put(MediaType.XML_UTF_8.withoutParameters(), "xml");
		builderWithExpectedSize.put(TEXT_MIME, "txt");
		builderWithExpectedSize.put(HTML_MIME, "html");
		builderWithExpectedSize.put(MediaType.GZIP, "gz");
		MediaType gzipType = MediaType.create("application", "gzip");
		builderWithExpectedSize.put(gzipType, "gz");
		EXTENSIONS = builderWithExpectedSize.build();
	}

	/**
	 * Flag 2 is CASE_INSENSITIVE. The \1 demands a closing quote only when an opening one was
	 * matched, so attachment; filename="a b.pdf" yields a b.pdf in group 2.
	 */
	public static final Pattern CONTENT_DISPOSITION_PATTERN = Pattern.compile("attachment;\\s*filename\\s*=\\s*(\"?)([^\"]*)\\1\\s*", 2);

    public static String guessFileName(Uri uri, String contentDisposition, String mimeType) {
        String claimedExt = null;
        String dispositionName;
        Object[] args = {UriMasker.maskUri(uri), contentDisposition, mimeType};
        Logger logger2 = logger;
        logger2.debug("Guessing filename for {} with content-disposition=[{}], mime-type=[{}]", args);
        if (!TextUtils.isEmpty(contentDisposition)) {
            String matched;
            try {
                Matcher matcher = CONTENT_DISPOSITION_PATTERN.matcher(contentDisposition);
                if (matcher.find()) {
                    matched = matcher.group(2);
                } else {
                    matched = null;
                }
            } catch (IllegalStateException unused) {
                matched = null;
            }
            if (!TextUtils.isEmpty(matched)) {
                // getName drops directory parts, so "../x/report.pdf" becomes "report.pdf".
                dispositionName = FilenameUtils.getName(matched);
                logger2.debug("Got filename from content-disposition: [{}]", dispositionName);
                if (!TextUtils.isEmpty(FilenameUtils.getExtension(dispositionName))) {
                    return dispositionName;
                }
                logger2.warn("Reject name from content-disposition ({}). There is no extension.", dispositionName);
            } else {
                dispositionName = null;
            }
        } else {
            dispositionName = null;
        }
        // A null path gives a null name, which the check treats as empty.
        String fileName = FilenameUtils.getName(uri.getPath());
        if (TextUtils.isEmpty(fileName)) {
            fileName = TextUtils.isEmpty(dispositionName) ? "downloadfile" : dispositionName;
        }
        if (!TextUtils.isEmpty(mimeType)) {
            try {
                MediaType type = MediaType.parse(mimeType).withoutParameters();
                String known = (String) EXTENSIONS.get(type);
                // For "text/plain; charset=utf-8" the stripped type hits EXTENSIONS and gives
                // "txt"; other types fall back to the platform map, which may return null.
                claimedExt = known == null ? MimeTypeMap.getSingleton().getExtensionFromMimeType(type.toString()) : known;
            } catch (IllegalArgumentException e) {
                logger2.warn("Ignoring malformed mime type: [{}]", mimeType);
                // Clearing mimeType makes the later steps treat the claim as absent.
                mimeType = null;
            }
        }
        String namedExt = FilenameUtils.getExtension(fileName);
        // Example: a name "download" claimed as "text/html" becomes "download.html", and with no
        // usable type it becomes "download.bin".
        if (TextUtils.isEmpty(namedExt)) {
            String withExt;
            if (TextUtils.isEmpty(claimedExt)) {
                withExt = FilenameUtils.removeExtension(fileName) + ".bin";
            } else {
                withExt = FilenameUtils.removeExtension(fileName) + "." + claimedExt;
            }
            logger2.debug("Named filename doesn't have extension. Adding claimed one: [{}]", withExt);
            return withExt;
        }
        if (TextUtils.isEmpty(mimeType)) {
            logger2.debug("No claimed type provided. Use filename from url: [{}]", fileName);
            return fileName;
        }
        // Parsing cannot fail here, since malformed types were cleared above.
        MediaType claimedType = MediaType.parse(mimeType).withoutParameters();
        // Plain text and HTML claims never override an existing extension, so "data.csv" served as
        // text/plain stays "data.csv".
        if (TEXT_MIME.is(claimedType) || HTML_MIME.is(claimedType)) {
            logger2.debug("Claimed type is {}. Ignore it and prefer named filename: [{}]", claimedType, fileName);
            return fileName;
        } else if (TextUtils.isEmpty(claimedExt)) {
            logger2.debug("No claimed extension. Use named filename: [{}]", fileName);
            return fileName;
        } else if (namedExt.equalsIgnoreCase(claimedExt)) {
            logger2.debug("Same claimed and named extensions. Use named filename: [{}]", fileName);
            return fileName;
        } else {
            // A mismatched extension is replaced: "file.php" claimed as application/gzip becomes
            // "file.gz".
            String baseName = FilenameUtils.removeExtension(fileName);
            fileName = baseName + "." + claimedExt;
            logger2.debug("Using claimed filename: [{}]", fileName);
            return fileName;
        }
    }
}
