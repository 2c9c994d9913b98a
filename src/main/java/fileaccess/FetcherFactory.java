/*
 * Turns a Single of a uri into a Single resolved by UriConverter, passing the same context and
 * Maybe on to it. Mode 0 selects UriConverter mode 0, which first checks whether the uri needs
 * converting. Every other mode selects UriConverter mode 1, which converts it.
 */
package fileaccess;

import android.content.Context;

import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.core.SingleTransformer;

public final class FetcherFactory implements SingleTransformer {
  public final Maybe delegate;
  public final Context context;
  public final int mode;

  public FetcherFactory(Context context, Maybe delegate, int mode) {
    this.mode = mode;
    this.context = context;
    this.delegate = delegate;
  }

  @Override
  public SingleSource apply(Single playlist) {
    final Context ctx = context;
    final Maybe originalDelegate = delegate;

    // Any mode other than 0, including negative values, falls to the default branch.
    switch (mode) {
      case 0 : {
        final UriConverter dataConverter;

        dataConverter = new UriConverter(ctx, originalDelegate, 0);

        return playlist.flatMap(dataConverter);
      }

      default : {
        final UriConverter plDataConverter;

        plDataConverter = new UriConverter(ctx, originalDelegate, 1);

        return playlist.flatMap(plDataConverter);
      }
    }
  }
}
