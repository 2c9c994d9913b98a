/*
 * Function applied to each uri in a flatMap, returning a Single of the uri to use. Mode 0 passes
 * through any uri that is not a local non-file uri and sends the rest through FetcherFactory mode
 * 1, which comes back into this class in mode 1. Mode 1 asks ContentResolverUtils for a file uri.
 * When the provider refuses with SecurityException, it hands over to a MessageMapper driven by the
 * Maybe delegate.
 */
package fileaccess;

import android.content.Context;
import android.net.Uri;

import by.rennelor.uri.UriUtils;

import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Function;


import tvmessages.MessageMapper;


public final class UriConverter implements Function {

  final public int mode;
  final public Context context;
  final public Maybe delegate;

  public UriConverter(Context context, Maybe delegate, int mode) {

    this.mode = mode;
    this.context = context;
    this.delegate = delegate;
  }

  @Override
  public Object apply(final Object _data) {

    final int m = mode;
    final Maybe originalDelegate = delegate;
    final Context ctx = context;

    switch (m) {
      case 0 : {
        final Uri data = (Uri) _data;

        // only local non-file uris (e.g. content://) need to be converted
        if (!(UriUtils.isLocalUri(data)
            && !UriUtils.isFileUri(data))) {

          return Single.just(data);
        }

        return Single.just(data).compose(new FetcherFactory(ctx, originalDelegate, 1));
      }

      default : {
        final Uri data = (Uri) _data;

        try {
          final Uri resolvedUri;

          resolvedUri = ContentResolverUtils.convertContentUri(ctx, data);

          return Single.just(resolvedUri);
        } catch (SecurityException se) {
          final String msg = se.getMessage();
          UriFiles.log.debug(
                  "Failed to convert content uri: [{}]. Let's try once again with READ_EXTERNAL_STORAGE requested", msg);

          final Single before;
          // An empty delegate becomes FALSE, so the MessageMapper still receives a value to map.
          before = originalDelegate.defaultIfEmpty(Boolean.FALSE);

          final MessageMapper mapper;
          mapper = new MessageMapper(ctx, data, se, 1);

          return before.flatMap(mapper);
        }
      }
    }
  }
}
