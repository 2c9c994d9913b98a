package fileaccess;

import android.content.Context;
import android.net.Uri;

import by.rennelor.uri.UriUtils;

import mh.c0_2;
import mh.n_2;

import qh.j_2;

import tvmessages.MessageMapper;

import xh.k0_2;

/**
 * Mode 0 decides whether a uri needs resolving, and mode 1 resolves content uris.
 */
public final class UriConverter implements j_2 {

  final public int mode;
  final public Context context;
  final public n_2 delegate;

  public UriConverter(Context context, n_2 delegate, int mode) {

    this.mode = mode;
    this.context = context;
    this.delegate = delegate;
  }

  @Override
  public Object apply(final Object _data) {

    final int m = mode;
    final n_2 originalDelegate = delegate;
    final Context ctx = context;

    switch (m) {
      case 0 : {
        final Uri data = (Uri) _data;

        // only local non-file uris (e.g. content://) need to be converted
        if (!(UriUtils.isLocalUri(data)
            && !UriUtils.isFileUri(data))) {

          return c0_2.j(data);
        }

        // The chained FetcherFactory mode 1 runs this converter in mode 1.
        return c0_2.j(data).g(new FetcherFactory(ctx, originalDelegate, 1));
      }

      default : {
        final Uri data = (Uri) _data;

        try {
          final Uri resolvedUri;

          resolvedUri = AutoValueProgramsTableConfig.convertContentUri(ctx, data);

          return c0_2.j(resolvedUri);
        } catch (SecurityException se) {
          final String msg = se.getMessage();
          AutoValueProgramsTableConfig.log.debug(
                  "Failed to convert content uri: [{}]. Let's try once again with READ_EXTERNAL_STORAGE requested", msg);

          final k0_2 before;
          before = new k0_2<>(originalDelegate, Boolean.FALSE);

          final MessageMapper mapper;
          mapper = new MessageMapper(ctx, data, se, 1);

          return new bi.n_2<>(before, mapper);
        }
      }
    }
  }
}
