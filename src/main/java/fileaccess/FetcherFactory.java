package fileaccess;

import android.content.Context;

import mh.c0_2;
import mh.g0_2;
import mh.h0_2;
import mh.n_2;

/**
 * Mode 0 wraps the playlist with a mode 0 UriConverter. Any other mode uses UriConverter mode 1.
 */
public final class FetcherFactory implements h0_2 {
  public final n_2 delegate;
  public final Context context;
  public final int mode;

  public FetcherFactory(Context context, n_2 delegate, int mode) {
    this.mode = mode;
    this.context = context;
    this.delegate = delegate;
  }

  @Override
  public g0_2 h(c0_2 playlist) {
    final Context ctx = context;
    final n_2 originalDelegate = delegate;

    switch (mode) {
      case 0 : {
        final UriConverter dataConverter;

        dataConverter = new UriConverter(ctx, originalDelegate, 0);

        return new bi.n_2<>(playlist, dataConverter);
      }

      default : {
        final UriConverter plDataConverter;

        plDataConverter = new UriConverter(ctx, originalDelegate, 1);

        return new bi.n_2<>(playlist, plDataConverter);
      }
    }
  }
}
