/*
 * Saves the content of a uri as a new file under a destination directory and returns that file.
 * File uris are the exception: they are returned as the File they name, with nothing copied. With
 * an OkHttpClient and a url that UriUtils.isHttpUrl accepts, it downloads through the
 * Firebase-wrapped OkHttp call and takes its name hints from the final url, Content-Disposition
 * and the body's media type. Otherwise it opens the uri through ContentStreams. In both cases
 * UriFiles.saveUriToFile picks a free name and writes the stream.
 */
package fileaccess;


import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import content.ContentStreams;

import by.rennelor.uri.UriUtils;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.slf4j.Logger;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import okhttp3.CacheControl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One Callable chosen by mode. Mode 0 saves a uri under a directory. The Object fields are cast
 * back per mode, so each constructor's argument order fixes their meaning.
 */
public final class UriDownloadTask implements Callable {
  public final int mode;

  public final Object input;
  public final Object service;
  public final Context context;
  public final Object target;
  public final Object options;

  /**
   * This constructor sets mode 0, which call handles in its default branch. extra may be null, and
   * a null client sends even http urls down the ContentStreams path.
   */
  public UriDownloadTask(Context context, Uri uri, File dstFile, CacheControl extra, OkHttpClient v) {
    mode = 0;
    input = uri;
    service = v;
    this.context = context;
    target = dstFile;
    options = extra;
  }

  @Override
  public final Object call() throws IOException, URISyntaxException {

    switch (mode) {
      default : {

        final Uri uri = (Uri) input;
        final OkHttpClient v = (OkHttpClient) service;
        final Context context = this.context;
        final File dstFile = (File) target;
        final CacheControl extra  = (CacheControl) options;

        if (UriUtils.isFileUri(uri)) {
          // File(URI) needs an absolute, hierarchical file uri with no authority, query or
          // fragment; otherwise it throws IllegalArgumentException.
          return new File(new URI(uri.toString()));
        }

        final Logger logger = UriFiles.log;

        if (v != null && UriUtils.isHttpUrl(uri.toString())) {
          // download file and extract the real filename
          final Request.Builder request = new Request.Builder();
          request.url(uri.toString());

          if (extra != null) {
            request.cacheControl(extra);
          }

          final Request okRequest = request.build();

          try (final Response response =
                   FirebasePerfOkHttpClient.execute(v.newCall(okRequest))) {
            // When isSuccessful() is false, the IOException below is thrown. The response is closed in either
            // case by try-with-resources.
            if (response.isSuccessful()) {
              // Redirects may change the url, so the one of the final response is used.

              final String originalUrl = okRequest.url().toString();
              final String filenameUrl = response.request().url().toString();

              if (!originalUrl.equals(filenameUrl)) {
                logger.debug("Url in response: {} differs from original: {}",
                    UriMasker.maskUriString(filenameUrl), UriMasker.maskUriString(originalUrl));

                if (logger.isDebugEnabled()) {
                  // Follows priorResponse until null, collecting each response url. This is built only when
                  // debug logging is on.
                  ImmutableList.Builder<String> redirectUrls = new ImmutableList.Builder<>();
                  Response next = response;
                  do {
                    redirectUrls.add(next.request().url().toString());
                    next = next.priorResponse();
                  } while (next != null);

                  logger.debug("Redirects history: {}", TextUtils.join(" <= ",
                      ImmutableList.copyOf(Lists.transform(redirectUrls.build(), UriFiles.uriToStringFunction))));
                }
              }

              final ResponseBody body = response.body();
              // Fails with NullPointerException if the body is missing, before it is read below.
              Objects.requireNonNull(body);

              final String contentDispositionHeader = response.header("Content-Disposition");
              final MediaType mediaType = body.contentType();

              // The declared type wins without its parameters, so "text/plain; charset=utf-8"
              // gives "text/plain". Otherwise the type is guessed from the final url's extension
              // and may stay null.
              String contentType;
              if (mediaType != null
                  && !TextUtils.isEmpty(mediaType.type()) && !TextUtils.isEmpty(mediaType.subtype())) {

                contentType = mediaType.type() + "/" + mediaType.subtype();
              } else {
                contentType = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(filenameUrl));
              }

              // The stream is read inside the try block while the response is still open, and
              // saveUriToFile copies all of it before returning.
              return UriFiles.saveUriToFile(
                  context,
                  dstFile,
                  Uri.parse(filenameUrl),
                  body.source().inputStream(),
                  contentDispositionHeader,
                  contentType);
            }

            // Every non-successful response ends here, and the message carries the response's
            // toString with its status code.
            throw new IOException("Connection failed: " + response);
          }
        }

        // Reached for http urls only when no client was given, because ContentStreams takes no
        // cache control.
        if (UriUtils.isHttpUrl(uri.toString())) {
          if (extra != null) {
            logger.warn("Http cache control will be ignored");
          }
        }

        // This path has no content disposition or type, so the name comes from the display name or
        // the uri alone.
        try (InputStream in =
                 ContentStreams.openStream(context, uri, null, false, false)) {

          return UriFiles.saveUriToFile(context, dstFile, uri, in, null, null);
        }
      }

    }
  }

}
